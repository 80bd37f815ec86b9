package GSW.AddinTimer;

/**
 * Another version's mobile-data timer: DataConnPropAct edits it, and no TimerDef registers the
 * kind (see PLAN). Here only its state, which the panel widget (AtWidgetProvider3) shows.
 */
public class DataConnConfig extends BaseTimer {
	public int state = 1; // 0 off, 1 on

	@Override
	public int getImageResID() {
		return enable == 1 ? R.drawable.settings : R.drawable.no1;
	}

	@Override
	public int getImageFlagResID() {
		return -1;
	}

	@Override
	public void Action(StringBuilder log) {
	}

	@Override
	public void fromTimerString(String strTimer) {
		state = Integer.parseInt(fromBaseTimerString(strTimer)[0]);
	}

	@Override
	public String toTimerString() {
		return String.format("%s|%d", toBaseTimerString(), state);
	}
}
