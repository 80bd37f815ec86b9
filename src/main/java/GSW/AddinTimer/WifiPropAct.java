/*
 * Edits a wifi timer's state through one dropdown, writing the chosen index into the timer the
 * base screen loaded.
 */
package GSW.AddinTimer;

import android.os.Bundle;

import GSW.AddinTimer.Wifi.WifiTimer;

/**
 * wifi属性界面。
 */
public class WifiPropAct extends BasePropAct
{
	private WifiTimer settings;
	@Override
	public final void DropdownSelected(int propId, int selected) {
		super.DropdownSelected(propId, selected);
		if (propId == R.id.prop_wifi_state){
			this.settings.state = selected;
		}
		String on = getResources().getString(R.string.prop_wifi_on);
		String off = getResources().getString(R.string.prop_wifi_off);
		// Only a title still equal to one of the two default strings follows the state. With the
		// off title and state 1 it becomes the on title; a custom title is kept.
		if (this.settings.title.equals(on) || this.settings.title.equals(off))
			etTitle.setText(this.settings.state == 1 ? on : off);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setCustPanelView(R.layout.prop_wifi);
		this.settings = (WifiTimer)baseTimer;
		setDropdown(R.id.prop_wifi_state,
				R.string.prop_wifi_state,R.array.array_wifi_state,
				this.settings.state, this);
	}
}
