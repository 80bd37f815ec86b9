/*
 * Click handler for the file list's up button: it trims the last path segment from act.currentPath
 * and reloads the folder.
 */
package GSW.AddinTimer;

import android.os.Environment;
import android.view.View;

/**
 * Goes up to the parent folder, no higher than the storage root.
 */
public class UpPanelClick implements View.OnClickListener {
	private FileListActivity act;

	public UpPanelClick(FileListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		// Does nothing while a scan is running, or when the current folder is already the external
		// storage root, which is the highest folder the browser allows.
		if (!act.scanning && !act.currentPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			// For example, .../Pictures/Trip becomes .../Pictures.
			act.currentPath = act.currentPath.substring(0, act.currentPath.lastIndexOf("/"));
			act.loadFolder(null);
		}
	}
}
