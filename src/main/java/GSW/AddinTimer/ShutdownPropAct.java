package GSW.AddinTimer;

import android.os.Bundle;

public class ShutdownPropAct extends BasePropAct {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.prop_shutdown);
		
		shutdownConfig = (ShutdownConfig)config;
	}
	
	@Override
	public final void onValueChanged(int id, int i_v) {
		super.onValueChanged(id, i_v);
	}
	
	private ShutdownConfig shutdownConfig;
}
