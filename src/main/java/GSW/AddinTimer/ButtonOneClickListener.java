/*
 * Each click forwards to requestSnap, the same entry point that a shake and the slider's left dot
 * use.
 */
package GSW.AddinTimer;

import android.view.View;

/**
 * The root AlarmActivity's first button, shown while the alarm rings: snooze.
 */
public class ButtonOneClickListener implements View.OnClickListener
{
	private AlarmActivity act;

	public ButtonOneClickListener(AlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onClick(View v)
	{
		act.requestSnap();
	}
}
