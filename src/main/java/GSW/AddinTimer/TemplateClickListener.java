/*
 * Lets the user choose which alarm the quick alarm copies: a click lists the titles from
 * act.adList in a dialog, and the chosen alarm's id and title go into templateId and
 * templateField. Every entry in adList must be an AlarmTimer, or the casts fail.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.Alarm.AlarmTimer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Picks the alarm whose settings the QuickAlarmActivity's alarm copies.
 */
public class TemplateClickListener implements View.OnClickListener, DialogInterface.OnClickListener
{
	private QuickAlarmActivity act;

	public TemplateClickListener(QuickAlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onClick(View v)
	{
		String[] titles = new String[act.adList.size()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = ((AlarmTimer) act.adList.get(i)).title;
		new AlertDialog.Builder(act).setItems(titles, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// which is the row in the dialog; it equals the adList index because the titles were built
		// in list order.
		AlarmTimer template = (AlarmTimer) act.adList.get(which);
		act.templateId = template.id;
		act.templateField.setText(template.title);
	}
}
