/*
 * Backs one icon slot's timer choice and turns the picked list index into a timer id in the
 * config.
 */
package GSW.AddinTimer;

/**
 * Picks the timer of one icon slot of the panel widget, or none.
 */
public class WidgetNoTaskListener extends WidgetChoiceListener {
	private static final int[] SLOTS = { R.id.widgetconfig_id1, R.id.widgetconfig_id2, R.id.widgetconfig_id3,
			R.id.widgetconfig_id4, R.id.widgetconfig_id5, R.id.widgetconfig_id6 };
	private WidgetConfigActivity act;
	private int slot;
	private int value = 0;

	/**
	 * Finds the slot by scanning SLOTS, so panelId must be one of them or the scan runs past the
	 * end of the array.
	 */
	public WidgetNoTaskListener(WidgetConfigActivity act, int panelId) {
		this.act = act;
		while (SLOTS[slot] != panelId)
			slot++;
	}

	/**
	 * "No task", then the titles of all timers.
	 */
	String[] names() {
		String[] names = new String[TheApp.getApp().timers.size() + 1];
		names[0] = act.getString(R.string.widgetconfig_notask);
		for (int i = 1; i < names.length; i++)
			names[i] = TheApp.getApp().timers.get(i - 1).title;
		return names;
	}

	int value() {
		// value starts at 0, the no-task entry, and changes only through chosen.
		return value;
	}

	void chosen(int which) {
		value = which;
		// Index 0 is the no-task entry and is stored as -1; index k picks the timer at k - 1, so 3
		// picks timers.get(2).
		act.config.setTimerId(slot, which == 0 ? -1 : TheApp.getApp().timers.get(which - 1).id);
	}
}
