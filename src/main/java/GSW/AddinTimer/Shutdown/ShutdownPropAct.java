/*
 * Property screen for the shutdown timer: it loads the prop_shutdown panel, casts the base timer
 * to ShutdownTimer and leaves dropdown handling to the base class.
 */
package GSW.AddinTimer.Shutdown;

import GSW.AddinTimer.BasePropAct;
import GSW.AddinTimer.R;

import android.os.Bundle;

public class ShutdownPropAct extends BasePropAct {

    private ShutdownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCustPanelView(R.layout.prop_shutdown);

        //取timer
        timer = (ShutdownTimer) baseTimer;
    }

    @Override
    public void DropdownSelected(int edResId, int selected) {
        super.DropdownSelected(edResId, selected);
    }
}
