/*
 * Watches the answer field of the sum dialog. Each edit compares the whole text with the expected
 * answer, and only an exact match acts.
 */
package GSW.AddinTimer;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Closes the root AlarmActivity's sum once the typed text is the answer, then goes on finishing
 * the alarm.
 */
public class AnswerTextWatcher implements TextWatcher
{
	private AlarmActivity act;
	private String answer;
	private Dialog dlg;

	public AnswerTextWatcher(AlarmActivity act, String answer, Dialog dlg)
	{
		this.act = act;
		this.answer = answer;
		this.dlg = dlg;
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		if (s.toString().equals(answer)) {
			// The activity records the sum as solved before requestDismiss runs.
			act.arithShown = true;
			dlg.dismiss();
			act.requestDismiss();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
