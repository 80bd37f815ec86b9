/*
 * Text watcher for the contact search field: on every change it filters the contact list again and
 * redraws it.
 */
package GSW.AddinTimer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the contact list as the search text changes.
 */
public class SearchTextWatcher implements TextWatcher {
	private ContactListActivity act;

	public SearchTextWatcher(ContactListActivity act) {
		this.act = act;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The filter runs before the notification, so the adapter redraws the filtered list.
		ContactListActivity.filterContacts(act);
		act.adapter.notifyDataSetChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
