/*
 * Holds the settings of a fake incoming call and converts them to and from the timer string, which
 * is the base string followed by eight "|" fields in the order toTimerString writes them; Action
 * does nothing.
 */
package GSW.AddinTimer;

/**
 * Fake-call timer: the fields its editor (VCallPropAct) and its call screen
 * (VCallIncomingActivity, extra "vcall") use. No TimerDef registers the kind, so nothing
 * schedules or runs it.
 */
public class VCallSettings extends BaseTimer {
	public int mode = 0; // 0 incoming call
	public String number = "";
	public int resolution = 0;
	public int ring = 1;
	public int touchStop = 1;
	public int waitSec = 30;
	public int duration = 0;
	public int callLogMode = 0;

	public VCallSettings() {
		title = context.getResources().getString(R.string.prop_vcall_title);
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

	/**
	 * Reads the fields from the last eight "|" parts of a timer string.
	 */
	public void parse(String str) {
		String[] vals = str.split("\\|");
		// Counting back from the end skips the base fields without needing to know how many there
		// are: a string of 12 parts starts reading at index 4.
		int i = vals.length - 8;
		mode = Integer.parseInt(vals[i++]);
		number = vals[i++];
		resolution = Integer.parseInt(vals[i++]);
		ring = Integer.parseInt(vals[i++]);
		touchStop = Integer.parseInt(vals[i++]);
		waitSec = Integer.parseInt(vals[i++]);
		duration = Integer.parseInt(vals[i++]);
		callLogMode = Integer.parseInt(vals[i++]);
	}

	@Override
	public void fromTimerString(String constructString) {
		fromBaseTimerString(constructString);
		// fromBaseTimerString still fills the base fields; the parts it returns are ignored
		// because parse reads the tail itself.
		parse(constructString);
	}

	@Override
	public String toTimerString() {
		// Writes the fields in the same order parse reads them, so a string read back gives the
		// same values.
		return String.format("%s|%d|%s|%d|%d|%d|%d|%d|%d", toBaseTimerString(), mode, number, resolution, ring,
				touchStop, waitSec, duration, callLogMode);
	}
}
