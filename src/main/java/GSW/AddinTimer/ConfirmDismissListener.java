/*
 * Runs on every close of the dialog, whether by a button, the back key or an outside touch, and
 * redraws the buttons for the current alarm state.
 */
package GSW.AddinTimer;

import android.content.DialogInterface;

/**
 * Puts the root AlarmActivity's buttons and slider back once its confirm dialog closes.
 */
public class ConfirmDismissListener implements DialogInterface.OnDismissListener
{
	private AlarmActivity act;

	public ConfirmDismissListener(AlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		act.updateButtons();
	}
}
