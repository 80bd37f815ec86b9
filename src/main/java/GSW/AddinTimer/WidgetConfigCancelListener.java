/*
 * Finishes the given activity on a click and does nothing else, so no config is saved and no
 * widget is drawn.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.view.View;

/**
 * Leaves a widget's config screen; its result stays RESULT_CANCELED, so the widget is not added.
 */
public class WidgetConfigCancelListener implements View.OnClickListener {
	private Activity act;

	public WidgetConfigCancelListener(Activity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.finish();
	}
}
