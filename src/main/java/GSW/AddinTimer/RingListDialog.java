/*
 * Queries MediaStore for external audio marked as music and shows the display names in a list
 * dialog. The path of the tapped entry goes to RingListListener.ringSelected. When nothing is
 * found, it shows a toast instead of a dialog.
 */
package GSW.AddinTimer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Lists the phone's music; the tapped entry's path goes to the listener.
 */
public class RingListDialog {
	private Context context;
	private RingListListener listener;

	public RingListDialog(Context context, RingListListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void show() {
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME },
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
		// The arrays are sized from the cursor's count. A null cursor gives empty arrays and leads
		// to the no-music toast.
		final String[] paths = new String[cursor == null ? 0 : cursor.getCount()];
		String[] names = new String[paths.length];
		// Column 0 is DATA, the file path, and column 1 is DISPLAY_NAME, in the order of the
		// projection.
		for (int i = 0; cursor != null && cursor.moveToNext(); i++) {
			paths[i] = cursor.getString(0);
			names[i] = cursor.getString(1);
		}
		if (cursor != null)
			cursor.close();
		if (paths.length == 0) {
			Helper.toastMessage(context, R.string.prop_alarm_nomusic);
			return;
		}
		new AlertDialog.Builder(context).setTitle(R.string.prop_alarm_selectmusic)
			.setItems(names, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The tapped position indexes paths, which was filled in the same order as
					// names.
					listener.ringSelected(paths[which]);
				}
			}).show();
	}
}
