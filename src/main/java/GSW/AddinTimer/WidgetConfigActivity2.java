/*
 * Opens the panel configuration with configType 1: two panels at first, choices 2 to 4.
 */
package GSW.AddinTimer;

import android.os.Bundle;

public class WidgetConfigActivity2 extends WidgetConfigActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.configType = 1;
		super.onCreate(savedInstanceState);
	}
}
