/*
 * Shadows registered through robolectric.properties replace Robolectric's handling of TabHost,
 * TabHost.TabSpec and SmsManager for every test in the package.
 */
package GSW.AddinTimer;

import android.telephony.SmsManager;
import android.widget.TabHost;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Shadows named in robolectric.properties, for what Robolectric's host does not give.
 */
public class HostShadows {
	/**
	 * Robolectric's own TabHost shadow keeps tabs in a list and adds no indicator views; this
	 * empty one and Spec take its place, so that the framework's TabHost runs (BasePropAct).
	 */
	@Implements(TabHost.class)
	public static class Tabs extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** There is no SMS service: messages are split into parts of 160 characters. */
	@Implements(SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			// The text is cut into consecutive 160-character pieces, and the last piece may be
			// shorter: 350 characters give 160, 160 and 30, and an empty text gives an empty list.
			ArrayList<String> parts = new ArrayList<String>();
			for (int i = 0; i < text.length(); i += 160)
				parts.add(text.substring(i, Math.min(text.length(), i + 160)));
			return parts;
		}
	}
}
