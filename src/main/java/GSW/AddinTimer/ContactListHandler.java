/*
 * Uses the main looper, so list updates sent from ContactLoader's thread reach the views on the UI
 * thread.
 */
package GSW.AddinTimer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Adds the contacts that ContactLoader sends (message 100) to the list, filtered by the search.
 */
public class ContactListHandler extends Handler {
	private ContactListActivity act;

	public ContactListHandler(ContactListActivity act) {
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (msg.what == 100) {
				// A null obj is the loader's final message: nothing is added, but the view is
				// still refreshed and the progress dialog closed.
				if (msg.obj != null) {
					act.allContacts.addAll((ArrayList) msg.obj);
					ContactListActivity.filterContacts(act);
				}
				act.refreshView();
				act.adapter.notifyDataSetChanged();
				if (act.progressDialog != null)
					act.progressDialog.dismiss();
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}
}
