/*
 * Property screen for a shutdown timer: it only adds its own layout to the base panel and keeps
 * the cast ShutdownTimer.
 */
package GSW.AddinTimer;

import android.os.Bundle;

import GSW.AddinTimer.Shutdown.ShutdownTimer;

public class ShutdownPropAct extends BasePropAct {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCustPanelView(R.layout.prop_shutdown);
		
		shutdownConfig = (ShutdownTimer)baseTimer;
	}
	
	@Override
	public final void DropdownSelected(int id, int i_v) {
		// Nothing here is specific to shutdown, so the selection is passed straight to the base
		// class.
		super.DropdownSelected(id, i_v);
	}
	
	private ShutdownTimer shutdownConfig;
}
