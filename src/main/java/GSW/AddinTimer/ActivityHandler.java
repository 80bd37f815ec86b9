/*
 * Turns the three message kinds that AlarmActivity posts into calls on the activity, so the view
 * and sensor work runs on the thread that created the handler.
 */
package GSW.AddinTimer;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the root AlarmActivity's messages on its thread: 100 the phone was shaken (snooze),
 * 101 the clock ticked, any other value the alarm's state changed (AlarmActivity.sendMessage).
 */
public class ActivityHandler extends Handler
{
	private AlarmActivity act;

	public ActivityHandler(AlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 100) {
			// several readings may be queued before the sensor stops: the first one snoozes
			if (act.shakeListener != null) {
				act.stopSensor();
				act.requestSnap();
			}
		}
		else if (msg.what == 101)
			act.updateDateTime();
		else {
			// A state change stops shake detection first, then redraws the buttons and snooze text
			// for the new state.
			act.stopSensor();
			act.updateButtons();
			act.updateSnapText();
		}
	}
}
