/*
 * Click handler for the wallpaper editor's path field that opens a picker based on the current
 * mode, so changing the mode first changes which picker opens.
 */
package GSW.AddinTimer;

import android.view.View;

/**
 * Opens the system image picker in mode 0 (one picture) and the folder picker in the other modes.
 */
public class WallpaperPathListener implements View.OnClickListener {
	private WallpaperPropAct act;

	public WallpaperPathListener(WallpaperPropAct act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		if (act.settings.mode == 0)
			WallpaperPropAct.chooseImage(act);
		else
			WallpaperPropAct.chooseFolder(act);
	}
}
