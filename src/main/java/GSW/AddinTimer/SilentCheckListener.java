/*
 * Copies the silent check box of the reboot timer's editor into rebootConfig.isSilent, storing 1
 * for checked and 0 for unchecked.
 */
package GSW.AddinTimer;

import android.widget.CompoundButton;

/**
 * Keeps the reboot timer's silent flag in step with its check box.
 */
public class SilentCheckListener implements CompoundButton.OnCheckedChangeListener {
	private RebootPropAct act;

	public SilentCheckListener(RebootPropAct act) {
		this.act = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		act.rebootConfig.isSilent = isChecked ? 1 : 0;
	}
}
