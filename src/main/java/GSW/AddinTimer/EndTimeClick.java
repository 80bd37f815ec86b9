/*
 * Opens a 24-hour time picker set to the config's end time. On set it stores the hour and minute
 * and writes them into the clicked view, which must be an EditText.
 */
package GSW.AddinTimer;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

/**
 * Picks the hour-ring timer's end time and shows it as HH:mm.
 */
public class EndTimeClick implements View.OnClickListener {
	private HourRingPropAct act;

	public EndTimeClick(HourRingPropAct act) {
		this.act = act;
	}

	@Override
	public void onClick(final View v) {
		new TimePickerDialog(act, new TimePickerDialog.OnTimeSetListener() {
			public void onTimeSet(TimePicker view, int hour, int minute) {
				act.config.endHour = hour;
				act.config.endMinute = minute;
				((EditText) v).setText(String.format("%02d:%02d", hour, minute));
			}
		}, act.config.endHour, act.config.endMinute, true).show();
	}
}
