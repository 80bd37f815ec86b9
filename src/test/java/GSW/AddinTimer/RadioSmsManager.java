package GSW.AddinTimer;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The phone's SMS service answers which subscription sends: Robolectric has none, so the
 * default SmsManager (which asks it, e.g. to divide a message) gets the first one here.
 */
@Implements(SmsManager.class)
public class RadioSmsManager extends ShadowSmsManager {
	@Implementation
	protected int getSubscriptionId() {
		return 1;
	}
}
