/*
 * Shows intervalLabels as a list. A pick stores its index in intervalIndex for the activity to use
 * and shows the label in the time field.
 */
package GSW.AddinTimer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Picks how many minutes from now the QuickAlarmActivity's alarm rings.
 */
public class IntervalClickListener implements View.OnClickListener, DialogInterface.OnClickListener
{
	private QuickAlarmActivity act;

	public IntervalClickListener(QuickAlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onClick(View v)
	{
		new AlertDialog.Builder(act).setItems(act.intervalLabels, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// which is the tapped row: the third label gives 2.
		act.intervalIndex = which;
		act.timeField.setText(act.intervalLabels[which]);
	}
}
