/*
 * Plays an hourly chime for a HourRingTimer on worker threads: optional vibration, the spoken time
 * repeated a set number of times, and a ring played repeatedly. startAlarm sets the part flags,
 * then a thread vibrates, sets the music volume, speaks the time and starts the ring. Each part
 * clears its flag when done and calls judgeAlarmState, which restores the volume and notifies the
 * listener once nothing is left. stopAlarm clears every flag first so running loops and callbacks
 * exit, then stops all output and restores the volume.
 */
package GSW.AddinTimer.HourRing;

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

// 报时
public class Alarmer {

	// basic property
	private Context context;
	private StringBuilder log;
	private HourRingTimer timer;
	private OnAlarmerCompleted completedListener;

	// local property
	private volatile Vibrator vibrator = null;
	/**
	 * Pattern for Vibrator.vibrate: wait 600 ms, vibrate 400 ms; repeat index 0 loops it until
	 * cancelled.
	 */
	private long[] vibratorPattern = { 600, 400 };

	private volatile MediaPlayer mp = null;

	/**
	 * The chime has three parts: vibration, the spoken time and the ring file. Each has its own
	 * flag, and the alarm ends when judgeAlarmState finds the spoken time and the ring done.
	 */
	private volatile boolean isStartingAlarm = false;
	private volatile boolean isStartingVibrator = false;
	private volatile boolean isStartingPlayer = false;
	private volatile boolean isStartingTimeRing = false;

	private Object vibrateSyncObject = new Object();
	private Object playerSyncObject = new Object();

	// volume
	private int curVol = -1;
	/**
	 * Counts ring starts; the completion listener compares it with ringRepeat + 1.
	 */
	private int ringCount = 0;

	/**
	 * Each time a ring finishes it either ends the ring part or plays again; with ringRepeat 2 the
	 * ring starts three times and stops once ringCount reaches 3.
	 */
	MediaPlayer.OnCompletionListener mpCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (!isStartingAlarm) {
				return;
			}
			if (ringCount == timer.ringRepeat + 1) {
				isStartingPlayer = false;
				judgeAlarmState();

			} else {
				startTimerRing();
			}
		}
	};

	public Alarmer(Context context, HourRingTimer timer, StringBuilder log, OnAlarmerCompleted completedListener) {
		this.context = context;
		this.log = log;
		this.timer = timer;
		this.completedListener = completedListener;
	}

	public boolean isAlarming() {
		return isStartingAlarm;
	}

	private void appendLog(String info) {
		if (log != null) {
			BaseTimer.appendLogLine(context,log, info, 1, true, true);
		}
	}

	/**
	 * With secs > 0 the caller's thread blocks for that many seconds before vibration stops; with
	 * secs <= 0 it returns at once and the loop runs until cancelVibrator.
	 */
	private void startVibrator(final int secs) {

		if (!isStartingAlarm) {
			return;
		}
		if (vibrator == null) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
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

	private void cancelVibrator() {
		try {
			if (vibrator != null) {
				vibrator.cancel();
				vibrator = null;
			}
		} catch (Exception e) {
			appendLog("ERROR:cancelVibrator()");
			Logger.e(e);
		}

	}

	/**
	 * Picks the file named after the current hour, case-insensitively: at 7 o'clock "7.mp3" or
	 * "07.mp3", at 14 o'clock "14.mp3". Returns null if the folder or a match is missing.
	 */
	private String getRuleFileName(final String ringPath) {
		try {
			String fileName = null;

			File folder = new File(ringPath);
			if (folder.exists()) {
				// 当前小时(24H),匹配 H.mp3 或 HH.mp3
				final String hourStr = String.valueOf(DateTime.Now().hour);
				final String hourText = hourStr.length()==1?"0"+hourStr:hourStr;

				String[] fileNames = folder.list(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						return filename
								.equalsIgnoreCase(hourStr + ".mp3")
								|| filename.equalsIgnoreCase(hourText + ".mp3");
					}
				});
				if (fileNames != null && fileNames.length > 0) {
					// Adds a separator only when the folder path lacks a trailing slash.
					fileName = ringPath.endsWith("/") ? ringPath
							+ fileNames[0] : ringPath + "/" + fileNames[0];
				}
			}
			return fileName;

		} catch (Exception e) {
			appendLog("ERROR: getRuleFileName()");
			Logger.e(e);
			return null;
		}
	}

	private String getRandomFileName(final String ringPath) {
		try {
			String fileName = null;
			File folder = new File(ringPath);
			if (folder.exists()) {

				// Extension matching here is case-sensitive, unlike the hourly lookup.
				String[] fileNames = folder.list(new FilenameFilter() {
					public boolean accept(File dir, String filename) {
						return filename.endsWith(".mp3")
								|| filename.endsWith(".aac");
					}
				});
				if (fileNames != null && fileNames.length > 0) {

					int len = fileNames.length;

					// Math.random is below 1, so sort falls in 0..len-1; with 4 files it is 0 to
					// 3.
					int sort = (int) (Math.random() * len);

					fileName = ringPath.endsWith("/") ? ringPath
							+ fileNames[sort] : ringPath + "/"
							+ fileNames[sort];
				}

			}

			return fileName;
		} catch (Exception e) {
			appendLog("ERROR:getRondomFileName()");
			Logger.e(e);
			return null;
		}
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
				appendLog("EEROR:stopPlayer()");
				Logger.e(e);
			}
		}
	}

	/*
	 * 按铃声类型(0:内置,1:外部文件,2:目录随机,3:按小时命名)播放，失败则播放默认铃声
	 */
	private void startTimerRing() {
		if (!isStartingAlarm) {
			return;
		}
		if (timer == null || Helper.IsNullOrEmpty(timer.ringPath)) {
			return;
		}

		synchronized (playerSyncObject) {
			try {
				// A player left from the previous repeat is released before a new one is built.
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
						// Throwing sends control to the fallback below, which plays the built-in
						// mynoti sound instead.
						throw new Exception();
					} else {
						mp.setDataSource(fileName);
					}
				} else if (timer.ringType == 3) {
					String fileName = getRuleFileName(timer.ringPath);
					if (fileName == null) {
						appendLog("ERROR: startTimerRing(), no RULE file! ");
						throw new Exception();
					} else {
						mp.setDataSource(fileName);
					}
				}

				mp.setLooping(false);
				mp.prepare();
				mp.start();
				// The listener is attached on every start, so each repeat, including the fallback,
				// counts toward ringRepeat.
				mp.setOnCompletionListener(mpCompletionListener);

				ringCount++;

			} catch (Exception e) {
				try {
					if (mp != null) {
						mp.reset();
						mp.release();
						mp = null;
					}
					mp = MediaPlayer
							.create(context, R.raw.mynoti);
					mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mp.setLooping(false);
					mp.start();
					mp.setOnCompletionListener(mpCompletionListener);
					ringCount++;

				} catch (Exception e1) {
					// If even the fallback fails, the ring part is ended so the alarm can still
					// complete.
					isStartingPlayer = false;
					ringCount = 0;
					judgeAlarmState();
					appendLog("ERROR:defautPlayer()");
					Logger.e(e);
				}

				appendLog("ERROR:startPlayer()");
				Logger.e(e);
			}
		}
	}

	private void startTimePlay() {
		// Speaks the time timeRing times; the ring, if playing, is paused around each announcement
		// so the two do not overlap.
		for (int i = 0; i < timer.timeRing; i++) {
			if (!isStartingAlarm) {
				return;
			}
			try {
				synchronized (playerSyncObject) {
					if (isStartingPlayer && mp != null) {
						mp.pause();// 暂停播放闹铃
					}
				}

				TimeRing.playTime(context, DateTime.Now(), timer.timeRingMode,
						1, 0);

				synchronized (playerSyncObject) {
					if (isStartingPlayer && mp != null) {
						mp.start();
					}
				}

			} catch (Exception e) {
			}

			if (i < timer.timeRing - 1) {
				// Waits (2 × interval − 1) s between announcements, e.g. 5 s for interval 3, none
				// for interval 0, and none after the last.
				Helper.sleep(Math.max(0, (timer.timeRingInterval * 2 - 1) * 1000));
			}
		}

		isStartingTimeRing = false;
		judgeAlarmState();

	}

	private synchronized void judgeAlarmState() {
		// Completion runs only once the player and the spoken time are both done, and only once
		// when both finish together; the vibrator flag is not checked.
		if (!isStartingAlarm || isStartingPlayer || isStartingTimeRing) {
			return;
		}
		cancelVibrator();
		isStartingVibrator = false;

		if (curVol != -1) {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			am.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, 0);
			curVol = -1;
		}

		if (completedListener != null) {
			completedListener.OnCompleted();
		}

		isStartingAlarm = false;
		Logger.f("Alarming over...");
	}

	/*
	 * vol=0: 不改变音量; vol>0 且 volStep>0: 从0逐秒调高音量; vol>0 且 volStep=0: 直接设置音量
	 */
	public void startAlarm() {
		Logger.f("startAlarming");
		// Flags are set before the thread starts so isAlarming is true at once and judgeAlarmState
		// waits for every part that has work.
		isStartingAlarm = true;
		isStartingVibrator = timer.vibrate > 0;
		isStartingTimeRing = timer.timeRing > 0;
		isStartingPlayer = !Helper.IsNullOrEmpty(timer.ringPath);

		curVol = -1;
		ringCount = 0;

		new Thread(new Runnable() {
			@Override
			public void run() {

				// vibrate : 0/1/2/3/4
				if (timer.vibrate == 1) {// 开始一次震动，然后循环无数次震动,直到stopAlarm()才终止
					// Mode 1 returns at once and vibration continues until judgeAlarmState or
					// stopAlarm cancels it; modes 2 to 4 block this thread first, delaying the
					// sound.
					startVibrator(-1);

				} else if (timer.vibrate == 2) {// 震动1秒
					startVibrator(1);
					isStartingVibrator = false;
				} else if (timer.vibrate == 3) {// 震动3秒
					startVibrator(3);
					isStartingVibrator = false;
				} else if (timer.vibrate == 4) {// 震动5秒
					startVibrator(5);
					isStartingVibrator = false;
				}

				if (!isStartingAlarm) {
					return;
				}

				// With no spoken time and no ring file, the alarm ends right after the vibration.
				if (timer.timeRing == 0 && Helper.IsNullOrEmpty(timer.ringPath)) {
					isStartingPlayer = false;
					isStartingTimeRing = false;
					isStartingVibrator = false;
					judgeAlarmState();
					return;
				}

				AudioManager am = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				
				// vol 0 keeps the current volume but follows the ringer mode: in silent or vibrate
				// mode all sound is skipped.
				if (timer.vol == 0) {
					int curMode = am.getRingerMode();
					if (curMode == AudioManager.RINGER_MODE_SILENT
							|| curMode == AudioManager.RINGER_MODE_VIBRATE) {
						isStartingPlayer = false;
						isStartingTimeRing = false;
						isStartingVibrator = false;
						judgeAlarmState();
						return;
					}
				}
				
				if (timer.vol > 0) {
					if (timer.volStep > 0) {
						curVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
						am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
						new Thread(new Runnable() {
							@Override
							public void run() {
								AudioManager am = (AudioManager) context
										.getSystemService(Context.AUDIO_SERVICE);
								int maxVol = am
										.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
								// vol is in tenths of the maximum; with maxVol 15 and vol 6,
								// volDest is 9.
								int volDest = (int) (maxVol * (timer.vol / 10.0f));

								int secPerStep = 1;
								// Ramps from 0 one step per second; with volStep 1 there are 10
								// steps and volDest 9 gives 0, 1, 2 up to 9.
								int step = (int) (timer.volStep * 10.0f / secPerStep);

								try {

									for (int i = 0; i < step; i++) {
										if (!isStartingAlarm) {
											return;
										}
										am.setStreamVolume(
												AudioManager.STREAM_MUSIC,
												volDest * (i + 1) / step, 0);

										Helper.sleep(secPerStep * 1000);
									}

								} catch (Exception e) {
								}

							}
						}).start();
					} else {
						curVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
						int maxVol = am
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						float v = timer.vol / 10.0f;
						int toStop = (int) (maxVol * v);
						am.setStreamVolume(AudioManager.STREAM_MUSIC, toStop, 0);
					}
				}

				// 调用合成提示音
				if (timer.timeRing > 0) {
					// timeRingSort 0 speaks every announcement before the ring starts; any other
					// value speaks on its own thread while the ring plays.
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

				// Without a ring file the player part ends here; judgeAlarmState still waits if
				// the spoken time is running on its own thread.
				if (Helper.IsNullOrEmpty(timer.ringPath)) {
					isStartingPlayer = false;
					judgeAlarmState();
				} else {
					startTimerRing();
				}
			}
		}).start();
	}

	public void stopAlarm() {
		if (isStartingAlarm) {
			// Clearing isStartingAlarm first makes the vibration, ramp, announcement and
			// completion callbacks return at their next check.
			isStartingAlarm = false;
			isStartingVibrator = false;
			isStartingPlayer = false;
			isStartingTimeRing = false;
			ringCount = 0;

			cancelVibrator();
			TimeRing.stopTime();
			cancelPlayer();
			if (curVol != -1) {
				AudioManager am = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, 0);
				curVol = -1;
			}

			Logger.f("stopAlarming");
		}
	}

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that builds the
	 * Alarmer; showMessage can post toasts to it from worker threads.
	 */
	public Handler mToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 0:
					if (msg.obj != null) {
						Helper.toastMessage(context, (String) msg.obj);

					}
					break;
				}
			}

		}
	};

	@SuppressWarnings("unused")
	private void showMessage(String info) {
		Message msg = mToastHandler.obtainMessage();
		msg.what = 0;
		msg.obj = info;
		mToastHandler.sendMessage(msg);
	}

	/**
	 * Called from judgeAlarmState when the chime ends by itself; stopAlarm does not call it.
	 */
	interface OnAlarmerCompleted {
		void OnCompleted();
	}
}
