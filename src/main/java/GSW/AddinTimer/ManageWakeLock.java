/*
 * Holds at most one full wake lock in a static field, guarded by synchronized methods. acquireFull
 * creates and acquires it, and releaseAll lets it go.
 */
package GSW.AddinTimer;

import android.content.Context;
import android.os.PowerManager;

/**
 * The one full wake lock that the alarm and the hour chime hold while they ring.
 */
public class ManageWakeLock {
	private static PowerManager.WakeLock wakeLock = null;

	/**
	 * Takes the full wake lock, if not held yet; causeWakeup also turns the screen on.
	 */
	public static synchronized void acquireFull(Context context, boolean causeWakeup) {
		// Until releaseAll clears the field, later calls do nothing, so calls do not stack.
		if (wakeLock != null)
			return;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE keeps the screen on for a while after the lock is released.
		int flags = PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
		if (causeWakeup)
			flags |= PowerManager.ACQUIRE_CAUSES_WAKEUP;
		wakeLock = pm.newWakeLock(flags, Logger.LOGTAG);
		wakeLock.acquire();
	}

	public static synchronized void releaseAll() {
		if (wakeLock != null) {
			// isHeld is checked first, so releaseAll can run even when the lock is no longer held.
			if (wakeLock.isHeld())
				wakeLock.release();
			wakeLock = null;
		}
	}
}
