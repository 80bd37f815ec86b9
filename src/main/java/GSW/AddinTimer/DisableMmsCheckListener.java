/*
 * Writes straight into DataConnPropAct.config on every toggle, checked as 1 and unchecked as 0,
 * the form that toTimerString stores.
 */
package GSW.AddinTimer;

import android.widget.CompoundButton;

/**
 * Keeps the data-connection timer's disable-MMS flag in step with its check box.
 */
public class DisableMmsCheckListener implements CompoundButton.OnCheckedChangeListener {
	private DataConnPropAct act;

	public DisableMmsCheckListener(DataConnPropAct act) {
		this.act = act;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		act.config.disableMms = isChecked ? 1 : 0;
	}
}
