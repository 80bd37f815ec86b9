/*
 * Builds a widget configuration screen with background, time style, click style and sort fields.
 * It reports a cancel first, exits when the intent lacks a widget id, and otherwise copies the id
 * and configType into a fresh WidgetConfig. Each field shows the name at the config's current
 * index and gets a listener constructed with this activity.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

public class WidgetConfigActivity0 extends Activity
{
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	WidgetConfig config;
	EditText bgEdit;
	String[] bgNames;
	EditText timeStyleEdit;
	String[] timeStyleNames;
	EditText clickStyleEdit;
	String[] clickStyleNames;
	EditText sortEdit;
	String[] sortNames;
	protected int configType;
	public WidgetConfigActivity0(){
		config = new WidgetConfig(null);
		configType = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reported first so an early finish or a back press leaves the widget unconfigured.
		setResult(RESULT_CANCELED);
		setTheme(R.style.theme_ablue);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_config0);

		// Find the widget id from the intent. 
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(
				AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// If they gave us an intent without the widget id, just bail.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
			finish();
		else{
			config.widgetType = this.configType;
			config.widgetId = appWidgetId;
			bgNames = getResources().getStringArray(R.array.widgetconfig_bg);
			timeStyleNames = getResources().getStringArray(R.array.widgetconfig_timestyle);
			sortNames = getResources().getStringArray(R.array.widgetconfig_sort);
			clickStyleNames = getResources().getStringArray(R.array.widgetconfig_clickstyle);
			
			bgEdit = (EditText)findViewById(R.id.widgetconfig_bg);
			bgEdit.setText(this.bgNames[config.layoutStyle]);
			bgEdit.setOnClickListener(new WidgetConfig0BgListener(this));
			timeStyleEdit = (EditText)findViewById(R.id.widgetconfig_timestyle);
			// displayMode, clickMode and page index their name arrays, so their values must stay
			// within each array's length.
			timeStyleEdit.setText(this.timeStyleNames[this.config.displayMode]);
			timeStyleEdit.setOnClickListener(new WidgetConfig0TimeStyleListener(this));
			clickStyleEdit = (EditText)findViewById(R.id.widgetconfig_clickstyle);
			clickStyleEdit.setText(this.clickStyleNames[this.config.clickMode]);
			clickStyleEdit.setOnClickListener(new WidgetConfig0ClickStyleListener(this));
			sortEdit = (EditText)findViewById(R.id.widgetconfig_sort);
			sortEdit.setText(this.sortNames[this.config.page]);
			sortEdit.setOnClickListener(new WidgetConfig0SortListener(this));
			findViewById(R.id.dialog_noti_ok).setOnClickListener(new WidgetConfig0OkListener(this));
			findViewById(R.id.dialog_noti_cancel).setOnClickListener(new WidgetConfig0CancelListener(this));
		}
	}
}
