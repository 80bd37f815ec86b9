/*
 * loading becomes false before the last message is sent, so the flag is already clear by the time
 * that message is handled.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.SMS.ContactWrapper;

/**
 * Reads the phone's contacts off the UI thread; they reach the list through the screen's handler
 * (message 100), and a last message 100 without contacts ends the loading.
 */
public class ContactLoader implements Runnable {
	private ContactListActivity act;

	public ContactLoader(ContactListActivity act) {
		this.act = act;
	}

	@Override
	public void run() {
		ContactWrapper.getAllContacts(act.handler, act.allContacts);
		act.loading = false;
		act.handler.sendEmptyMessage(100);
	}
}
