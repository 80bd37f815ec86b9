/*
 * Uses the main looper, so FolderScanner's thread can send it messages. Message 1 replaces the
 * whole item list, redraws it, and drops the wait dialog reference.
 */
package GSW.AddinTimer;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Message 0 shows the wait dialog while FolderScanner lists a folder; message 1 shows its list
 * and the folder's path as the title.
 */
public class FileListHandler extends Handler {
	private FileListActivity act;

	public FileListHandler(FileListActivity act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (msg.what == 0) {
				// The dialog is indeterminate and not cancelable, so the back key cannot close it
				// while the scan runs.
				act.progressDialog = ProgressDialog.show(act, act.getString(R.string.folderList_waiting_title),
						act.getString(R.string.folderList_waiting_demo), true, false);
			} else if (msg.what == 1) {
				act.items.clear();
				act.items.addAll((ArrayList) msg.obj);
				act.adapter.notifyDataSetChanged();
				act.setTitle(act.currentPath);
				if (act.progressDialog != null)
					act.progressDialog.dismiss();
				// Cleared so that the null check skips dismiss until the next message 0 shows a
				// new dialog.
				act.progressDialog = null;
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}
}
