/*
 * Backs the icon-count choice, whose labels are the counts written as text.
 */
package GSW.AddinTimer;

/**
 * Picks how many icons the panel widget shows, and shows that many task slots.
 */
public class WidgetConfigNumberListener extends WidgetChoiceListener {
	private WidgetConfigActivity act;

	public WidgetConfigNumberListener(WidgetConfigActivity act) {
		this.act = act;
	}

	String[] names() {
		return act.panelNames;
	}

	/**
	 * Finds the label equal to iconCount, so a count of 4 matches the label "4"; a count that is
	 * not in panelNames gives -1.
	 */
	int value() {
		return java.util.Arrays.asList(act.panelNames).indexOf(String.valueOf(act.config.iconCount));
	}

	/**
	 * Parses the picked label back into the count, so every entry of panelNames must be a plain
	 * integer.
	 */
	void chosen(int which) {
		act.config.iconCount = Integer.parseInt(act.panelNames[which]);
		act.showPanels(act.config.iconCount);
	}
}
