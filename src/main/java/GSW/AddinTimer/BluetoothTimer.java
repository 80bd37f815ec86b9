/*
 * A timer action on the default Bluetooth adapter. The icon shows a "no" badge when the timer
 * turns Bluetooth off, in an enabled or a disabled variant.
 */
package GSW.AddinTimer;

import android.bluetooth.BluetoothAdapter;

/**
 * Turns Bluetooth off (state 0) or on (state 1); serialised as the base string followed by
 * "|state".
 */
public class BluetoothTimer extends BaseTimer {
	public int state; //0 off; 1 on

	public BluetoothTimer() {
		state = 1;
		title = context.getResources().getString(R.string.prop_bt_on);
	}

	@Override
	public int getImageResID() {
		return enable == 1 ? R.drawable.bt : R.drawable.bt1;
	}

	@Override
	public int getImageFlagResID() {
		// Returns -1 for on, and the no or no1 image for off, with the choice made by enable.
		return enable == 1 ? (state == 1 ? -1 : R.drawable.no) : (state == 1 ? -1 : R.drawable.no1);
	}

	@Override
	public void Action(StringBuilder log) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth gives a null adapter; this is logged and the action ends.
		if (adapter == null) {
			appendLogLine(context, log, "no bluetooth", 1, true, true);
			return;
		}
		appendLogLine(context, log, state == 0 ? "close bluetooth" : "open bluetooth", 1, true, true);
		// Any state other than 0 turns Bluetooth on.
		if (state == 0)
			adapter.disable();
		else
			adapter.enable();
	}

	@Override
	public void fromTimerString(String constructString) {
		state = Integer.parseInt(fromBaseTimerString(constructString)[0]);
	}

	@Override
	public String toTimerString() {
		return String.format("%s|%d", toBaseTimerString(), state);
	}
}
