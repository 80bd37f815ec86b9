/*
 * Opens the panel configuration with configType 2: three panels at first, choices 3 to 6.
 */
package GSW.AddinTimer;

import android.os.Bundle;

public class WidgetConfigActivity3 extends WidgetConfigActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.configType = 2;
		super.onCreate(savedInstanceState);
	}
}
