/*
 * Defines a timer action that reboots the device, optionally switching the ringer to silent first.
 * Its settings round-trip through a pipe-separated string: the base timer fields followed by the
 * isSilent flag. When Action runs, it copies the asset su/reboot into the app data directory,
 * marks it executable with chmod, and runs it through a su shell. Errors are written into the
 * supplied log instead of being thrown.
 */
package GSW.AddinTimer.Reboot;

import GSW.AddinTimer.BaseTimer;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.Logger;
import GSW.AddinTimer.R;
import GSW.AddinTimer.TheApp;

import android.content.Context;
import android.media.AudioManager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RebootTimer extends BaseTimer{
	/**
	 * 1 means silence the ringer before rebooting. It is kept as an int so it fits the %d slot of
	 * the timer string.
	 */
	public int isSilent = 0;	// 进入重启是否打开静音功能
	
	public RebootTimer(){
		title = context.getResources().getString(R.string.name_reboot);
	}
	//--------------------------------------------------------------
	public int getImageResID() {
		// The normal icon shows only when enable is exactly 1; any other value gets the alternate
		// icon.
		return enable == 1 ? R.drawable.reboot : R.drawable.reboot1;
	}
	public int getImageFlagResID(){
		return -1;
	}
	//--------------------------------------------------------------
	@Override
	public void fromTimerString(String constructString) {
		String[] s = this.fromBaseTimerString(constructString);
		// s[0] is read as the flag that toTimerString appends after the base fields. A non-numeric
		// value throws NumberFormatException.
		this.isSilent = Integer.parseInt(s[0]);
	}
	@Override
	public String toTimerString() {
		// For example, a base string B with isSilent 1 becomes "B|1".
		return String.format("%s|%d", toBaseTimerString(),this.isSilent);
	}

	
	
	//--------------------------------------------------------------
	@Override
	public void Action(StringBuilder log) {
		try{
			appendLogLine(context,log,"reboot....",1,true,true);
			// 进入重启前打开静音功能
			if(this.isSilent == 1){
				AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				int mode = am.getRingerMode();
				// Only a ringer that is neither silent nor vibrating is changed. A phone that is
				// already quiet is left alone, with no timestamp saved and no delay.
				if(mode != AudioManager.RINGER_MODE_SILENT && mode != AudioManager.RINGER_MODE_VIBRATE){
					// 静音打开
					am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					// Stores the current time in milliseconds in setting.temp and persists the
					// settings before the reboot begins.
					TheApp.getApp().setting.temp = String.valueOf(System.currentTimeMillis());
					TheApp.getApp().saveSetting();
					// 延时5s
					Helper.sleep(5000);		// 5 秒
				}
			}
			
			// 重启
			String rootPath = context.getApplicationInfo().dataDir + "/reboot";
			// If copying the asset fails, only an error line is logged and no reboot is attempted.
			if(!this.restoreRebootSU(rootPath)){
				appendLogLine(context,log,"ERROR: Cannot restore reboot file.",1,true,true);
			}else{
				// chmod
				Process p = Runtime.getRuntime().exec("chmod 755 " + rootPath);
				// waitFor makes chmod finish before the su shell tries to execute the file.
				p.waitFor();
				// run reboot with super request
				Process suProcess = Runtime.getRuntime().exec("su");
				OutputStream os = suProcess.getOutputStream();
				DataOutputStream osr = new DataOutputStream(os);
				// The file path and then exit are written as commands to the root shell's standard
				// input. flush pushes them to the shell before Action returns.
				osr.writeBytes(rootPath +"\n");
				osr.writeBytes("exit\n");
				osr.flush();
			}
		}catch(Exception e){
			// Any exception from the audio, file or process steps ends up here as a stack trace in
			// the log.
			appendLogLine(context,log,Logger.getStackTrace(e),1,true,true);
		}
	}
	//--------------------------------------------------------------
	private void reboot() {
		try {
			// Runs chmod and then the reboot binary with -p inside one su session, using paths
			// under data/data/GSW.AddinTimer rather than the dataDir path that Action builds.
			Process process = Runtime.getRuntime().exec("su");    
			OutputStream outputStream = process.getOutputStream();      
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			dataOutputStream.writeBytes("/system/bin/chmod 755 data/data/GSW.AddinTimer/reboot\n");
			dataOutputStream.writeBytes("data/data/GSW.AddinTimer/reboot -p\n\n");        
			dataOutputStream.writeBytes("exit\n");
			dataOutputStream.flush();  
		}catch(IOException e){     
			e.printStackTrace();   
		}
		
	}
	//--------------------------------------------------------------
	private boolean restoreRebootSU(String toPath){
		// Starts as true and turns false on any exception while opening, reading or writing.
		boolean isSuccess = true;
		FileOutputStream fos = null;
		try{
			// open assets/su/reboot
			InputStream fis = context.getResources().getAssets().open("su/reboot");
			// The buffer is sized from available() and filled by a single read call.
			byte [] result = new byte[fis.available()];
			fis.read(result);
			if (fis != null){
				fis.close();
			}
			
			// write reboot file to toPath
			fos = new FileOutputStream(new File(toPath));
			fos.write(result);
			fos.flush();
		}catch(Exception e){
			isSuccess = false;
		}finally{
			// Closing in finally releases the file even when the write failed. A close error is
			// swallowed and does not change the result.
			if(fos != null)
				try {
					fos.close();
				} catch (Exception e) {
				}
		}
		return isSuccess;
	}

	
	
	
	
}
