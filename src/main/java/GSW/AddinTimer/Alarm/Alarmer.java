/*
 * Runs one alarm for an AlarmTimer, combining vibration, spoken time announcements through
 * TimeRing and a ring sound replayed a set number of times. startAlarm sets a volatile flag for
 * each active part and starts a worker thread that vibrates, adjusts volume and speaker mode, then
 * starts the announcements and the ring. When a part finishes it clears its flag and calls
 * judgeAlarmState. Once neither the player nor the announcements are active, judgeAlarmState
 * restores the saved volume and audio mode, notifies the listener and ends the alarm. stopAlarm
 * ends everything at once, and the player field is guarded by playerSyncObject across threads.
 */
package GSW.AddinTimer.Alarm;

import GSW.AddinTimer.BaseTimer;
import GSW.AddinTimer.DateTime;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.Logger;
import GSW.AddinTimer.R;
import GSW.AddinTimer.TimeRing;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import java.io.File;
import java.io.FilenameFilter;

public class Alarmer {

	private Context context;
	private AlarmTimer timer;
	private StringBuilder log = null;

	interface OnAlarmerCompleted {
		public void OnCompleted();
	}

	private OnAlarmerCompleted completedListener;

	public Alarmer(Context context, AlarmTimer timer, StringBuilder log,
			OnAlarmerCompleted completedListener) {
		this.context = context;
		this.log = log;
		this.timer = timer;
		this.completedListener = completedListener;
	}

	private volatile Vibrator vibrator = null;
	/**
	 * Android vibration pattern: wait 600 ms, vibrate 400 ms; the repeat index 0 passed to vibrate
	 * loops it from the start.
	 */
	private long vibratorPattern[] = new long[] { 600, 400 };
	private volatile MediaPlayer mp = null;
	private volatile boolean isStartingAlarm = false;
	private volatile boolean isStartingVibrator = false;
	private volatile boolean isStartingPlayer = false;
	private volatile boolean isStartingTimeRing = false;
	private Object vibrateSyncObject = new Object();
	private Object playerSyncObject = new Object();
	private int curAudioMode;
	/**
	 * curVol and curAudioMode use Integer.MAX_VALUE to mean nothing is saved to restore;
	 * startAlarm resets both to it.
	 */
	private int curVol = -1;
	/**
	 * Counts plays started in this alarm; the completion listener compares it with ringRepeat + 1.
	 */
	private int ringCount = 0;

	public boolean isAlarming() {
		return isStartingAlarm;
	}

	private void appendLog(String info) {
		if (log != null)
			BaseTimer.appendLogLine(context, log, info, 1, true, true);
	}

	/**
	 * @param secs
	 *            -1 for always;
	 * 
	 */
	@SuppressWarnings("unused")
	private void startVibrator(int secs) {
		// With secs -1 the vibration keeps looping until cancelVibrator runs; with a positive
		// value the calling thread blocks for secs seconds, then cancels. Because startAlarm calls
		// this on its worker thread, a 20-second vibration delays the sound by 20 seconds.
		if (isStartingAlarm) {
			if (vibrator == null)
				vibrator = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				try {
					vibrator.vibrate(vibratorPattern, 0);
					if (secs > 0) {
						Helper.sleep(secs * 1000);
						cancelVibrator();
					}
				} catch (Exception e) {
					appendLog("ERROR:startVibrator()");
					Logger.e(e);
				}
			}
		}
	}

	private void cancelVibrator() {
		try {
			if (vibrator != null) {
				vibrator.cancel();
				vibrator = null;
			}
		} catch (Exception e) {
			appendLog("cancelVibrator()");
			Logger.e(e);
		}
	}

	/**
	 * Returns null when the folder is missing, holds no .mp3 or .aac file, or listing fails.
	 * Math.random() * n lies in [0, n), so with 3 files the index is 0, 1 or 2.
	 */
	private String getRandomFileName(String path) {
		try {
			String fileName = null;
			File file = new File(path);
			if (file.exists()) {
				String[] strs = file.list(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						return (filename.endsWith(".mp3") || filename
								.endsWith(".aac"));
					}
				});
				if (strs != null && strs.length > 0) {
					int n = strs.length;
					int sort = (int) (Math.random() * n);
					// A separator is added only when the path lacks a trailing slash, so "/a/" and
					// "/a" both give "/a/x.mp3".
					if (path.endsWith("/")) {
						fileName = path + strs[sort];
					} else {
						fileName = path + "/" + strs[sort];
					}
				}
			}

			return fileName;
		} catch (Exception e) {
			appendLog("ERROR:getRondomFileName()");
			Logger.e(e);
		}
		return null;
	}

	private void cancelPlayer() {
		synchronized (playerSyncObject) {
			try {
				if (mp != null) {
					mp.stop();
					mp.release();
					mp = null;
				}
			} catch (Exception e) {
				appendLog("cancelPlayer()");
				Logger.e(e);
			}
		}
	}

	/**
	 * Stops after ringRepeat + 1 plays, for example 3 plays when ringRepeat is 2. Otherwise it
	 * replays through startTimerRing, which picks a fresh random file for ring type 2.
	 */
	MediaPlayer.OnCompletionListener mpCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (isStartingAlarm) {
				if (ringCount == timer.ringRepeat + 1) {
					isStartingPlayer = false;
					judgeAlarmState();
				} else {
					startTimerRing();
				}
			}
		}
	};

	/**
	 * Toasts are shown on the thread whose Looper this Handler was bound to; showMessage posts
	 * what 0 with the text.
	 */
	public Handler mToastHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:
					if (msg.obj != null)
						Helper.toastMessage(context, (String) msg.obj);
					break;
				}
			}
		};
	};

	@SuppressWarnings("deprecation")
	private void startTimerRing() {
		if (isStartingAlarm && timer != null
				&& !Helper.IsNullOrEmpty(timer.ringPath)) {
			synchronized (playerSyncObject) {
				try {
					// The previous player is released first, so only one MediaPlayer exists at a
					// time.
					if (mp != null) {
						mp.reset();
						mp.release();
						mp = null;
					}
					mp = new MediaPlayer();
					if (timer.ringType == 0) {
						mp.setDataSource(context, Uri.parse(timer.ringPath));
					} else if (timer.ringType == 1) {
						mp.setDataSource(timer.ringPath);
					} else if (timer.ringType == 2) {
						String fileName = getRandomFileName(timer.ringPath);
						if (fileName == null) {
							appendLog("ERROR: startTimerRing(), no Rondom file! ");
							throw new Exception();
						}
						mp.setDataSource(fileName);
					}

					mp.setLooping(false);
					mp.prepare();

					mp.start();
					mp.setOnCompletionListener(mpCompletionListener);
					ringCount++;
				} catch (Exception e) {
					// fall back to the bundled default ring
					try {
						if (mp != null) {
							mp.reset();
							mp.release();
							mp = null;
						}
						// MediaPlayer.create returns an already prepared player, so no prepare
						// call is needed here.
						mp = MediaPlayer.create(context, R.raw.mysong);
						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mp.setLooping(false);
						mp.start();
						mp.setOnCompletionListener(mpCompletionListener);
						ringCount++;
					} catch (Exception e2) {
						// If even the default ring fails, the player part is marked finished so
						// the alarm can still end.
						isStartingPlayer = false;
						ringCount = 0;
						judgeAlarmState();
						appendLog("ERROR: ERROR:defautPlayer()");
						Logger.e(e);
					}
					appendLog("ERROR: startTimerRing()");
					Logger.e(e);
				}
			}
		}
	}

	private void startTimePlay() {
		// The initial delay is timeRingDelay times 5 seconds, at least 1 second; a delay of 2
		// waits 10 seconds. Each gap is timeRingInterval times 10 seconds and is skipped after the
		// last announcement.
		Helper.sleep(Math.max(1000, timer.timeRingDelay * 5 * 1000));

		for (int i = 0; i < timer.timeRing; i++) {
			if (isStartingAlarm) {
				try {
					// The ring is paused during each announcement and resumed afterwards.
					if (isStartingPlayer && mp != null)
						mp.pause();
					TimeRing.playTime(context, DateTime.Now(), timer.timeRingMode, 1, 0);
					if (isStartingPlayer && mp != null)
						mp.start();
				} catch (Exception e) {
				}
				if (i < timer.timeRing - 1)
					Helper.sleep(timer.timeRingInterval * 10 * 1000);
			} else {
				// The flag is not cleared here because stopAlarm already cleared it.
				return;
			}
		}
		isStartingTimeRing = false;
		judgeAlarmState();
	}

	private void judgeAlarmState() {
		// The vibrator flag is not checked: a continuous vibration is cancelled here once the
		// sound parts finish.
		if (isStartingAlarm && !isStartingPlayer && !isStartingTimeRing) {
			cancelVibrator();
			isStartingVibrator = false;
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Restores only what startAlarm saved, and resets the marker so a second call restores
			// nothing.
			if (curVol != Integer.MAX_VALUE) {
				am.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, 0);
				curVol = Integer.MAX_VALUE;
			}
			if (curAudioMode != Integer.MAX_VALUE) {
				am.setSpeakerphoneOn(false);
				am.setMode(curAudioMode);
				curAudioMode = Integer.MAX_VALUE;
			}
			if (completedListener != null) {
				completedListener.OnCompleted();
			}

			isStartingAlarm = false;
			Logger.f("Alarming over...");
		}
	}

	public void startAlarm() {

		Logger.f("startAlarming");
		isStartingAlarm = true;
		isStartingVibrator = timer.vibrate > 0;
		isStartingTimeRing = timer.timeRing > 0;
		isStartingPlayer = !Helper.IsNullOrEmpty(timer.ringPath);
		curVol = Integer.MAX_VALUE;
		ringCount = 0;
		curAudioMode = Integer.MAX_VALUE;

		new Thread(new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// Mode 1 vibrates until the alarm ends; modes 2, 3 and 4 block for 10, 20 and 30
				// seconds.
				if (timer.vibrate == 1)
					startVibrator(-1);
				else if (timer.vibrate == 2) {
					startVibrator(10);
					isStartingVibrator = false;
				} else if (timer.vibrate == 3) {
					startVibrator(20);
					isStartingVibrator = false;
				} else if (timer.vibrate == 4) {
					startVibrator(30);
					isStartingVibrator = false;
				}

				if (isStartingAlarm) {
					if (timer.timeRing == 0
							&& Helper.IsNullOrEmpty(timer.ringPath)) {
						isStartingPlayer = false;
						isStartingTimeRing = false;
						isStartingVibrator = false;
						judgeAlarmState();
					} else {
						AudioManager am = (AudioManager) context
								.getSystemService(Context.AUDIO_SERVICE);
						// Volume 0 follows the ringer mode: in silent or vibrate mode the alarm
						// waits 5 seconds and finishes without sound.
						if (timer.vol == 0) {
							int curMode = am.getRingerMode();
							if (curMode == AudioManager.RINGER_MODE_SILENT
									|| curMode == AudioManager.RINGER_MODE_VIBRATE) {
								Helper.sleep(5000);
								isStartingPlayer = false;
								isStartingTimeRing = false;
								isStartingVibrator = false;
								judgeAlarmState();
								return;
							}
						}

						// The current mode is saved so judgeAlarmState or stopAlarm can restore
						// it.
						if (timer.isForceSpeaker == 1) {
							curAudioMode = am.getMode();
							am.setMode(AudioManager.MODE_IN_CALL);
							am.setSpeakerphoneOn(true);
						}

						if (timer.vol > 0) {
							if (timer.volStep > 0) {
								curVol = am
										.getStreamVolume(AudioManager.STREAM_MUSIC);
								// Starts from silence, then a separate thread raises the volume.
								am.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
										0);
								// raise the volume gradually up to the target level
								new Thread(new Runnable() {

									@Override
									public void run() {
										AudioManager am = (AudioManager) context
												.getSystemService(Context.AUDIO_SERVICE);
										int max = am
												.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
										// With max 15 and vol 7, des is 10 (10.5 truncated).
										// volStep 3 gives 30 one-second steps, and step i sets
										// des*(i+1)/30, so the last step reaches exactly des.
										int des = (int) (max * (timer.vol / 10f));
										int secPerStep = 1;
										int step = timer.volStep * 10 / secPerStep;
										try {
											for (int i = 0; i < step
													&& isStartingAlarm; i++) {
												am.setStreamVolume(
														AudioManager.STREAM_MUSIC,
														des * (i + 1) / step, 0);
												Helper.sleep(secPerStep * 1000);
											}
										} catch (Exception e) {

										}
									}
								}).start();
							} else {
								curVol = am
										.getStreamVolume(AudioManager.STREAM_MUSIC);
								int max = am
										.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
								int vol = timer.vol;
								int des = (int) (max * (vol / (float) 10));
								am.setStreamVolume(AudioManager.STREAM_MUSIC,
										des, 0);
							}
						}

						if (timer.timeRing > 0) {
							// Sort 0 runs the announcements on this worker thread, so the ring
							// starts only after all of them; otherwise they run alongside the
							// ring.
							if (timer.timeRingSort == 0) {
								startTimePlay();
							} else {
								new Thread(new Runnable() {

									@Override
									public void run() {
										startTimePlay();
									}
								}).start();
							}
						}

						if (Helper.IsNullOrEmpty(timer.ringPath)) {
							isStartingPlayer = false;
							judgeAlarmState();
						} else
							startTimerRing();
					}
				}
			}
		}).start();
	}

	/**
	 * The flags are cleared first so loops, the ramp thread and the completion listener stop
	 * acting. The completion listener is not notified here.
	 */
	public void stopAlarm() {
		if (isStartingAlarm) {

			isStartingAlarm = false;
			isStartingVibrator = false;
			isStartingPlayer = false;
			isStartingTimeRing = false;
			ringCount = 0;

			cancelVibrator();
			TimeRing.stopTime();
			cancelPlayer();
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			if (curVol != Integer.MAX_VALUE) {
				am.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, 0);
				curVol = Integer.MAX_VALUE;
			}
			if (curAudioMode != Integer.MAX_VALUE) {
				am.setSpeakerphoneOn(false);
				am.setMode(curAudioMode);
				curAudioMode = Integer.MAX_VALUE;
			}

			Logger.f("stopAlarming");
		}
	}

	/**
	 * Can be called from any thread; the toast is shown on the handler's thread.
	 */
	private void showMessage(String info) {
		Message msg = mToastHandler.obtainMessage();
		msg.what = 0;
		msg.obj = info;
		mToastHandler.sendMessage(msg);
	}
}
