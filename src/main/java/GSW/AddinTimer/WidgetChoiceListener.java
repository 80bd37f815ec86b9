/*
 * Base class for config-screen fields that open a single-choice dialog. Subclasses supply the
 * labels, the current index and where to store a pick; the base class shows the dialog with
 * value() selected, and on a pick it calls chosen, writes the label into the clicked EditText and
 * closes the dialog. Cancel changes nothing.
 */
package GSW.AddinTimer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

/**
 * A widget setting picked from a list: the clicked box shows the pick, chosen() stores it.
 */
public abstract class WidgetChoiceListener implements View.OnClickListener {
	abstract String[] names();

	abstract int value();

	abstract void chosen(int which);

	@Override
	public void onClick(final View v) {
		new AlertDialog.Builder(v.getContext()).setSingleChoiceItems(names(), value(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				chosen(which);
				((EditText) v).setText(names()[which]);
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.dialog_cancel, null).show();
	}
}
