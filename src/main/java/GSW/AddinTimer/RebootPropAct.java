/*
 * Property screen for a reboot timer: the base activity builds the shared panel, and this class
 * adds one silent-mode checkbox that is bound to the RebootTimer held in baseTimer.
 */
package GSW.AddinTimer;

import android.os.Bundle;
import android.widget.CheckBox;

import GSW.AddinTimer.Reboot.RebootTimer;

public class RebootPropAct extends BasePropAct {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCustPanelView(R.layout.prop_reboot);
		
		rebootConfig = (RebootTimer)baseTimer;
		
		// 控件
		CheckBox silentCB = (CheckBox)this.findViewById(R.id.prop_reboot_silent);
		// isSilent is stored as an int, and only the value 1 shows the box as checked.
		silentCB.setChecked(rebootConfig.isSilent == 1);
		silentCB.setOnCheckedChangeListener(new SilentCheckListener(this));
	}
	
	@Override
	public final void DropdownSelected(int id, int i_v) {
		super.DropdownSelected(id, i_v);
	}
	
	RebootTimer rebootConfig;
}
