/*
 * Inherits from HangupTimerTask, so a touch and the timed hang-up share one finish path.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.view.View;

/**
 * A touch on the fake call's screen hangs it up.
 */
public class IncomingClickListener extends HangupTimerTask implements View.OnClickListener {
	public IncomingClickListener(Activity act) {
		super(act);
	}

	@Override
	public void onClick(View v) {
		run();
	}
}
