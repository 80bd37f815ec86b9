/*
 * Lets the user pick the quick alarm's start time: a click opens a TimePickerDialog preset to
 * act.alarmTime, and the chosen hour and minute are written back into alarmTime and shown in the
 * quickalarm_stime field.
 */
package GSW.AddinTimer;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

/**
 * Picks the hour and minute of the QuickAlarmActivity's alarm time.
 */
public class StartTimeClickListener implements View.OnClickListener, TimePickerDialog.OnTimeSetListener
{
	private QuickAlarmActivity act;

	public StartTimeClickListener(QuickAlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onClick(View v)
	{
		// The last argument, true, puts the picker in 24-hour mode, which matches the %02d:%02d
		// text that onTimeSet writes.
		new TimePickerDialog(act, this, act.alarmTime.hour, act.alarmTime.min, true).show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
	{
		act.alarmTime.hour = hourOfDay;
		act.alarmTime.min = minute;
		((EditText) act.findViewById(R.id.quickalarm_stime)).setText(String.format("%02d:%02d", hourOfDay, minute));
	}
}
