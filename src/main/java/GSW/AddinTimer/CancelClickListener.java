/*
 * TaskHolder.stop runs before finish, so the screen does not close while its recording is still
 * going.
 */
package GSW.AddinTimer;

import android.view.View;

/**
 * Closes the QuickAlarmActivity without an alarm, stopping a recording that still runs.
 */
public class CancelClickListener implements View.OnClickListener
{
	private QuickAlarmActivity act;

	public CancelClickListener(QuickAlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onClick(View v)
	{
		TaskHolder.stop(act);
		act.finish();
	}
}
