/*
 * Edits an airplane-mode timer in a property screen on top of the shared base screen. onCreate
 * binds the loaded timer and fills the on/off dropdown and the close-Wi-Fi checkbox from its
 * fields. DropdownSelected and the checkbox listener write each change straight back into the
 * timer.
 */
package GSW.AddinTimer.FM;

import GSW.AddinTimer.BasePropAct;
import GSW.AddinTimer.R;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class FMPropAct extends BasePropAct {
	private FMTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCustPanelView(R.layout.prop_fm);

		// The cast assumes the base screen loaded an FMTimer; resetWifiPanel below reads timer, so
		// this must come first.
		timer = (FMTimer) baseTimer;

		setDropdown(R.id.prop_fm_state, R.string.prop_fm_state,
				R.array.array_fm_state, timer.state, this);
		resetWifiPanel();

		CheckBox cbCloseWifi = (CheckBox) findViewById(R.id.prop_fm_isclosewifi);
		cbCloseWifi.setChecked(timer.isCloseWifi == 1);
		cbCloseWifi
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						timer.isCloseWifi = isChecked ? 1 : 0;

					}
				});

	}

	@Override
	public void DropdownSelected(int edResID, int selected) {
		super.DropdownSelected(edResID, selected);

		if (edResID == R.id.prop_fm_state) {
			timer.state = selected;

			// The Wi-Fi checkbox only matters when entering airplane mode, so it is hidden for
			// state 0.
			resetWifiPanel();

			String onStr = getResources().getString(R.string.prop_fm_on);
			String offStr = getResources().getString(R.string.prop_fm_off);
			// The title is switched only while it still equals one of the two default strings, so
			// a title the user typed is kept.
			if (timer.title.equals(onStr) || timer.title.equals(offStr)) {
				etTitle.setText(timer.state == 1 ? onStr : offStr);
			}
		}
	}

	private void resetWifiPanel() {
		View wifipanel = findViewById(R.id.prop_fm_isclosewifi);
		wifipanel
		.setVisibility(timer.state == 1 ?  View.VISIBLE : View.GONE);

	}

}
