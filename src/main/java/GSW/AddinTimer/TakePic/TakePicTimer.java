/*
 * Takes one or more photos with the default camera when the timer runs, and logs each result.
 * Action opens the camera on a helper thread, applies the chosen flash mode and picture size, and
 * starts a preview on an off-screen texture. It then calls takePicture repeat + 1 times, sleeping
 * between shots. takePicture waits on the volatile flags isFocused and savedFile, which the camera
 * callbacks set, so each picture is finished or timed out before the next one begins. Once the
 * camera has opened, it is released on every path.
 */
package GSW.AddinTimer.TakePic;

import GSW.AddinTimer.BaseTimer;
import GSW.AddinTimer.DateTime;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.Logger;
import GSW.AddinTimer.R;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Timer that takes a picture into the folder path, and then repeat more, (interval + 1) * 5 s
 * apart. Serialised as the base string followed by
 * "|path|flash|resolution|shutter|autofocus|repeat|interval".
 */
public class TakePicTimer extends BaseTimer {
	public String path = "";
	// 0 no flash, n the camera's n-th flash mode
	public int flash = 0;
	// index into the camera's picture sizes
	public int resolution = 0;
	// 0 silent, 1 shutter sound
	public int shutter = 1;
	// 0 off, 1 focus before each picture
	public int autofocus = 1;
	/**
	 * Extra pictures after the first: 0 takes one picture, 2 takes three.
	 */
	public int repeat = 0;
	/**
	 * The gap between pictures is (interval + 1) * 5 s, so 0 gives 5 s and 3 gives 20 s.
	 */
	public int interval = 0;

	/**
	 * Written by the opener thread and read here after join; it stays null when the camera could
	 * not be opened, and the finally block resets it to null.
	 */
	private volatile Camera camera;
	/**
	 * Cleared before each focus request, set by the autofocus callback, and polled by
	 * takePicture's wait loop.
	 */
	private volatile boolean isFocused;
	/**
	 * Null while a picture is pending, the absolute path once the file is written, and an empty
	 * string if writing failed; takePicture polls it.
	 */
	private volatile String savedFile;

	public TakePicTimer() {
		title = context.getResources().getString(R.string.prop_takepic_title);
	}

	@Override
	public int getImageResID() {
		return enable == 1 ? R.drawable.camera : R.drawable.camera1;
	}

	@Override
	public int getImageFlagResID() {
		return -1;
	}

	@Override
	public void Action(StringBuilder log) {
		// The camera sends its callbacks to the looper of the thread that opens it, and this one
		// is busy here, so a plain thread opens it and they come on the main thread.
		Thread opener = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					camera = Camera.open();
				} catch (Exception e) {
					Logger.e(e);
				}
			}
		});
		opener.start();
		try {
			// join waits for Camera.open to finish, so camera holds its final value before the
			// null check below.
			opener.join();
		} catch (InterruptedException e) {
		}
		// If opening failed, the method logs and returns before the try block, so release is never
		// called on a null camera.
		if (camera == null) {
			appendLogLine(context, log, "ERROR: Cannot open the camera.", 1, true, true);
			return;
		}
		try {
			Camera.Parameters ps = camera.getParameters();
			List<String> flashs = CameraHelper.getSupportFlashs(ps);
			// flash is a 1-based index into the supported list, so 0 leaves the camera's flash
			// untouched; with three supported modes, flash 3 picks the third and flash 4 is
			// ignored.
			if (flash > 0 && flashs != null && flash <= flashs.size())
				CameraHelper.setFlash(flashs.get(flash - 1), ps);
			List<Camera.Size> res = CameraHelper.getSupportResolutions(ps);
			// A resolution index past the end of the list keeps the camera's default picture size.
			if (res != null && resolution < res.size())
				ps.setPictureSize(res.get(resolution).width, res.get(resolution).height);
			camera.setParameters(ps);
			// Taking a picture needs a running preview; a SurfaceTexture that is never displayed
			// lets the preview run with nothing on screen.
			camera.setPreviewTexture(new SurfaceTexture(0));
			camera.startPreview();
			// The loop runs repeat + 1 times and sleeps before every picture except the first; for
			// example, repeat 2 with interval 1 takes pictures about 0, 10 and 20 s apart, plus
			// the time each picture takes.
			for (int i = 0; i <= repeat; i++) {
				if (i > 0)
					Helper.sleep((interval + 1) * 5000);
				takePicture(log);
			}
		} catch (Exception e) {
			// Any failure part-way through logs the stack trace and skips the remaining pictures.
			appendLogLine(context, log, Logger.getStackTrace(e), 1, true, true);
		} finally {
			// The camera is released on every path after a successful open, so the next run or
			// another app can open it.
			camera.release();
			camera = null;
		}
	}

	/**
	 * Focuses first when autofocus is 1 (waiting 3 s at most), then takes one picture and waits
	 * up to 10 s for its JPEG to be written into path.
	 */
	private void takePicture(StringBuilder log) {
		// The callback only marks completion, so a failed focus still goes on to the picture.
		if (autofocus == 1) {
			isFocused = false;
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera c) {
					isFocused = true;
				}
			});
			// Polls every 100 ms at most 30 times, which gives the 3 s limit.
			for (int i = 0; i < 30 && !isFocused; i++)
				Helper.sleep(100);
		}
		DateTime dt = DateTime.Now();
		// The name is the capture time down to the second, with two-digit month, day, hour, minute
		// and second, followed by .jpg.
		final File file = new File(path, String.format("%d%02d%02d_%02d%02d%02d.jpg", dt.year, dt.month, dt.day, dt.hour, dt.min, dt.sec));
		// Reset before the call so the wait loop below sees this picture's result and not the
		// previous one's.
		savedFile = null;
		// A shutter callback makes the camera play its shutter sound; none keeps it silent.
		camera.takePicture(shutter == 1 ? new Camera.ShutterCallback() {
			@Override
			public void onShutter() {
			}
		} : null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				try {
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(data);
					fos.close();
					savedFile = file.getAbsolutePath();
				} catch (Exception e) {
					savedFile = "";
					Logger.e(e);
				}
				// the preview stops with each picture
				c.startPreview();
			}
		});
		// Waits at most 100 × 100 ms = 10 s; if the callback never runs, savedFile stays null and
		// an error is logged.
		for (int i = 0; i < 100 && savedFile == null; i++)
			Helper.sleep(100);
		// Both null (timed out) and empty (write failed) log the error line.
		appendLogLine(context, log, Helper.IsNullOrEmpty(savedFile) ? "ERROR: picture not saved to " + file : "picture saved to " + savedFile, 1, true, true);
	}

	@Override
	public void fromTimerString(String constructString) {
		// strs holds the parts after the base fields, and they are read here in the same order
		// toTimerString writes them.
		String[] strs = fromBaseTimerString(constructString);
		int i = 0;
		path = strs[i++];
		flash = Integer.parseInt(strs[i++]);
		resolution = Integer.parseInt(strs[i++]);
		shutter = Integer.parseInt(strs[i++]);
		autofocus = Integer.parseInt(strs[i++]);
		repeat = Integer.parseInt(strs[i++]);
		interval = Integer.parseInt(strs[i++]);
	}

	@Override
	public String toTimerString() {
		return String.format("%s|%s|%d|%d|%d|%d|%d|%d", toBaseTimerString(), path, flash, resolution, shutter, autofocus,
				repeat, interval);
	}
}
