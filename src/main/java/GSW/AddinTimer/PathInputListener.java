/*
 * Takes the path typed into PathInputDialog and writes it to the editor it was made for. The
 * constructor used decides the target: the hour ring editor, or a scene editor's call or
 * notification sound.
 */
package GSW.AddinTimer;

/**
 * Puts a typed ring path into the hour-ring timer, or into the scene's call (which 0) or
 * notification (which 1) sound, and shows it.
 */
public class PathInputListener {
	private HourRingPropAct hourAct;
	private ScenePropAct sceneAct;
	/**
	 * Only read when the listener was built for a scene. 0 selects the call sound and any other
	 * value the notification sound.
	 */
	private int which;

	public PathInputListener(HourRingPropAct act) {
		hourAct = act;
	}

	public PathInputListener(ScenePropAct act, int which) {
		sceneAct = act;
		this.which = which;
	}

	void pathEntered(String path) {
		// A non-null hourAct means the hour ring constructor was used, and which is then ignored.
		// Unlike RingListListener, the full typed path is shown, not just the file name.
		if (hourAct != null) {
			hourAct.config.ringPath = path;
			hourAct.ringPathText.setText(path);
		} else if (which == 0) {
			sceneAct.sceneConfig.ringPath = path;
			sceneAct.callPathField.setText(path);
		} else {
			sceneAct.sceneConfig.notiPath = path;
			sceneAct.notiPathField.setText(path);
		}
	}
}
