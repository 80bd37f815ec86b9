/*
 * OK button for WidgetConfigActivity0: WidgetConfigOkListener does the saving and hands the widget
 * id back, and this subclass supplies the redraw step, which calls AtWidgetProvider.updateWidget
 * for the configured widget id.
 */
package GSW.AddinTimer;

/**
 * Saves the list widget's choices, draws the widget and hands its id back, which adds it.
 */
public class WidgetConfig0OkListener extends WidgetConfigOkListener {
	public WidgetConfig0OkListener(WidgetConfigActivity0 act) {
		super(act, act.config);
	}

	@Override
	protected void updateWidget() {
		AtWidgetProvider.updateWidget(act.getApplicationContext(), config.widgetId);
	}
}
