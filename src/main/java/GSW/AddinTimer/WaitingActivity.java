/*
 * Sets a cancel flag on the app object from a short-lived activity. startWaiting launches the
 * activity in a new task, so any Context can call it, then blocks the caller for three seconds and
 * always returns true.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingActivity extends Activity {
	private volatile int waitingSec;
	private volatile AlertDialog waitingDialog = null;
	private volatile Timer waitingTimer = null;
	private volatile int waitResult = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets isTimerRunningCanceled and finishes at once without showing any layout; setting the
		// flag is the activity's only effect.
		TheApp.getApp().isTimerRunningCanceled = true;
        finish();
	}
	public static boolean startWaiting(Context context) {
		Intent intent = new Intent(context, WaitingActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, such as a service
		// or a broadcast receiver.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// Blocks the calling thread for 3000 ms; the caller resumes after that whether or not the
		// activity has run yet, and the return value is fixed at true.
		Helper.sleep(3000);
		return true;
	}
	private boolean startWaitingDialog() {
		waitResult = -1; waitingSec = 5;
        waitingDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage("")
            .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                	if( waitingTimer != null )
                	{
                		waitingTimer.cancel();
                		waitingTimer = null;
                	}
                	waitResult = 1;
                	waitingDialog = null;
                }
            })
            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                	if( waitingTimer != null )
                	{
                		waitingTimer.cancel();
                		waitingTimer = null;
                	}
                	waitResult = 0;
                	waitingDialog = null;
                }
            })
            .create();
        waitingDialog.show();
		
	    waitingTimer = new Timer();
	    waitingTimer.schedule( new TimerTask() {
	        public void run() {
	        	waitingSec--;
	        	if( waitingDialog != null && waitingDialog.isShowing() ) {
	        		if( waitingSec == 0 ) {   
	        			waitingDialog.dismiss();
	        			waitingDialog = null;
	        			waitResult = 1;
	        			waitingTimer.cancel(); waitingTimer = null;
	        			waitResult = 0;
	        		}
	        	}
	        	else {
	        		waitingTimer.cancel(); waitingTimer = null;
	        		waitResult = 0;
	        	}
	        }
	    }, 1000, 1000 );
	    
	    for( int n=0, to=8/*Seconds*/; waitResult==-1 && n<to*10; n++ )
	    {
	    	Helper.sleep(100);
	    }
	    
	    return waitResult != 0;
	}
}
