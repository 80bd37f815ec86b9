/*
 * Cancel button for WidgetConfigActivity0; all of its behaviour comes from
 * WidgetConfigCancelListener, which is given the activity.
 */
package GSW.AddinTimer;

/**
 * Leaves the list widget's config screen without adding the widget.
 */
public class WidgetConfig0CancelListener extends WidgetConfigCancelListener {
	public WidgetConfig0CancelListener(WidgetConfigActivity0 act) {
		super(act);
	}
}
