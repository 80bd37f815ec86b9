/*
 * Keeps one KeyguardManager and at most one KeyguardLock in static fields, behind synchronized
 * methods. disableKeyguard takes the lock and reenableKeyguard gives it back and forgets it, so
 * the two must be called in pairs.
 */
package GSW.AddinTimer;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Lifts the keyguard while an alarm rings and puts it back afterwards.
 */
public class ManageKeyguard {
	/**
	 * Set once by initialize from the first context, then reused.
	 */
	private static KeyguardManager keyguardManager = null;
	private static KeyguardManager.KeyguardLock keyguardLock = null;

	public static synchronized void initialize(Context context) {
		if (keyguardManager == null)
			keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	}

	public static synchronized boolean inKeyguardRestrictedInputMode() {
		// Gives false until initialize has been called.
		return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
	}

	public static synchronized void disableKeyguard(Context context) {
		initialize(context);
		// Each call makes a new lock and replaces the reference to any earlier one.
		keyguardLock = keyguardManager.newKeyguardLock(Logger.LOGTAG);
		keyguardLock.disableKeyguard();
	}

	public static synchronized void reenableKeyguard() {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			// Clearing the reference makes a second call do nothing.
			keyguardLock = null;
		}
	}
}
