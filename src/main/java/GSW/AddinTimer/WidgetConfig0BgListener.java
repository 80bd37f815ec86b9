/*
 * Background chooser for WidgetConfigActivity0, which passes that activity's background names and
 * config to WidgetConfigBgListener.
 */
package GSW.AddinTimer;

/**
 * Picks the list widget's background.
 */
public class WidgetConfig0BgListener extends WidgetConfigBgListener {
	public WidgetConfig0BgListener(WidgetConfigActivity0 act) {
		super(act.bgNames, act.config);
	}
}
