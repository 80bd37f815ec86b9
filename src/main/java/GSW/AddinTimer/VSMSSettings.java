/*
 * Holds the settings of a fake SMS and converts them to and from the timer string: the base string
 * followed by mode, number, body, screen, state and ring, in that order. Action does nothing.
 */
package GSW.AddinTimer;

/**
 * Fake-SMS timer: the fields its editor, VSMSPropAct, edits. No TimerDef registers the kind, so
 * nothing schedules or runs it.
 */
public class VSMSSettings extends BaseTimer {
	public int mode = 0; // 0 from the number, 1 to it
	public String number = "";
	public String body = "";
	public int screen = 0;
	public int state = 0;
	public int ring = 1;

	public VSMSSettings() {
		title = context.getResources().getString(R.string.prop_vsms_title);
	}

	@Override
	public int getImageResID() {
		return -1;
	}

	@Override
	public int getImageFlagResID() {
		return -1;
	}

	@Override
	public void Action(StringBuilder log) {
	}

	@Override
	public void fromTimerString(String constructString) {
		// vals holds only the parts after the base fields, and they are read in the order
		// toTimerString writes them.
		String[] vals = fromBaseTimerString(constructString);
		int i = 0;
		mode = Integer.parseInt(vals[i++]);
		number = vals[i++];
		body = vals[i++];
		screen = Integer.parseInt(vals[i++]);
		state = Integer.parseInt(vals[i++]);
		ring = Integer.parseInt(vals[i++]);
	}

	@Override
	public String toTimerString() {
		return String.format("%s|%d|%s|%s|%d|%d|%d", toBaseTimerString(), mode, number, body, screen, state, ring);
	}
}
