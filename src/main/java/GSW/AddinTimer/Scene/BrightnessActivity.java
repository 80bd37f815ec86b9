/*
 * Applies a brightness level passed in the "level" extra and then closes itself. Level 1 turns on
 * automatic brightness, and any other value selects manual mode. Levels above 1 also set both the
 * system brightness and this window's brightness. A missing intent or extras closes the activity
 * at once.
 */
package GSW.AddinTimer.Scene;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class BrightnessActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        if (intent == null) {
        	finish();
        	return ;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
        	finish();
        	return ;
        }
        int level = bundle.getInt("level");

        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, level == 1 ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		if (level > 1) {
			// Level 6 gives 5 * 255 / 10 = 127 system brightness and 0.5 for the window; level 11
			// gives 255 and 1.0.
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, (level - 1) * 255 / 10);
	        WindowManager.LayoutParams lp = getWindow().getAttributes();
	        lp.screenBrightness = (level - 1.0f) / 10;
	        getWindow().setAttributes(lp);
		}
		
		final Timer timer = new Timer();
		// The first run, after 1 s, cancels the timer and its thread, so the 5 s period never repeats.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				finish();
			}
		}, 1000, 5000);
	}
}
