/*
 * Reads phone numbers from the contacts provider and sends them to a handler in batches, so the
 * picker can fill its list while reading continues.
 */
package GSW.AddinTimer.SMS;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import GSW.AddinTimer.TheApp;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Reads the phone's contacts for the contact picker.
 */
public class ContactWrapper {
	/**
	 * Largest number of contacts sent in one message.
	 */
	private static final int BATCH = 50;

	/**
	 * Hands every phone number of the contacts to the handler in batches (message 100, obj an
	 * ArrayList of Contact), leaving out numbers that the list already holds or that came before.
	 * The handler adds the batches to that list on its own thread, so it is read here only once,
	 * before the first batch goes out.
	 */
	public static void getAllContacts(Handler handler, ArrayList<Contact> contacts) {
		// The rows come sorted by display name, so the batches arrive in name order.
		Cursor cur = TheApp.getApp().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER },
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		// When the query returns no cursor, nothing is sent.
		if (cur == null)
			return;
		HashSet<String> phones = new HashSet<String>();
		for (Contact c : contacts)
			phones.add(c.phone);
		ArrayList<Contact> batch = new ArrayList<Contact>();
		while (cur.moveToNext()) {
			Contact c = new Contact(cur.getString(0), cur.getString(1));
			// add returns false for a number already seen, so each number is sent at most once.
			// Rows without a number are skipped.
			if (c.phone == null || !phones.add(c.phone))
				continue;
			batch.add(c);
			if (batch.size() == BATCH) {
				handler.sendMessage(Message.obtain(handler, 100, batch));
				// A new list is started because the one just sent now belongs to the handler.
				batch = new ArrayList<Contact>();
			}
		}
		cur.close();
		// Sends the remainder. For example, 120 new numbers go out as 50, 50 and 20.
		if (!batch.isEmpty())
			handler.sendMessage(Message.obtain(handler, 100, batch));
	}
}
