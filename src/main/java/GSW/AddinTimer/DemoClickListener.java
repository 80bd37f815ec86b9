/*
 * One object is both the field's click listener and the dialog's OK listener. The EditText made on
 * each click is kept in edit so the OK handler can read it.
 */
package GSW.AddinTimer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * Edits the note that the QuickAlarmActivity's alarm shows; a note with "|" is refused.
 */
public class DemoClickListener implements View.OnClickListener, DialogInterface.OnClickListener
{
	private QuickAlarmActivity act;
	private EditText edit;

	public DemoClickListener(QuickAlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onClick(View v)
	{
		edit = new EditText(act);
		edit.setText(act.demoField.getText());
		new AlertDialog.Builder(act).setTitle(R.string.prop_alarm_demo).setView(edit)
				.setPositiveButton(R.string.dialog_ok, this).setNegativeButton(R.string.dialog_cancel, null).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String text = edit.getText().toString();
		// Timer strings are split on "|", so a note containing it would shift every later field;
		// the old note stays, and a toast explains.
		if (text.contains("|"))
			Helper.toastMessage(act, R.string.prop_alarm_demo_error);
		else
			act.demoField.setText(text);
	}
}
