/*
 * run executes on the java.util.Timer's thread, not the UI thread; the task keeps no state besides
 * the activity.
 */
package GSW.AddinTimer;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Closes the brightness screen on its first run; cancelling itself keeps it from repeating.
 */
public class BrightnessTask extends TimerTask
{
	private Activity act;

	public BrightnessTask(Activity act)
	{
		this.act = act;
	}

	@Override
	public void run()
	{
		cancel();
		act.finish();
	}
}
