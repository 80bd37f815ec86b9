package GSW.AddinTimer;

import android.os.Bundle;
import android.widget.CheckBox;

public class RebootPropAct extends BasePropAct {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.prop_reboot);
		
		rebootConfig = (RebootConfig)config;
		
		// 控件
		CheckBox silentCB = (CheckBox)this.findViewById(R.id.prop_reboot_silent);
		silentCB.setChecked(rebootConfig.silent == 1);
		silentCB.setOnCheckedChangeListener(new SilentCheckListener(this));
	}
	
	@Override
	public final void onValueChanged(int id, int i_v) {
		super.onValueChanged(id, i_v);
	}
	
	RebootConfig rebootConfig;
}
