/*
 * Click listener for the snooze dialog's buttons. It records which snooze button was tapped in
 * AlarmActivity.pendingSnapResult and closes the dialog, leaving the action to the dismiss
 * listener.
 */
package GSW.AddinTimer;

import android.app.Dialog;
import android.view.View;

/**
 * A button of the root AlarmActivity's snooze dialog: alarm_snap_wait_1..5 pick the snap codes
 * 1..5 (3 to 30 minutes), alarm_snap_wait_6 cancels (0).
 */
public class SnapWaitClickListener implements View.OnClickListener
{
	private static final int[] IDS = { R.id.alarm_snap_wait_1, R.id.alarm_snap_wait_2, R.id.alarm_snap_wait_3,
			R.id.alarm_snap_wait_4, R.id.alarm_snap_wait_5 };
	private AlarmActivity act;
	private Dialog dlg;

	public SnapWaitClickListener(AlarmActivity act, Dialog dlg)
	{
		this.act = act;
		this.dlg = dlg;
	}

	@Override
	public void onClick(View v)
	{
		// A button not in IDS leaves pendingSnapResult as it was.
		for (int i = 0; i < IDS.length; i++)
			if (v.getId() == IDS[i])
				act.pendingSnapResult = i + 1;
		// Dismissing the dialog triggers SnapWaitDismissListener, which acts on the code recorded
		// above.
		dlg.dismiss();
	}
}
