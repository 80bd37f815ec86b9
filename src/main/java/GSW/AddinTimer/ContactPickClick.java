/*
 * Starts the ContactListActivity of the SMS package for a result, from any activity passed in; the
 * reply arrives only if that activity overrides onActivityResult.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.SMS.ContactListActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens the contact picker; the "selected" contacts come back to the activity's onActivityResult
 * under request code 100.
 */
public class ContactPickClick implements View.OnClickListener {
	private Activity act;

	public ContactPickClick(Activity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.startActivityForResult(new Intent(act, ContactListActivity.class), 100);
	}
}
