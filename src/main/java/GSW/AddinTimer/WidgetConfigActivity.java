/*
 * Builds the configuration screen shown when a widget is added. It reads the widget id from the
 * launch intent, fills a WidgetConfig with that id and a type, and shows 1 to 6 task panels.
 * Subclasses only set configType before calling onCreate, which picks the panel choices and
 * starting count from it. Each field gets a listener constructed with this activity, which can
 * reach config and the edit and name fields because they are package-visible.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class WidgetConfigActivity extends Activity
{
	/**
	 * Starts invalid so onCreate can tell when the intent carried no widget id.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	WidgetConfig config;
	EditText bgEdit;
	String[] bgNames;
	EditText textEdit;
	String[] textNames;
	EditText confirmEdit;
	String[] confirmNames;
	String[] panelNames;
	EditText numberEdit;
	/**
	 * Set to 0 here; subclasses overwrite it before super.onCreate copies it into widgetType and
	 * the panel choices.
	 */
	protected int configType;
	public WidgetConfigActivity(){
		config = new WidgetConfig(null);
		configType = 0;
	}
	/**
	 * Hides all six panels, then shows the first count of them: count 3 shows panels 1 to 3 and
	 * leaves 4 to 6 gone. A count outside 1 to 6 leaves every panel hidden.
	 */
	final void showPanels(int count)
	{
		findViewById(R.id.widgetconfig_panel_id1).setVisibility(View.GONE);
		findViewById(R.id.widgetconfig_panel_id2).setVisibility(View.GONE);
		findViewById(R.id.widgetconfig_panel_id3).setVisibility(View.GONE);
		findViewById(R.id.widgetconfig_panel_id4).setVisibility(View.GONE);
		findViewById(R.id.widgetconfig_panel_id5).setVisibility(View.GONE);
		findViewById(R.id.widgetconfig_panel_id6).setVisibility(View.GONE);
		switch(count)
		{
		case 1:
			findViewById(R.id.widgetconfig_panel_id1).setVisibility(View.VISIBLE);
			break;
		case 2:
			findViewById(R.id.widgetconfig_panel_id1).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id2).setVisibility(View.VISIBLE);
			break;
		case 3:
			findViewById(R.id.widgetconfig_panel_id1).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id2).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id3).setVisibility(View.VISIBLE);
			break;
		case 4:
			findViewById(R.id.widgetconfig_panel_id1).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id2).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id3).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id4).setVisibility(View.VISIBLE);
			break;
		case 5:
			findViewById(R.id.widgetconfig_panel_id1).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id2).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id3).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id4).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id5).setVisibility(View.VISIBLE);
			break;
		case 6:
			findViewById(R.id.widgetconfig_panel_id1).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id2).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id3).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id4).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id5).setVisibility(View.VISIBLE);
			findViewById(R.id.widgetconfig_panel_id6).setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Gives a task field the no-task text and a listener keyed by that field's view id, so one
	 * listener class serves all six fields.
	 */
	private void initPanel(int panelId)
	{
		EditText trigger = (EditText)findViewById(panelId);
		trigger.setText(R.string.widgetconfig_notask);
		trigger.setOnClickListener(new WidgetNoTaskListener(this, panelId));
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before anything else so that bailing out or backing out reports a cancel, which
		// makes the host drop the unconfigured widget.
		setResult(RESULT_CANCELED);
		// The theme must be set before super.onCreate and setContentView for the inflated views to
		// use it.
		setTheme(R.style.theme_ablue);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_config);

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
			config.widgetType = configType;
			
			config.widgetId = appWidgetId;
			// For example, configType 1 offers "2", "3" and "4" and starts with 2 panels. Any
			// other type leaves panelNames null and iconCount at its WidgetConfig default.
			if (configType == 0){
				this.panelNames = new String[]{"1", "2"};
				config.iconCount = 1;
			}
			else if (configType == 1){
				this.panelNames = new String[]{"2", "3", "4"};
				config.iconCount = 2;
			}
			else if (configType == 2){
				this.panelNames = new String[]{"3", "4", "5", "6"};
				config.iconCount = 3;
			}
			showPanels(this.config.iconCount);
			bgNames = getResources().getStringArray(R.array.widgetconfig_bg);
			textNames = getResources().getStringArray(R.array.widgetconfig_text);
			confirmNames = getResources().getStringArray(R.array.widgetconfig_confirm);
			
			bgEdit = (EditText)findViewById(R.id.widgetconfig_bg);
			// layoutStyle, showText and confirmMode are used as array indexes, so each must be
			// within its array's length or the lookup throws.
			bgEdit.setText(this.bgNames[config.layoutStyle]);
			bgEdit.setOnClickListener(new WidgetConfigBgListener(this));
			textEdit = (EditText)findViewById(R.id.widgetconfig_text);
			textEdit.setText(this.textNames[this.config.showText]);
			textEdit.setOnClickListener(new WidgetConfigTextListener(this));
			confirmEdit = (EditText)findViewById(R.id.widgetconfig_confirm);
			confirmEdit.setText(this.confirmNames[this.config.confirmMode]);
			confirmEdit.setOnClickListener(new WidgetConfigConfirmListener(this));
			numberEdit = (EditText)findViewById(R.id.widgetconfig_number0);
			numberEdit.setText(String.valueOf(this.config.iconCount));
			numberEdit.setOnClickListener(new WidgetConfigNumberListener(this));

			// All six task fields are prepared even though only iconCount panels are visible, so a
			// panel shown later already has its text and listener.
			initPanel(R.id.widgetconfig_id1);
			initPanel(R.id.widgetconfig_id2);
			initPanel(R.id.widgetconfig_id3);
			initPanel(R.id.widgetconfig_id4);
			initPanel(R.id.widgetconfig_id5);
			initPanel(R.id.widgetconfig_id6);
			findViewById(R.id.dialog_noti_ok).setOnClickListener(new WidgetConfigOkListener(this));
			findViewById(R.id.dialog_noti_cancel).setOnClickListener(new WidgetConfigCancelListener(this));
		}
	}
}
