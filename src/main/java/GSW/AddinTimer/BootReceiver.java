/*
 * Receives system broadcasts: a time zone or clock change only reschedules the next timer, and any
 * other action starts AtService. After boot, if setting.temp holds a timestamp less than five
 * minutes old, a silent ringer is set back to normal. temp is then cleared and saved.
 */
package GSW.AddinTimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	if(intent.getAction().endsWith("TIMEZONE_CHANGED") || intent.getAction().endsWith("TIME_SET")){
    		TheApp.getApp().setScheduleNextTimer();
    		return;
    	}
    	
    	Intent i = new Intent();
    	AtService.beginStartingService(context, i);

    	
    	if(intent.getAction().endsWith("BOOT_COMPLETED")){
    		String temp = TheApp.getApp().setting.temp;
	    	if(!Helper.IsNullOrEmpty(temp)){
	    		try{
	    			
	    			// A bad number throws before temp is cleared, so an unparseable value stays
	    			// stored.
	    			long lasttime = Long.parseLong(temp);
		    		if(System.currentTimeMillis() - lasttime < 5*60000){

			    		AudioManager am = (AudioManager)(context.getSystemService(Context.AUDIO_SERVICE));
			    		if(am.getRingerMode() == AudioManager.RINGER_MODE_SILENT){
			    	    	am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			    		}				
		    		}
		    		TheApp.getApp().setting.temp = "";
		    		TheApp.getApp().saveSetting();
	    		}catch (Exception e) {
				}
	    	}
    	}

    }
}
