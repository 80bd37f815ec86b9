/*
 * Backs the list widget's time-style choice: the labels come from act.timeStyleNames, and the
 * current and picked index are read from and written to config.displayMode.
 */
package GSW.AddinTimer;

/**
 * Picks whether the list widget shows the next run time or the time left.
 */
public class WidgetConfig0TimeStyleListener extends WidgetChoiceListener {
	private WidgetConfigActivity0 act;

	public WidgetConfig0TimeStyleListener(WidgetConfigActivity0 act) {
		this.act = act;
	}

	String[] names() {
		return act.timeStyleNames;
	}

	int value() {
		return act.config.displayMode;
	}

	void chosen(int which) {
		act.config.displayMode = which;
	}
}
