/*
 * On a tap, opens the folder picker of the picture timer's editor through TakePicPropAct.pickPath.
 */
package GSW.AddinTimer;

import android.view.View;

/**
 * Opens the folder picker for the picture folder.
 */
public class PathPickClickListener implements View.OnClickListener {
	private TakePicPropAct act;

	public PathPickClickListener(TakePicPropAct act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		TakePicPropAct.pickPath(act);
	}
}
