/*
 * Receives the path picked in RingListDialog and stores it in the hour ring editor's config.
 */
package GSW.AddinTimer;

/**
 * Puts the music picked from RingListDialog into the hour-ring timer and shows its file name.
 */
public class RingListListener {
	private HourRingPropAct act;

	public RingListListener(HourRingPropAct act) {
		this.act = act;
	}

	void ringSelected(String path) {
		act.config.ringPath = path;
		// The full path is stored, while the field shows only the file name.
		act.ringPathText.setText(HourRingPropAct.fileName(path));
	}
}
