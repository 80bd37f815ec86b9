/*
 * Backs a background choice: the labels come from bgNames, and the current and picked index are
 * kept in config.layoutStyle. The protected constructor lets a subclass supply another screen's
 * names and config.
 */
package GSW.AddinTimer;

/**
 * Picks a widget's background (the panel widget's; WidgetConfig0BgListener the list widget's).
 */
public class WidgetConfigBgListener extends WidgetChoiceListener {
	private String[] bgNames;
	private WidgetConfig config;

	public WidgetConfigBgListener(WidgetConfigActivity act) {
		this(act.bgNames, act.config);
	}

	protected WidgetConfigBgListener(String[] bgNames, WidgetConfig config) {
		this.bgNames = bgNames;
		this.config = config;
	}

	String[] names() {
		return bgNames;
	}

	int value() {
		return config.layoutStyle;
	}

	void chosen(int which) {
		config.layoutStyle = which;
	}
}
