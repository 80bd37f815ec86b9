/*
 * Only finish is called, so no snooze or dismiss request is made, and the screen closes with the
 * alarm's state untouched.
 */
package GSW.AddinTimer;

import android.view.View;

/**
 * The root AlarmActivity's third button, always shown: close the screen, leaving the alarm and
 * its snooze to the service.
 */
public class ButtonThreeClickListener implements View.OnClickListener
{
	private AlarmActivity act;

	public ButtonThreeClickListener(AlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onClick(View v)
	{
		act.finish();
	}
}
