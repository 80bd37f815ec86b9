/*
 * An item-click handler that changes isSelected on the shared Contact objects and tells the
 * adapter to redraw.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.SMS.Contact;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a contact toggles it, or in radio mode makes it the only one selected.
 */
public class ContactItemClick implements AdapterView.OnItemClickListener {
	private ContactListActivity act;

	public ContactItemClick(ContactListActivity act) {
		this.act = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Contact con = (Contact) act.adapter.getItem(position);
		// Radio mode clears every contact, including those hidden by the search, then sets the
		// tapped one; otherwise only the tapped one flips.
		if (act.isRadio)
			for (Contact c : (Iterable<Contact>) act.allContacts)
				c.isSelected = false;
		con.isSelected = act.isRadio || !con.isSelected;
		act.adapter.notifyDataSetChanged();
	}
}
