/*
 * A timer action that creates the folder, names the file from the current time, records for the
 * set seconds, then stops and releases the recorder. The three static tables share one index,
 * outFormat, which picks the container, encoder and extension together.
 */
package GSW.AddinTimer;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records seconds of sound from the microphone into a new file of the folder path, in outFormat
 * (0 3GP, 1 MP4, 2 AMR). Serialised as the base string followed by "|path|seconds|outFormat".
 */
public class AudioRecSettings extends BaseTimer {
	public String path = "";
	public int seconds = 30;
	public int outFormat = 0;

	/**
	 * The tables are parallel: index 1 means MPEG-4 with AAC and extension mp4. An outFormat
	 * outside 0 to 2 throws an index exception.
	 */
	private static final int[] FORMATS = { MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.OutputFormat.AMR_NB };
	private static final int[] ENCODERS = { MediaRecorder.AudioEncoder.AMR_NB, MediaRecorder.AudioEncoder.AAC, MediaRecorder.AudioEncoder.AMR_NB };
	private static final String[] EXTS = { "3gp", "mp4", "amr" };

	public AudioRecSettings() {
		title = context.getResources().getString(R.string.prop_audiorec_title);
	}

	@Override
	public int getImageResID() {
		return enable == 1 ? R.drawable.recorder : R.drawable.recorder1;
	}

	@Override
	public int getImageFlagResID() {
		return -1;
	}

	@Override
	public void Action(StringBuilder log) {
		// mkdirs creates missing parent folders and returns false when the folder already exists,
		// so an existing path works.
		new File(path).mkdirs();
		DateTime dt = DateTime.Now();
		// The name is the start time as yyyyMMdd_HHmmss plus the extension, so recordings started
		// in different seconds get different names.
		String file = Helper.combinePath(path, String.format("%d%02d%02d_%02d%02d%02d.%s", dt.year, dt.month, dt.day, dt.hour, dt.min, dt.sec, EXTS[outFormat]));
		appendLogLine(context, log, String.format("record %d secs to %s", seconds, file), 1, true, true);
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(FORMATS[outFormat]);
			recorder.setAudioEncoder(ENCODERS[outFormat]);
			recorder.setOutputFile(file);
			recorder.prepare();
			recorder.start();
			// The calling thread blocks for the whole recording: seconds 30 waits 30000 ms, and
			// the long multiply avoids int overflow.
			Helper.sleep(seconds * 1000L);
			recorder.stop();
			appendLogLine(context, log, "record finished", 1, true, true);
		} catch (IOException e) {
			// The IOException from prepare is rethrown unchecked, and the finally block still
			// releases the recorder.
			throw new RuntimeException(e);
		} finally {
			recorder.release();
		}
	}

	@Override
	public void fromTimerString(String constructString) {
		String[] strs = fromBaseTimerString(constructString);
		int index = 0;
		path = strs[index++];
		seconds = Integer.parseInt(strs[index++]);
		outFormat = Integer.parseInt(strs[index++]);
	}

	@Override
	public String toTimerString() {
		return String.format("%s|%s|%d|%d", toBaseTimerString(), path, seconds, outFormat);
	}
}
