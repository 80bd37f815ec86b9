/*
 * Ends the panel widget's config screen with success. The config is stored in the app, the widget
 * is redrawn by its id, and the id is returned as RESULT_OK before the screen closes.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

/**
 * Saves the panel widget's choices, draws the widget and hands its id back, which adds it.
 */
public class WidgetConfigOkListener implements View.OnClickListener {
	protected Activity act;
	protected WidgetConfig config;

	public WidgetConfigOkListener(WidgetConfigActivity act) {
		this(act, act.config);
	}

	/**
	 * Lets a subclass pass another activity and config; it can also override updateWidget to
	 * redraw a different widget kind.
	 */
	protected WidgetConfigOkListener(Activity act, WidgetConfig config) {
		this.act = act;
		this.config = config;
	}

	protected void updateWidget() {
		AtWidgetProvider3.updateWidget(act.getApplicationContext(), config.widgetId);
	}

	@Override
	public void onClick(View v) {
		TheApp.getApp().setWidgetConfig(config);
		updateWidget();
		// setResult comes before finish, because a result set after finishing does not reach the
		// caller.
		act.setResult(Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, config.widgetId));
		act.finish();
	}
}
