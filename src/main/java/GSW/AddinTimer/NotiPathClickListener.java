/*
 * Binds CallPathClickListener to a scene editor with 1, the value that selects the notification
 * sound.
 */
package GSW.AddinTimer;

/**
 * CallPathClickListener for the scene's notification sound.
 */
public class NotiPathClickListener extends CallPathClickListener {
	public NotiPathClickListener(ScenePropAct act) {
		super(act, 1);
	}
}
