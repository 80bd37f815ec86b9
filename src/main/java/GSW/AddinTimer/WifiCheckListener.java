/*
 * Writes a check box's state into the flight-mode timer config each time it changes: 1 when
 * checked, 0 when not.
 */
package GSW.AddinTimer;

import android.widget.CompoundButton;

/**
 * Keeps the flight-mode timer's close-Wi-Fi flag in step with its check box.
 */
public class WifiCheckListener implements CompoundButton.OnCheckedChangeListener {
	private FMPropAct act;

	public WifiCheckListener(FMPropAct act) {
		this.act = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		act.config.isCloseWifi = isChecked ? 1 : 0;
	}
}
