/*
 * Recounts on every edit. The SmsManager is fetched once and kept on the SMSPropAct for later
 * edits.
 */
package GSW.AddinTimer;

import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the message's part count and length, "parts(chars)", under the SMS text.
 */
public class ContentTextWatcher implements TextWatcher {
	private SMSPropAct act;

	public ContentTextWatcher(SMSPropAct act) {
		this.act = act;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (act.smsManager == null)
			act.smsManager = SmsManager.getDefault();
		if (s.length() == 0)
			act.traceView.setText("");
		else
			act.traceView.setText(String.format("%d(%d)", act.smsManager.divideMessage(s.toString()).size(), s.length()));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
