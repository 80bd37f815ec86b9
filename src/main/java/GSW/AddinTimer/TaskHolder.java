/*
 * Records microphone audio into a 3GP/AMR file for the QuickAlarmActivity and counts the seconds
 * recorded. The constructor starts the recorder and a one-second java.util.Timer; the timer's
 * background task increments act.count and posts this Runnable to the UI thread to show the count.
 * stop expects act.taskHolder to hold this object and act.busy to be true while recording; it
 * cancels the timer and releases the recorder only once.
 */
package GSW.AddinTimer;

import android.media.MediaRecorder;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The QuickAlarmActivity's voice note while it records: the recorder writing the 3GP file, and
 * a timer that counts the seconds (count) and shows them in the record field.
 */
public class TaskHolder implements Runnable
{
	private QuickAlarmActivity act;
	private MediaRecorder recorder = new MediaRecorder();
	private Timer timer = new Timer();

	public TaskHolder(QuickAlarmActivity act, String file) throws IOException
	{
		this.act = act;
		// MediaRecorder needs the source, format, encoder and output file set in this order before
		// prepare and start; an IOException from prepare reaches the caller.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file);
		recorder.prepare();
		recorder.start();
		// The first tick comes after 1 s and then one every second, so count goes up once per
		// recorded second.
		timer.schedule(new TimerTask() {
			@Override
			public void run()
			{
				TaskHolder.this.act.count++;
				TaskHolder.this.act.runOnUiThread(TaskHolder.this);
			}
		}, 1000, 1000);
	}

	@Override
	public void run()
	{
		// a tick posted just before stop() must not cover the file's name
		if (act.busy)
			act.recordField.setText(act.getResources().getString(R.string.quickalarm_recording, act.count));
	}

	/**
	 * Stops the recording, if one runs.
	 */
	public static void stop(QuickAlarmActivity act)
	{
		if (!act.busy)
			return;
		// Cleared first so a second call returns at once and any tick already queued no longer
		// writes the count.
		act.busy = false;
		act.taskHolder.timer.cancel();
		MediaRecorder recorder = act.taskHolder.recorder;
		recorder.stop();
		recorder.release();
	}
}
