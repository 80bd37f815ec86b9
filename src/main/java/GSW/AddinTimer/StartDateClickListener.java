/*
 * Opens a date picker on the quick alarm's current date and writes the chosen date back into
 * alarmTime and the date field.
 */
package GSW.AddinTimer;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

/**
 * Picks the day of the QuickAlarmActivity's alarm time.
 */
public class StartDateClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener
{
	private QuickAlarmActivity act;

	public StartDateClickListener(QuickAlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onClick(View v)
	{
		// DatePickerDialog counts months from 0, so the 1-based month is reduced by 1. For
		// example, March is passed as 2.
		new DatePickerDialog(act, this, act.alarmTime.year, act.alarmTime.month - 1, act.alarmTime.day).show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// The picker's month comes back from 0 and gets 1 added. Only the date changes, and the
		// time already in alarmTime is kept.
		act.alarmTime.setDate(year, monthOfYear + 1, dayOfMonth);
		((EditText) act.findViewById(R.id.quickalarm_sdate)).setText(String.format(act.getResources().getString(
				R.string.dateformat), year, monthOfYear + 1, dayOfMonth));
	}
}
