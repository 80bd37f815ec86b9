/*
 * Forwards each click to requestDismiss, the same path that the slider's right dot and a solved
 * sum take.
 */
package GSW.AddinTimer;

import android.view.View;

/**
 * The root AlarmActivity's second button, shown until a snooze is set: finish the alarm.
 */
public class ButtonTwoClickListener implements View.OnClickListener
{
	private AlarmActivity act;

	public ButtonTwoClickListener(AlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onClick(View v)
	{
		act.requestDismiss();
	}
}
