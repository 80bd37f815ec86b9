/*
 * Dismiss listener of the snooze dialog: if a snooze code was recorded, it snoozes the alarm.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.Alarm.AlarmService;

import android.content.DialogInterface;

/**
 * Snoozes for the minutes picked in the root AlarmActivity's snooze dialog, if one was picked.
 */
public class SnapWaitDismissListener implements DialogInterface.OnDismissListener
{
	private AlarmActivity act;

	public SnapWaitDismissListener(AlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// A code of 0 or less does nothing. Otherwise AlarmService.getSnapMins turns the code into
		// minutes for startSnap.
		if (act.pendingSnapResult > 0)
			act.startSnap(AlarmService.getSnapMins(act.pendingSnapResult));
	}
}
