/*
 * Applies the brightness level passed in the "level" extra. Level 1 turns on automatic brightness,
 * and any other value, including a missing one that reads as 0, selects manual mode. Values above
 * 1 also set a fixed system brightness and window brightness. Finally it starts a repeating
 * BrightnessTask that is given this activity.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.Timer;

/*
 * 设置屏幕亮度
 */
public class BrightnessActivity extends Activity
{
	@Override
	protected void onCreate(Bundle state)
	{
		super.onCreate(state);
		
		Intent intent = getIntent();
		if(intent == null)
		{
			finish();
			return;
		}
		
		Bundle bundle = intent.getExtras();
		if(bundle==null)
		{
			finish();
			return;
		}
		
		int value = bundle.getInt("level");
		
		// 设置屏幕亮度模式
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				value == 1 ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
						: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		
		// 设置屏幕亮度
		if (value > 1)
		{
			// Maps levels 2 to 11 onto 0 to 255 in tenths, using integer division; level 6 gives 5
			// * 255 / 10 = 127, and the window value below is 0.5.
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS, (value - 1) * 255 / 10);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = (value - 1) / 10f;
			getWindow().setAttributes(lp);
		}
		
		final Timer timer = new Timer();
		// The first run comes after 1000 ms, then one every 5000 ms.
		timer.schedule(new BrightnessTask(this), 1000, 5000);
	}
}
