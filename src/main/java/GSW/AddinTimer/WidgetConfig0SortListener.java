/*
 * Backs the list widget's sort choice: the labels come from act.sortNames, and the current and
 * picked index are kept in config.page.
 */
package GSW.AddinTimer;

/**
 * Picks which three of the coming timers the list widget shows.
 */
public class WidgetConfig0SortListener extends WidgetChoiceListener {
	private WidgetConfigActivity0 act;

	public WidgetConfig0SortListener(WidgetConfigActivity0 act) {
		this.act = act;
	}

	String[] names() {
		return act.sortNames;
	}

	int value() {
		return act.config.page;
	}

	void chosen(int which) {
		act.config.page = which;
	}
}
