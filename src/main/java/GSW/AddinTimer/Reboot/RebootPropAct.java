/*
 * Edits the silent-on-reboot option of a RebootTimer through a checkbox added to the shared
 * property page. The checkbox reads and writes the timer object obtained from baseTimer directly.
 */
package GSW.AddinTimer.Reboot;

import GSW.AddinTimer.BasePropAct;
import GSW.AddinTimer.R;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class RebootPropAct extends BasePropAct {

	private RebootTimer timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// custpanel view
		setCustPanelView(R.layout.prop_reboot);
		// timer
		timer = (RebootTimer)baseTimer;
		// silent
		final CheckBox silent = (CheckBox)findViewById(R.id.prop_reboot_silent);
		// isSilent uses 1 for on, so any other stored value shows the box unchecked. The listener
		// below only ever writes back 1 or 0.
		silent.setChecked(timer.isSilent == 1);
		silent.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				timer.isSilent = isChecked?1:0;
			}
		});
	}

	@Override
	public void DropdownSelected(int resID, int position) {
		super.DropdownSelected(resID, position);
	}
}
