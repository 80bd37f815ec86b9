/*
 * A broadcast receiver tied to one AlarmActivity that turns every broadcast it receives, whatever
 * its action, into message 101 on that activity's handler.
 */
package GSW.AddinTimer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the clock's ticks and changes to the root AlarmActivity (message 101).
 */
public class TimeChangeReceiver extends BroadcastReceiver
{
	private AlarmActivity act;

	public TimeChangeReceiver(AlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		act.handler.sendEmptyMessage(101);
	}
}
