/*
 * Writes three integers after the base string and reads them back by position: "...|1|0|1" sets
 * state 1, type 0 and disableMms 1.
 */
package GSW.AddinTimer;

/**
 * A mobile-data timer: DataConnPropAct edits it, and no TimerDef registers the kind, so nothing
 * schedules or runs it. It holds its state, which the panel widget (AtWidgetProvider3) shows, and
 * the connection type and disable-MMS flag that its editor sets.
 */
public class DataConnConfig extends BaseTimer {
	public int state = 1; // 0 off, 1 on
	public int type = 0;
	public int disableMms = 0;

	/**
	 * The title is the "on" string, matching the default state 1.
	 */
	public DataConnConfig() {
		title = context.getResources().getString(R.string.prop_dataconn_on);
	}

	@Override
	public int getImageResID() {
		return enable == 1 ? R.drawable.settings : R.drawable.no1;
	}

	@Override
	public int getImageFlagResID() {
		// Returns -1 in every state, unlike BluetoothTimer, where off gets a badge.
		return -1;
	}

	@Override
	public void Action(StringBuilder log) {
	}

	@Override
	public void fromTimerString(String strTimer) {
		String[] vals = fromBaseTimerString(strTimer);
		state = Integer.parseInt(vals[0]);
		type = Integer.parseInt(vals[1]);
		disableMms = Integer.parseInt(vals[2]);
	}

	@Override
	public String toTimerString() {
		return String.format("%s|%d|%d|%d", toBaseTimerString(), state, type, disableMms);
	}
}
