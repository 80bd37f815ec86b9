/*
 * Sends the tap to the HourRingPropAct picker that matches the current ringType. Any value above 3
 * falls to the music file picker.
 */
package GSW.AddinTimer;

import android.view.View;

/**
 * Opens the picker that fits the hour ring's source: 0 a ringtone, 1 the music list, 2 a typed
 * path, 3 a folder, 4 and 5 an audio file.
 */
public class RingPathClick implements View.OnClickListener {
	private HourRingPropAct act;

	public RingPathClick(HourRingPropAct act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		int source = act.config.ringType;
		if (source == 0)
			HourRingPropAct.pickSystemRingtone(act);
		else if (source == 1)
			HourRingPropAct.selectRingFromList(act);
		else if (source == 2)
			HourRingPropAct.inputRingPath(act);
		else if (source == 3)
			HourRingPropAct.pickFolder(act);
		else
			HourRingPropAct.pickMusicFile(act);
	}
}
