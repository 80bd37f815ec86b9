/*
 * Stores one widget's settings as fourteen comma-separated numbers: type, style, icon count, text,
 * confirm, display, click, page and six timer ids. The constructor parses exactly what toString
 * writes, so the field order must stay the same in both.
 */
package GSW.AddinTimer;

/**
 * The choices of one placed widget of the providers GSW.AddinTimer.AtWidgetProvider and
 * AtWidgetProvider1/2/3, saved by TheApp as one comma-separated line per widget id.
 */
public class WidgetConfig {
	public int widgetId;
	public int widgetType;
	public int layoutStyle;		// background: widget00/01/02, widget30/31/32
	public int iconCount = 1;	// panel widgets: icons shown
	public int showText = 1;	// panel widgets: 0 hides the timer names
	public int confirmMode;		// panel widgets: 1 asks before running
	public int displayMode;		// list widget: 0 next run time, else the time left
	public int clickMode;		// list widget: 0 opens the timer's panel, else the main screen
	public int page;			// list widget: shows timers page * 3 + 1 to page * 3 + 3
	/**
	 * The timers shown in icon slots 0..5; each stays -1 until setTimerId or a saved line sets it.
	 */
	public long timerId0 = -1, timerId1 = -1, timerId2 = -1, timerId3 = -1, timerId4 = -1, timerId5 = -1;

	/**
	 * Reads a line that toString wrote; null gives the defaults.
	 */
	public WidgetConfig(String str) {
		// A widget with no saved line keeps the defaults above: iconCount and showText are 1, the
		// timer ids are -1, and the other numbers are 0.
		if (str == null)
			return;
		// A line with fewer than 14 parts throws ArrayIndexOutOfBoundsException, and a part that
		// is not a number throws NumberFormatException.
		String[] s = str.split(",");
		widgetType = Integer.parseInt(s[0]);
		layoutStyle = Integer.parseInt(s[1]);
		iconCount = Integer.parseInt(s[2]);
		showText = Integer.parseInt(s[3]);
		confirmMode = Integer.parseInt(s[4]);
		displayMode = Integer.parseInt(s[5]);
		clickMode = Integer.parseInt(s[6]);
		page = Integer.parseInt(s[7]);
		timerId0 = Long.parseLong(s[8]);
		timerId1 = Long.parseLong(s[9]);
		timerId2 = Long.parseLong(s[10]);
		timerId3 = Long.parseLong(s[11]);
		timerId4 = Long.parseLong(s[12]);
		timerId5 = Long.parseLong(s[13]);
	}

	/**
	 * Sets the timer of icon slot 0..5.
	 */
	public void setTimerId(int slot, long id) {
		switch (slot) {
		case 0: timerId0 = id; break;
		case 1: timerId1 = id; break;
		case 2: timerId2 = id; break;
		case 3: timerId3 = id; break;
		case 4: timerId4 = id; break;
		// Any slot outside 0..4, such as 6 or -1, sets timerId5.
		default: timerId5 = id; break;
		}
	}

	@Override
	public String toString() {
		// For example, a new config with widgetType 2 prints 2,0,1,1,0,0,0,0,-1,-1,-1,-1,-1,-1.
		return String.format("%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d", widgetType, layoutStyle, iconCount, showText,
				confirmMode, displayMode, clickMode, page, timerId0, timerId1, timerId2, timerId3, timerId4, timerId5);
	}
}
