/*
 * Property screen for a Bluetooth timer. A dropdown sets BluetoothTimer.state, and a title that
 * still reads as the plain on or off text follows that state.
 */
package GSW.AddinTimer;

import android.os.Bundle;

public class BTPropAct extends BasePropAct {
	private BluetoothTimer timer;
	
	@Override
	public final void DropdownSelected(int resId, int stateId) {
		super.DropdownSelected(resId, stateId);
		if (resId == R.id.prop_bt_state) timer.state = stateId;
		
		// keep an automatic on/off title in sync with the selected state
		String text_on = getResources().getString(R.string.prop_bt_on);
		String text_off = getResources().getString(R.string.prop_bt_off);
		// Custom titles are left alone. The field shows the on text for state 1 and the off text
		// for any other state.
		if (timer.title.equals(text_on) || timer.title.equals(text_off)) {
			etTitle.setText(timer.state != 1 ? text_off : text_on);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustPanelView(R.layout.prop_bt);
		timer = (BluetoothTimer) baseTimer;
		
		setDropdown(R.id.prop_bt_state,
		R.string.prop_bt_state,
		R.array.array_bt_state, timer.state, this);
	}
	
}
