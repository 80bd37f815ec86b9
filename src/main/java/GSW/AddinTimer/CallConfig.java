/*
 * A timer action that may leave flight mode, then starts the dialler's call intent for the parsed
 * number, then may switch the speaker on. Each optional step waits a fixed time so the next step
 * finds the phone ready, so the whole action can block its thread for up to five seconds.
 */
package GSW.AddinTimer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Places a call to number, typed or picked as "name<number>;" (the first entry is called). With
 * closeFm set, flight mode is left first; with speakerMode set, the speaker is switched on.
 * Serialised as the base string followed by "|number|closeFm|speakerMode".
 */
public class CallConfig extends BaseTimer {
	public String number = "";
	public int closeFm = 0;
	public int speakerMode = 0;

	public CallConfig() {
		title = context.getResources().getString(R.string.prop_call_title);
	}

	@Override
	public int getImageResID() {
		return enable == 1 ? R.drawable.call : R.drawable.call1;
	}

	@Override
	public int getImageFlagResID() {
		return -1;
	}

	/**
	 * The number of the first entry: "Ann<123>;Bob<456>;" gives "123", "789" gives "789".
	 */
	public String getPhone() {
		// Separators are the ASCII or full-width semicolon and comma: "Ann<1>,Bob<2>" keeps
		// "Ann<1>", and an empty number gives an empty string.
		String one = number.split("\\;|\\,|，|；")[0];
		int aL = one.indexOf("<"), aR = one.indexOf(">");
		// Without a well-formed <...> pair, the whole entry is used, trimmed: "Ann>1<" gives
		// "Ann>1<".
		return aL < 0 || aR <= aL ? one.trim() : one.substring(aL + 1, aR);
	}

	@Override
	public void Action(StringBuilder log) {
		// Acts only when flight mode is actually on; otherwise there is no broadcast and no wait.
		if (closeFm == 1 && Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
			appendLogLine(context, log, "exit air mode", 1, true, true);
			Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
			Intent air = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			air.putExtra("state", false);
			context.sendBroadcast(air);
			// gives the radio time to come back before dialling
			Helper.sleep(3000);
		}
		String phone = getPhone();
		appendLogLine(context, log, "call " + phone, 1, true, true);
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an activity,
		// such as a service.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		if (speakerMode == 1) {
			// the speaker is switched on once the call is up
			Helper.sleep(2000);
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			am.setMode(AudioManager.MODE_IN_CALL);
			am.setSpeakerphoneOn(true);
			appendLogLine(context, log, "speaker on", 1, true, true);
		}
	}

	@Override
	public void fromTimerString(String constructString) {
		String[] strs = fromBaseTimerString(constructString);
		int index = 0;
		number = strs[index++];
		closeFm = Integer.parseInt(strs[index++]);
		speakerMode = Integer.parseInt(strs[index++]);
	}

	@Override
	public String toTimerString() {
		return String.format("%s|%s|%d|%d", toBaseTimerString(), number, closeFm, speakerMode);
	}
}
