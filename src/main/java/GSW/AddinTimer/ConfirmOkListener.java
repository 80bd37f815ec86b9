/*
 * finishAlarm runs before finish, so the alarm is ended while the activity is still alive.
 */
package GSW.AddinTimer;

import android.content.DialogInterface;

/**
 * Confirms finishing the alarm of the root AlarmActivity, and closes it.
 */
public class ConfirmOkListener implements DialogInterface.OnClickListener
{
	private AlarmActivity act;

	public ConfirmOkListener(AlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		act.finishAlarm();
		act.finish();
	}
}
