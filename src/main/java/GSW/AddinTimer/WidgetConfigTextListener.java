/*
 * Backs the show-text choice: the labels come from act.textNames, and the current and picked index
 * are kept in config.showText.
 */
package GSW.AddinTimer;

/**
 * Picks whether the panel widget shows the timer names.
 */
public class WidgetConfigTextListener extends WidgetChoiceListener {
	private WidgetConfigActivity act;

	public WidgetConfigTextListener(WidgetConfigActivity act) {
		this.act = act;
	}

	String[] names() {
		return act.textNames;
	}

	int value() {
		return act.config.showText;
	}

	void chosen(int which) {
		act.config.showText = which;
	}
}
