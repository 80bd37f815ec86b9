/*
 * Empties the text of the contact list's search field when tapped.
 */
package GSW.AddinTimer;

import android.view.View;

/**
 * Clears the contact search, which shows all contacts again.
 */
public class SearchClearClick implements View.OnClickListener {
	private ContactListActivity act;

	public SearchClearClick(ContactListActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		// Setting empty text counts as a change for the field's text watchers.
		act.searchText.setText("");
	}
}
