/*
 * getRingNames checks, voice by voice, that asset folders timering0, timering1 and so on hold
 * files. getRingValues builds on it and gives index strings that stand for each name.
 */
package GSW.AddinTimer;

import android.content.Context;

/**
 * The time-announcement voices (prop_alarm_ringmode), present when the app carries each voice's
 * clips in its assets as timering<n>; null when one is missing.
 */
public class AlarmRingUtil {
	public static String[] getRingNames(Context context) {
		String[] names = context.getResources().getStringArray(R.array.prop_alarm_ringmode);
		try {
			// An empty listing counts as missing, and any exception from the asset manager also
			// gives null.
			for (int i = 0; i < names.length; i++)
				if (context.getAssets().list("timering" + i).length == 0)
					return null;
		} catch (Exception e) {
			return null;
		}
		return names;
	}

	public static String[] getRingValues(Context context) {
		String[] names = getRingNames(context);
		if (names == null)
			return null;
		String[] values = new String[names.length];
		// Values are positions as text: three voices give "0", "1", "2".
		for (int i = 0; i < names.length; i++)
			values[i] = String.valueOf(i);
		return values;
	}
}
