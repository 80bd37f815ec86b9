/*
 * On a tap, opens the folder picker of the recording timer's editor through
 * AudioRecPropAct.openFolderPicker.
 */
package GSW.AddinTimer;

import android.view.View;

/**
 * Opens the folder picker for the recording folder.
 */
public class PathPickerListener implements View.OnClickListener {
	private AudioRecPropAct act;

	public PathPickerListener(AudioRecPropAct act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		AudioRecPropAct.openFolderPicker(act);
	}
}
