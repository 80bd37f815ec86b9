/*
 * Implements WidgetChoiceListener for the list widget's tap action: the labels come from
 * act.clickStyleNames, and the picked index goes straight into config.clickMode.
 */
package GSW.AddinTimer;

/**
 * Picks whether a tap on a timer of the list widget opens its panel or the main screen.
 */
public class WidgetConfig0ClickStyleListener extends WidgetChoiceListener {
	private WidgetConfigActivity0 act;

	public WidgetConfig0ClickStyleListener(WidgetConfigActivity0 act) {
		this.act = act;
	}

	String[] names() {
		return act.clickStyleNames;
	}

	int value() {
		return act.config.clickMode;
	}

	/**
	 * which is the label's index, so the order of the labels decides the clickMode values, with 0
	 * opening the timer's panel.
	 */
	void chosen(int which) {
		act.config.clickMode = which;
	}
}
