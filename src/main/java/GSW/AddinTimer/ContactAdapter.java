/*
 * A list adapter over ContactListActivity's two lists. shown() picks the source on every call, so
 * count, items and rows always agree with the current search text. Each row is inflated anew on
 * every call.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.SMS.Contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the contact picker: the search's matches while search text is typed, else all contacts.
 */
public class ContactAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ContactListActivity act;

	public ContactAdapter(Context context, ContactListActivity act) {
		this.inflater = LayoutInflater.from(context);
		this.act = act;
	}

	/**
	 * Search text of only whitespace counts as empty, so "  " shows all contacts.
	 */
	private ArrayList shown() {
		return act.searchText.getText().toString().trim().length() == 0 ? act.allContacts : act.filteredContacts;
	}

	@Override
	public int getCount() {
		return shown().size();
	}

	@Override
	public Object getItem(int position) {
		return shown().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the search changes the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.contact_list_item, null);
		Contact con = (Contact) getItem(position);
		// Single-choice mode shows radio marks and other modes show check boxes, each on or off by
		// isSelected.
		int image = act.isRadio ? (con.isSelected ? R.drawable.btn_radio_on : R.drawable.btn_radio_off)
				: (con.isSelected ? R.drawable.btn_check_on : R.drawable.btn_check_off);
		((ImageView) view.findViewById(R.id.contact_list_item_image)).setImageResource(image);
		((TextView) view.findViewById(R.id.contact_list_item_name)).setText(con.name);
		((TextView) view.findViewById(R.id.contact_list_item_phone)).setText(con.phone);
		return view;
	}
}
