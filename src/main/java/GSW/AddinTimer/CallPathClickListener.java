/*
 * One class serves both sound pickers. which 0 reads the call-ring mode, any other value reads the
 * notification mode, and the same which is passed on to the picker.
 */
package GSW.AddinTimer;

import android.view.View;

/**
 * Opens the picker that fits the scene's call-ring type: 1 a ringtone, 2 an audio file, 3 a
 * folder, 4 a typed path. NotiPathClickListener does the same for the notification sound.
 */
public class CallPathClickListener implements View.OnClickListener {
	private ScenePropAct act;
	private int which;

	public CallPathClickListener(ScenePropAct act) {
		this(act, 0);
	}

	CallPathClickListener(ScenePropAct act, int which) {
		this.act = act;
		this.which = which;
	}

	@Override
	public void onClick(View v) {
		int type = which == 0 ? act.sceneConfig.ringMode : act.sceneConfig.notiMode;
		// Mode 0 or any other value opens nothing.
		if (type == 1)
			ScenePropAct.pickSystemRingtone(act, which);
		else if (type == 2)
			ScenePropAct.pickAudioFile(act, which);
		else if (type == 3)
			ScenePropAct.pickFolder(act, which);
		else if (type == 4)
			ScenePropAct.inputPath(act, which);
	}
}
