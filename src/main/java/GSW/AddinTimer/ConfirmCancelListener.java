/*
 * The handler is empty and stores nothing; a dialog button closes its dialog on its own after the
 * listener returns.
 */
package GSW.AddinTimer;

import android.content.DialogInterface;

/**
 * Keeps the alarm of the root AlarmActivity: the dialog closes itself and nothing else happens.
 */
public class ConfirmCancelListener implements DialogInterface.OnClickListener
{
	public ConfirmCancelListener(AlarmActivity act)
	{
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
