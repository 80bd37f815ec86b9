/*
 * Backs the panel widget's confirm choice: the labels come from act.confirmNames, and the current
 * and picked index are kept in config.confirmMode.
 */
package GSW.AddinTimer;

/**
 * Picks whether a tap on the panel widget runs the timer at once or asks first.
 */
public class WidgetConfigConfirmListener extends WidgetChoiceListener {
	private WidgetConfigActivity act;

	public WidgetConfigConfirmListener(WidgetConfigActivity act) {
		this.act = act;
	}

	String[] names() {
		return act.confirmNames;
	}

	int value() {
		return act.config.confirmMode;
	}

	void chosen(int which) {
		act.config.confirmMode = which;
	}
}
