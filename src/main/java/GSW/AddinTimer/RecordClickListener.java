/*
 * Works as a toggle on the quick alarm screen. The first tap creates a timestamped .3gp file and
 * starts a TaskHolder recording into it. A tap while busy stops the recording and shows the file's
 * last segment.
 */
package GSW.AddinTimer;

import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * Starts recording the QuickAlarmActivity's voice note, which its alarm then rings, into
 * .addintimer on the storage; a second tap stops it and shows the file's name.
 */
public class RecordClickListener implements View.OnClickListener
{
	private QuickAlarmActivity act;

	public RecordClickListener(QuickAlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onClick(View v)
	{
		if (act.busy) {
			TaskHolder.stop(act);
			// pendingName is kept, so OkClickListener can use the recording as the alarm's ring.
			act.recordField.setText(QuickAlarmActivity.lastSegment(act.pendingName));
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), ".addintimer");
		dir.mkdirs();
		DateTime dt = DateTime.Now();
		// The name comes from the current time. For example, 5 March 2024 09:07:02 gives
		// 20240305_090702.3gp.
		act.pendingName = new File(dir, String.format("%d%02d%02d_%02d%02d%02d.3gp", dt.year, dt.month, dt.day,
				dt.hour, dt.min, dt.sec)).getPath();
		// Resets the counter that goes with the recording, which starts at 0 as the text below
		// shows.
		act.count = 0;
		try {
			act.taskHolder = new TaskHolder(act, act.pendingName);
			act.busy = true;
			act.recordField.setText(act.getResources().getString(R.string.quickalarm_recording, 0));
		} catch (Exception e) {
			Logger.e(e);
			// On failure, busy stays false and no voice note is left for the alarm to use.
			act.pendingName = null;
		}
	}
}
