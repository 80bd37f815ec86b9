/*
 * A Runnable that ends the call by finishing the activity; IncomingClickListener reuses run for a
 * touch.
 */
package GSW.AddinTimer;

import android.app.Activity;

/**
 * Hangs the fake call up: closes its screen, whose onStop stops the ring.
 */
public class HangupTimerTask implements Runnable {
	private Activity act;

	public HangupTimerTask(Activity act) {
		this.act = act;
	}

	@Override
	public void run() {
		act.finish();
	}
}
