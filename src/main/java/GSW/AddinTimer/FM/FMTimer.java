/*
 * Stores an airplane-mode timer: state 0 leaves airplane mode and state 1 enters it, and
 * isCloseWifi picks whether Wi-Fi goes down with the other radios. Action writes the system
 * airplane settings, broadcasts the change and then blocks 1.5 s. toTimerString and
 * fromTimerString carry the two fields after the base timer's fields, and the image methods choose
 * icons from enable and state.
 */
package GSW.AddinTimer.FM;

import GSW.AddinTimer.BaseTimer;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.R;

import android.content.Intent;
import android.provider.Settings;

public class FMTimer extends BaseTimer {

	// 状态 {0:关闭飞行模式; 1:开启飞行模式}--no/no1
	public int state;
	public int isCloseWifi;

	public FMTimer() {

		super();
		this.state = 1;
		this.isCloseWifi = 1;
		// The default title matches the default state 1, which FMPropAct relies on when it swaps
		// default titles.
		title = context.getResources().getString(R.string.prop_fm_on);
	}

	@Override
	public void Action(StringBuilder stateInfo) {

		if (state == 0) { // 直接关闭飞行模式
			Settings.System.putInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0);
		} else { // 开启飞行模式
			if(isCloseWifi == 0) {// 开启飞行模式,不关闭wifi
				appendLogLine(context, stateInfo, "enter air mode", 1,  true, true);
				StringBuilder sb = new StringBuilder();
				sb.append(Settings.System.RADIO_CELL);
				sb.append(",");
				sb.append(Settings.System.RADIO_BLUETOOTH);

				// AIRPLANE_MODE_RADIOS lists the radios shut off in airplane mode; with only the
				// cell radio listed, Wi-Fi is left running.
				Settings.System.putString(context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_RADIOS,Settings.System.RADIO_CELL);

				Settings.System.putInt(context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 1);

			} else {// 开启飞行模式,同时关闭wifi
				appendLogLine(context, stateInfo, "enter air mode", 1,  true, true);
				StringBuilder sb = new StringBuilder();
				sb.append(Settings.System.RADIO_CELL);
				sb.append(",");
				sb.append(Settings.System.RADIO_BLUETOOTH);
				sb.append(",");
				sb.append(Settings.System.RADIO_WIFI);

				// Listing cell, Bluetooth and Wi-Fi, for example "cell,bluetooth,wifi", shuts all
				// three off once the mode is on.
				Settings.System.putString(context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_RADIOS,
						sb.toString());

				Settings.System.putInt(context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 1);
			}

		}

		// The broadcast tells listeners the mode changed; the extra is true for entering airplane
		// mode and false for leaving it.
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", state != 0);
		context.sendBroadcast(intent);

		Helper.sleep(1500);
	}

	@Override
	public int getImageResID() {
		return enable == 1 ? R.drawable.fm : R.drawable.fm1;
	}

	@Override
	public int getImageFlagResID() {
		// A state of 0 gets no flag image (-1); enable only picks which variant of the flag is
		// drawn.
		return enable == 1 ? (state == 1 ? R.drawable.no
				: -1) : (state == 1 ? R.drawable.no1 : -1);
	}

	@Override
	public void fromTimerString(String constructString) {
		String[] vals = fromBaseTimerString(constructString);
		int i = 0;
		// Fields are read in the order toTimerString writes them, right after the base fields, so
		// the two methods must change together.
		this.state = Integer.parseInt(vals[i++]);
		this.isCloseWifi = Integer.parseInt(vals[i++]);
	}

	@Override
	public String toTimerString() {
		// For example state 1 with Wi-Fi kept gives the base string followed by "|1|0".
		return String.format("%s|%d|%d", toBaseTimerString(), state,isCloseWifi);
	}
}
