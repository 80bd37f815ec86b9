/*
 * Property screen for a Wi-Fi timer that binds a dropdown to the timer's state and keeps a default
 * title in step with it.
 */
package GSW.AddinTimer.Wifi;

import GSW.AddinTimer.BasePropAct;
import GSW.AddinTimer.R;

import android.os.Bundle;

public class WifiPropAct extends BasePropAct {	
	private WifiTimer timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustPanelView(R.layout.prop_wifi);
		
		// The inherited baseTimer must be a WifiTimer, or this cast throws.
		timer = (WifiTimer)baseTimer;
		setDropdown(R.id.prop_wifi_state, R.string.prop_wifi_state, R.array.array_wifi_state, timer.state, this);
	}

	@Override
	public void DropdownSelected(int edResId, int selected) {
		super.DropdownSelected(edResId, selected);
		if (edResId == R.id.prop_wifi_state)
			timer.state = selected;
		String onStr = getResources().getString(R.string.prop_wifi_on);
		String offStr = getResources().getString(R.string.prop_wifi_off);
		// Only a title still equal to the default on or off string is replaced, so a custom title
		// survives state changes.
		if (timer.title.equals(onStr) || timer.title.equals(offStr))
			etTitle.setText(timer.state == 1 ? onStr : offStr);
	}
}
