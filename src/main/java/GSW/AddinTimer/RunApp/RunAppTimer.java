/*
 * Timer action that either launches an app or stops it, depending on mode. Its fields round-trip
 * through the string base|app|name|mode. To stop an app, Action first brings the home screen to
 * the front if the target owns the top task, polling until it leaves. It then calls a kill method
 * on ActivityManager found by reflection. Failures are logged rather than thrown.
 */
package GSW.AddinTimer.RunApp;

import GSW.AddinTimer.BaseTimer;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.Logger;
import GSW.AddinTimer.R;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class RunAppTimer extends BaseTimer{
	public String app  = "";	// 应用包名
	public String name = "";	// 应用名称
	/**
	 * Action starts the app only when mode is 0; any other value stops it.
	 */
	public int mode = 0;		// 模式：0-启动，1-关闭
	
	public RunAppTimer(){
		title = context.getResources().getString(R.string.prop_runapp_title);
	}
	//--------------------------------------------------------------
	public int getImageResID() {
		return enable == 1 ? R.drawable.program : R.drawable.program1;
	}
	public int getImageFlagResID(){
		return -1;
	}
	//--------------------------------------------------------------
	@Override
	public void fromTimerString(String constructString) {
		String[] s = this.fromBaseTimerString(constructString);
		int i = 0;
		// Fields are read in the same order toTimerString writes them after the base part.
		this.app = s[i++];
		this.name = s[i++];
		this.mode = Integer.parseInt(s[i++]);
	}
	@Override
	public String toTimerString() {
		// For example, app p, name N and mode 1 give "base|p|N|1".
		return String.format("%s|%s|%s|%d", this.toBaseTimerString(),
				this.app, this.name, this.mode);
	}

	@Override
	public void Action(StringBuilder log) {
		Intent intent;
		
		if(mode == 0){	// start
			appendLogLine(context,log,String.format("open %s(%s)",name,app),1,true,true);
			// Mode 0 starts the package through its launcher intent, which a package that is gone
			// or has no launcher entry lacks.
			intent = context.getPackageManager().getLaunchIntentForPackage(app);
			if (intent != null)
				context.startActivity(intent);
			else
				appendLogLine(context,log,"ERROR: no launch intent!",1,true,true);
		}else{	// stop
			appendLogLine(context,log,String.format("kill %s(%s)",name,app),1,true,true);
			// Compares the package of the first running task's base activity with app. The result
			// is "" when no task is reported.
			if(getTopActivityPackageName().equals(app)){
				intent = new Intent();  
				intent.setAction(Intent.ACTION_MAIN);  
				intent.addCategory(Intent.CATEGORY_HOME);  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				context.startActivity(intent);
				// Polls up to 20 times at 100 ms intervals, about 2 seconds, and stops early once
				// another package owns the top task.
				for(int i = 0;i < 20;i ++){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(!getTopActivityPackageName().equals(app)){
						appendLogLine(context,log,"send to backgroun!",1,true,true);
						break;
					}
				}
				// 等待300ms
				Helper.sleep(300);
			}
			Method killBackgroundMethod = getKillBackgroundMethod();  
			// If neither method is found, Action returns here and skips the final five second
			// pause.
			if (killBackgroundMethod == null) {  
				appendLogLine(context,log,"ERROR: kill method is null!",1,true,true);
				return;
			}
			try{
				// Passes app as the package-name argument. Any error from invoke is logged.
				killBackgroundMethod.invoke((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE), app );
			}catch(Exception e){
				appendLogLine(context,log,Logger.getStackTrace(e),1,true,true);
			}
		}
		// 延时5秒等待
		Helper.sleep(5000);
	}
	
	private Method getKillBackgroundMethod() {  
		Method killBackgroundMethod = null;  
		try {  
			// killBackgroundProcesses is tried first, and restartPackage is used only if this
			// lookup fails.
			killBackgroundMethod = ActivityManager.class.getMethod(  
					"killBackgroundProcesses", String.class);  
		} catch (SecurityException nsme) {  
			nsme.printStackTrace();
		} catch (NoSuchMethodException nsme) {  
			nsme.printStackTrace();
		}  

		// fall back to restartPackage when killBackgroundProcesses is unavailable
		if (killBackgroundMethod == null) {  
			try {  
				killBackgroundMethod = ActivityManager.class.getMethod(  
						"restartPackage", String.class);  
			} catch (SecurityException nsme) {  
				nsme.printStackTrace();
			} catch (NoSuchMethodException nsme) {  
				nsme.printStackTrace();
			}  
		}  
		// Null when neither lookup succeeded.
		return killBackgroundMethod;  
	}  
	
	public String getTopActivityPackageName() {  
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		// Asks only for the most recent task.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);  
		final String packageName;  
		if (!runningTaskInfos.isEmpty()) {  
			ComponentName topActivity = runningTaskInfos.get(0).topActivity;  
			ComponentName baseActivity = runningTaskInfos.get(0).baseActivity;  
			
			// The base activity's package decides the result; topActivity is read but not used.
			packageName = baseActivity.getPackageName();  

		} else {  
			packageName = "";  
		}  
		return packageName;  
	} 
	
	/** 
	 * kill a process package by name 
	 */  
	private void killProcess(ActivityManager am, Method killBackgroundMethod, String packageName) {  
		// Does nothing when either the manager or the method is null. Invocation errors are
		// printed, not rethrown.
		if (am != null && killBackgroundMethod != null) {  
			try {  
				killBackgroundMethod.invoke(am, packageName);  
			} catch (IllegalArgumentException e) {  
				e.printStackTrace();  
			} catch (IllegalAccessException e) {  
				e.printStackTrace();  
			} catch (InvocationTargetException e) {  
				e.printStackTrace();  
			}  
		}  
	} 
	
	
	
	
}
