/*
 * Opens the panel configuration with configType 0: one panel at first, choices 1 or 2.
 */
package GSW.AddinTimer;

import android.os.Bundle;

public class WidgetConfigActivity1 extends WidgetConfigActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.configType = 0;
		super.onCreate(savedInstanceState);
	}
}
