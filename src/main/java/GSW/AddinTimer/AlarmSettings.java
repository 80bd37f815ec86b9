/*
 * Extends the alarm timer's string by two trailing fields. fromTimerString reads them from the
 * end, so the parent's own field count need not be known here.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.Alarm.AlarmTimer;

/**
 * An alarm timer with the two choices of the root AlarmActivity: panelType 0 shows its three
 * buttons, 1 its slider; quickSnap 1 snoozes at once for the snap minutes instead of asking.
 * Its string is an alarm's ("Alarm" flag) followed by "|panelType|quickSnap".
 */
public class AlarmSettings extends AlarmTimer
{
	public int panelType = 0;
	public int quickSnap = 0;

	@Override
	public String getTimerFlag()
	{
		return "Alarm";
	}

	@Override
	public String toTimerString()
	{
		return String.format("%s|%d|%d", super.toTimerString(), panelType, quickSnap);
	}

	@Override
	public void fromTimerString(String constructString)
	{
		super.fromTimerString(constructString);
		String[] strs = constructString.split("\\|");
		// Reading from the end works whatever the parent wrote: "...|1|0" gives panelType 1 and
		// quickSnap 0.
		panelType = Integer.parseInt(strs[strs.length - 2]);
		quickSnap = Integer.parseInt(strs[strs.length - 1]);
	}
}
