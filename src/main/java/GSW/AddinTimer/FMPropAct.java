/*
 * Edits an FM timer held in baseTimer as an FMTimer. It offers a state dropdown and a close-Wi-Fi
 * check box that is visible only while state is 1. Picking a state stores it, refreshes that box's
 * visibility, and swaps a title that still equals the on or off string.
 */
package GSW.AddinTimer;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import GSW.AddinTimer.FM.FMTimer;

public class FMPropAct extends BasePropAct {
	
	// 属性
	FMTimer config;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setCustPanelView(R.layout.prop_fm);

		// 从属性配置中获取父对象
		config = (FMTimer) baseTimer;

		setDropdown(R.id.prop_fm_state,
				R.string.prop_fm_state, R.array.array_fm_state, config.state,
				this);

		// Runs before the box is set up, so the first view already matches the stored state.
		updateWifiPanel();
		
		CheckBox closeBox = (CheckBox) findViewById(R.id.prop_fm_isclosewifi);
		closeBox.setChecked(config.isCloseWifi == 1);
		closeBox.setOnCheckedChangeListener(new WifiCheckListener(this));
	}

	private void updateWifiPanel() {
		findViewById(R.id.prop_fm_isclosewifi).setVisibility(
				config.state == 1 ? View.VISIBLE
						: View.GONE);
	}

	@Override
	public final void DropdownSelected(int groupId, int index) {
		super.DropdownSelected(groupId, index);

		if (groupId == R.id.prop_fm_state) {
			config.state = index;
			updateWifiPanel();
			
			String on = getResources().getString(R.string.prop_fm_on);
			String off = getResources().getString(R.string.prop_fm_off);

			if (config.title.equals(on) || config.title.equals(off)) {
				// State 1 maps to the on title, and every other state maps to off.
				etTitle.setText(config.state == 1 ? on : off);
			}
		}

	}
}
