/*
 * A dialog listener that refills the ring-time dropdown from the prop_alarm_ringtime array, with
 * the config's timeRing still selected, so the earlier choice stays.
 */
package GSW.AddinTimer;

import android.content.DialogInterface;

/**
 * Closes the missing-voices prompt and shows the ring time that was kept.
 */
public class AlarmDownCancelClick implements DialogInterface.OnClickListener {
	private HourRingPropAct act;

	public AlarmDownCancelClick(HourRingPropAct act) {
		this.act = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		act.setDropdown(R.id.prop_alarm_ringtime, R.string.prop_alarm_ringtime, R.array.prop_alarm_ringtime,
				act.config.timeRing, act);
	}
}
