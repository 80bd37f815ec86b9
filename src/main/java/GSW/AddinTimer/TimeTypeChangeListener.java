/*
 * Keeps the QuickAlarmActivity's timeType in step with its radio group and shows only the input
 * panel that matches it.
 */
package GSW.AddinTimer;

import android.view.View;
import android.widget.RadioGroup;

/**
 * Switches the QuickAlarmActivity between "in some minutes" (timeType 0) and "at a time" (1).
 */
public class TimeTypeChangeListener implements RadioGroup.OnCheckedChangeListener
{
	private QuickAlarmActivity act;

	public TimeTypeChangeListener(QuickAlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Any button other than quickalarm_rad1 counts as type 1, so cpanel is shown for 0 and
		// spanel for 1, never both.
		act.timeType = checkedId == R.id.quickalarm_rad1 ? 0 : 1;
		act.findViewById(R.id.quickalarm_cpanel).setVisibility(act.timeType == 0 ? View.VISIBLE : View.GONE);
		act.findViewById(R.id.quickalarm_spanel).setVisibility(act.timeType == 1 ? View.VISIBLE : View.GONE);
	}
}
