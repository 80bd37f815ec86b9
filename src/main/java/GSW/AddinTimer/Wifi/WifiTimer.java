/*
 * Timer that turns Wi-Fi on or off when it fires, storing its state after the base timer fields.
 */
package GSW.AddinTimer.Wifi;

import GSW.AddinTimer.BaseTimer;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.R;

import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiTimer extends BaseTimer {
	public int state; //0 off; 1 on
	
	/**
	 * New timers default to turning Wi-Fi on, with the matching title; the inherited context must
	 * already be set here.
	 */
	public WifiTimer() {
		state = 1;
		title = context.getResources().getString(R.string.prop_wifi_on);
	}
	
	@Override
	public int getImageResID() {
		return enable == 1 ? R.drawable.wifi : R.drawable.wifi1;
	}
	
	@Override
	public int getImageFlagResID() {
		// Only the off state gets a flag overlay, and -1 means none; the "1" drawables are used
		// when enable is not 1.
		return enable == 1 ? (state == 1 ? -1 : R.drawable.no) : (state == 1 ? -1 : R.drawable.no1);
	}
	
	@Override
	public void Action(StringBuilder log) {
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);;
		if (mWifiManager != null) {
			appendLogLine(context, log, state == 0 ? "close wifi" : "open wifi", 1, true, true);
			mWifiManager.setWifiEnabled(state==0 ? false : true);
		}
		// The three-second pause runs even when no WifiManager is available.
		Helper.sleep(3000);
	}
	
	@Override
	public void fromTimerString(String constructString) {
		String[] ss = fromBaseTimerString(constructString);
		// The first field after the base ones is the state, matching the "|%d" that toTimerString
		// appends.
		state = Integer.parseInt(ss[0]);
	}
	
	@Override
	public String toTimerString() {
		return String.format("%s|%d", super.toBaseTimerString(), state);
	}
}
