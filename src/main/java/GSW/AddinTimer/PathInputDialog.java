package GSW.AddinTimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Asks for a ring path in an edit box; OK hands the text to the listener.
 */
public class PathInputDialog {
	/**
	 * Built once in the constructor; show displays it.
	 */
	private AlertDialog.Builder builder;

	/**
	 * The edit box starts with the current path. The text is passed on only when OK is pressed,
	 * and cancel just closes the dialog.
	 */
	public PathInputDialog(Context context, String path, final PathInputListener listener) {
		final EditText edit = new EditText(context);
		edit.setText(path);
		builder = new AlertDialog.Builder(context).setTitle(R.string.prop_alarm_ring_path).setView(edit)
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					listener.pathEntered(edit.getText().toString());
				}
			}).setNegativeButton(R.string.dialog_cancel, null);
	}

	public void show() {
		builder.show();
	}
}
