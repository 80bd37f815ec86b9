/*
 * Edits a data-connection timer held in baseTimer as a DataConnConfig. It offers type and state
 * dropdowns and a disable-MMS check box, whose panel is visible only while state is 0.
 * DropdownSelected stores the chosen index in config. If the title still equals one of the on or
 * off strings, it also swaps the title to match the state.
 */
package GSW.AddinTimer;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/*
 * 设置数据连接
 */
public class DataConnPropAct extends BasePropAct
{
	DataConnConfig config; // 数据对象

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (baseTimer == null) // no TimerDef makes this timer, so BasePropAct has finished
			return;

		setCustPanelView(R.layout.prop_dataconn);

		// 获取数据对象
		config = (DataConnConfig) baseTimer;

		// The disable-MMS panel is shown only while state is 0. DropdownSelected applies the same
		// rule when the state changes.
		findViewById(R.id.prop_dataconn_disablemms_panel).setVisibility(
				config.state == 0 ? View.VISIBLE : View.GONE);
		
		setDropdown(R.id.prop_dataconn_type,
				R.string.prop_dataconn_type,
				R.array.array_dataconn_type, config.type, this);
		setDropdown(R.id.prop_dataconn_state,
				R.string.prop_dataconn_state,
				R.array.array_dataconn_state, config.state, this);

		// 禁用彩信
		CheckBox box = (CheckBox) findViewById(R.id.prop_dataconn_disablemms);
		box.setChecked(config.disableMms == 1);
		box.setOnCheckedChangeListener(new DisableMmsCheckListener(this));
	}

	// 当选项改变时
	@Override
	public final void DropdownSelected(int groupId, int index) {
		super.DropdownSelected(groupId, index);

		// The title update below runs for every pick, so a type change also resets a stock title
		// from the current state.
		if (groupId == R.id.prop_dataconn_type) {
			config.type = index;
		}

		if (groupId == R.id.prop_dataconn_state) {
			config.state = index;
			findViewById(R.id.prop_dataconn_disablemms_panel).setVisibility(
					config.state == 0 ? View.VISIBLE : View.GONE);
		}

		String on = getResources().getString(R.string.prop_dataconn_on);
		String off = getResources().getString(R.string.prop_dataconn_off);

		// Only a title still equal to a stock string is replaced, so a custom title survives.
		// State 1 maps to on, and any other state maps to off.
		if (config.title.equals(on) || config.title.equals(off)) {
			etTitle.setText(config.state == 1 ? on : off);
		}
	}
}
