/*
 * Copies the check box state into QuickAlarmActivity.autoDelete on every change; the activity
 * reads that field itself, and nothing is saved here.
 */
package GSW.AddinTimer;

import android.widget.CompoundButton;

/**
 * Keeps the QuickAlarmActivity's "delete one-time timers after they run" choice.
 */
public class AutoDeleteCheckListener implements CompoundButton.OnCheckedChangeListener
{
	private QuickAlarmActivity act;

	public AutoDeleteCheckListener(QuickAlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		act.autoDelete = isChecked;
	}
}
