/*
 * Applies a sound and brightness scene when the timer fires. Action may set the ringer mode and
 * scale three stream volumes, then set the default ringtone and notification sound, then start
 * BrightnessActivity. A sound can come from a content URI, from a file path registered in
 * MediaStore, or from a random .mp3/.aac in a folder. The nine scene fields are saved after the
 * base timer string by toTimerString and read back by fromTimerString in the same fixed order, so
 * the two must change together. Each step that runs is written both to the passed log and to
 * Logger.
 */
package GSW.AddinTimer.Scene;

import GSW.AddinTimer.BaseTimer;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.Logger;
import GSW.AddinTimer.R;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FilenameFilter;

public class SceneTimer extends BaseTimer {
	//	音量mode（0：不設定，1：靜音，2：震動，3：指定以下，以下預設：固定）
	public int volMode = 3;
	//	鈴聲音量 （0-10）
	public int volRing = 5;
	//	音樂 （0-10）
	public int volMusic = 5;
	//	通知音量 (0-10)
	public int volNoti = 5;
	//	鈴聲設定 （0：不設定，1：指定ringtone，需指定ringtone路徑，2：指定mp3，需指定mp3路徑，3：指定資料夾下任選一首mp3/aac）
	public int ringMode = 1;
	//	路徑：鈴聲
	public String ringPath = "";
	//	通知設定（0：不設定，1：指定ringtone，需指定ringtone路徑，2：指定mp3，需指定mp3路徑，3：指定資料夾下任選一首mp3/aac）
	public int notiMode = 1;
	//	路徑：通知
	public String notiPath = "";
	//	螢幕亮度（0：不設定，其他：亮度值）
	public int light = 0;
	 
	 public SceneTimer() {
		 super();
		 // Reads context right after super(), so the base constructor must leave it usable.
		 title  = context.getResources().getString(R.string.prop_scene_title);
	 }

	@Override
	public int getImageResID() {
		// An enabled timer shows the scene icon and a disabled one shows scene1.
		if( enable  == 1 )
			return R.drawable.scene;
		else
			return R.drawable.scene1;
	
	}

	@Override
	public int getImageFlagResID() {
		// Returns -1 in place of a drawable id, the same value ShutdownTimer returns when it shows
		// no flag.
		return -1;
	}
	
	@Override
	public void Action(StringBuilder log) {
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		//設定手機鈴聲模式
		if( volMode>0 ){
			// A volMode above 3 changes nothing here but is still logged below.
			if(volMode==1)
				am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			else if(volMode==2)
				am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			else if(volMode==3){
				//設定聲音為正常。
				am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				
				//設定鈴聲音量
				int max = am.getStreamMaxVolume(AudioManager.STREAM_RING);
				// The 0-10 setting is scaled to the stream's own maximum with integer division:
				// volRing 5 with a max of 7 gives 35/10 = 3, and volRing 10 always gives the max.
				am.setStreamVolume(AudioManager.STREAM_RING, volRing*max/10, 0);
				//設定音樂音量
				max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, volMusic*max/10, 0);
				//設定通知音量
				max = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
				am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volNoti*max/10, 0);
			}
			appendLogLine(context, log, "set volMode="+volMode, 1, true, true);
			Logger.f("set volMode="+volMode);
		}
		if( ringMode>0 ){
			//指定ringtone
			if( ringMode==1 ){
				// Mode 1 treats the stored path as a URI and hands it straight to RingtoneManager
				// without touching MediaStore.
				setRingtone(0, Uri.parse(ringPath));
				appendLogLine(context, log, "set ringMode="+ringMode+", path="+ringPath, 1, true, true);
				Logger.f("set ringMode="+ringMode+", path="+ringPath);
			}else if( ringMode==2 ){
				// Mode 2 takes a file path, so the file is first registered in MediaStore by the
				// String overload.
				setRingtone(0, ringPath);
				appendLogLine(context, log, "set ringMode="+ringMode+", path="+ringPath, 1, true, true);
				Logger.f("set ringMode="+ringMode+", path="+ringPath);
			}else if( ringMode==3 ){
				// A null result, from a missing folder or one with no matching files, is logged as
				// an error and the ringtone is left as it was.
				String filePath = getRandomFileName(ringPath);
				if( filePath==null ){
					appendLogLine(context, log, "ringfile is not found random in "+ringPath, 1, true, true);
					Logger.e("ringfile is not found random in "+ringPath);
				}else{
					setRingtone(0, filePath);
					appendLogLine(context, log, "set ringMode="+ringMode+", path="+filePath, 1, true, true);
					Logger.f("set ringMode="+ringMode+", path="+ringPath);
				}
			}
		}
		if( notiMode>0 ){
			//指定ringtone
			if( notiMode==1 ){
				setRingtone(1, Uri.parse(notiPath));
				appendLogLine(context, log, "set notiMode="+notiMode+", path="+notiPath, 1, true, true);
				Logger.f("set notiMode="+notiMode+", path="+notiPath);
			}
			else if( notiMode==2 ){
				setRingtone(1, notiPath);
				appendLogLine(context, log, "set notiMode="+notiMode+", path="+notiPath, 1, true, true);
				Logger.f("set notiMode="+notiMode+", path="+notiPath);
			}else if( notiMode==3 ){
				String filePath = getRandomFileName(notiPath);
				if( filePath==null ){
					appendLogLine(context, log, "notifile is not found random in "+notiPath, 1, true, true);
					Logger.e("notifile is not found random in "+notiPath);
				}else{
					setRingtone(1, filePath);
					appendLogLine(context, log, "set notiMode="+notiMode+", path="+filePath, 1, true, true);
					Logger.f("set notiMode="+notiMode+", path="+notiPath);
				}
			}
		}
		// Brightness is not set here: BrightnessActivity gets the value as the "level" extra, and
		// NEW_TASK is needed to start an activity from a non-Activity context.
		if( light>0 ){
			Intent intent;
			intent = new Intent(context, BrightnessActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putInt("level", light);
			intent.putExtras(bundle);
			context.startActivity(intent);
			Helper.sleep(1000);
			
			appendLogLine(context, log, "set brightness="+light, 1, true, true);
			Logger.f("set brightness="+light);
		}
	}
	
	/**
	 * Lists the entries ending exactly in ".mp3" or ".aac" (case-sensitive) and picks one at
	 * random. Math.random() is in [0,1), so with 3 matches a draw of 0.99 gives index 2 and never
	 * 3. Returns null for a missing path, a null or empty listing, or any exception.
	 */
	private String getRandomFileName(String path){
		try{
			File file = new File(path);
			if( !file.exists() ) return null;
			String[] strs = file.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if( filename.endsWith(".mp3") || filename.endsWith(".aac"))
						return true;
					return false;
				}
			});
			if( strs==null||strs.length<=0 ) return null;
			String fileName = null;
			int count = strs.length;
			int index = (int)(Math.random()*count);
			// Adds a separator only when the folder path lacks a trailing one, so "/a/" and "/a"
			// both give "/a/x.mp3".
			if( path.endsWith("/") )
				fileName = path + strs[index];
			else
				fileName = path + "/" + strs[index];
			return fileName;
		}catch(Exception ex){}
		return null;
	}
	
	/**
	 * A type of 0 sets the ringtone and any other value sets the notification sound.
	 */
	private void setRingtone(int type, Uri uri){
		//type : 0=ring, other is notification
		RingtoneManager.setActualDefaultRingtoneUri(context, type==0 ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION, uri);
	}
	
	private void setRingtone(int type, String filePath){
		//type : 0=ring, other is notification
		File file = new File(filePath);
		String name = file.getName();
		// The title is the file name without its extension. A name with no dot makes lastIndexOf
		// return -1, and substring then throws.
		name = name.substring(0, name.lastIndexOf("."));
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());  
		values.put(MediaStore.MediaColumns.TITLE, name);  
		values.put(MediaStore.MediaColumns.SIZE, file.length());  
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");  
		values.put(MediaStore.Audio.Media.ARTIST, "AddinTimer");  
		if( type==0 )
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);  
		else if( type==1 )
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);  
		
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		// Deleting any row with the same DATA path before inserting keeps repeated runs from
		// adding duplicate rows for one file.
		context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});  
		Uri newUri = context.getContentResolver().insert(uri, values);  
		// The URI returned by insert, not the file path, becomes the new default sound.
		RingtoneManager.setActualDefaultRingtoneUri(context, type==0 ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION, newUri);
   }
	
	/**
	 * Fields after the base part are read in the order toTimerString writes them. A non-numeric
	 * value throws NumberFormatException and a short array throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void fromTimerString(String constructString) {
		//父類別
		String[] strs = fromBaseTimerString(constructString);
		//字串轉換給這個類別的成員
		int index = 0;
		volMode = Integer.parseInt(strs[index++]);
		volRing = Integer.parseInt(strs[index++]);
		volMusic = Integer.parseInt(strs[index++]);
		volNoti = Integer.parseInt(strs[index++]);
		ringMode = Integer.parseInt(strs[index++]);
		ringPath = strs[index++];
		notiMode = Integer.parseInt(strs[index++]);
		notiPath = strs[index++];
		light = Integer.parseInt(strs[index++]);
	}

	@Override
	public String toTimerString() {
		// With the defaults this gives base + "|3|5|5|5|1|<ringPath>|1|<notiPath>|0".
		return String.format("%s|%d|%d|%d|%d|%d|%s|%d|%s|%d", new Object[]{toBaseTimerString(), 
				volMode, volRing, volMusic, volNoti, ringMode, ringPath, notiMode, notiPath, light});
	}
}
