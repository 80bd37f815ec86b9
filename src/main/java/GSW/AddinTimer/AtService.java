/*
 * Runs a background service that carries out scheduled timers and keeps one foreground
 * notification, id 111, up to date. Start intents, the minute-tick broadcast and battery
 * broadcasts all become messages on one handler thread, which dispatches by action string, so
 * timer runs and notification refreshes happen one after another. A timer intent carries a
 * comma-separated id list; the matching timers are split into those that need a wake lock and the
 * rest, filtered by call state and lateness, and then run with a log entry each.
 * setting.isShowIcon is read again on every refresh to switch a battery receiver or a 5-second
 * status timer on or off, and that status timer refreshes the notification from its own thread.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.Widget.AtWidgetProvider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AtService extends Service {
	/**
	 * Routed to handleTimer, which reads the extras ids, isTesting and acttime.
	 */
	public static final String ACTION_GSS_ONTIMER = "GSW.AddinTimer.OnTimer";
	public static final String ACTION_UPDATE_NOTI = "GSW.AddinTimer.UpdateNoti";
	/**
	 * The receivers rewrite system broadcasts to this action and the next one, so handleMessage
	 * can dispatch them alongside start intents.
	 */
	public static final String ACTION_TICK = "GSW.AddinTimer.Tick";
	public static final String ACTION_BATTERY_CHANGED = "GSW.AddinTimer.Battery";

	private Context context;
	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;
	private NotificationManager mNM;
	private int mResultCode;

	@Override
	public void onCreate() {
		// mNM and the reflected foreground methods must be ready before handleUpdateNoti, because
		// updateNoti relies on both.
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		initForegroundMethod();
		context = getApplicationContext();
		handleUpdateNoti(true);

		// Start intents and forwarded broadcasts are all processed one at a time on this thread,
		// so a long timer run delays everything queued behind it.
		HandlerThread thread = new HandlerThread("AddinTimer", Process.THREAD_PRIORITY_FOREGROUND);
		thread.start();
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		// ACTION_TIME_TICK fires once a minute and is only delivered to receivers registered at
		// runtime.
		registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

		// 设置电量、内存的状态条
		setBatteryState();
		setMemTimerState();
	}

	/**
	 * Last battery percentage, 0 until the first battery broadcast; passed as backSecs whenever
	 * the idle notification is rebuilt.
	 */
	private int currentBattery = 0;
	BroadcastReceiver tickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwarded with arg1 0, so finishStartingService receives 0 rather than a real start
			// id.
			intent.setAction(ACTION_TICK);
			Message msg = mServiceHandler.obtainMessage();
			msg.arg1 = 0;
			msg.obj = intent;
			mServiceHandler.sendMessage(msg);
		}
	};

	private BroadcastReceiver mBatteryInfoReceiver = null;

	/**
	 * Registers the battery receiver once while isShowIcon is 2 and unregisters it for any other
	 * value; runs again on each handleUpdateNoti, so a settings change applies at the next
	 * refresh.
	 */
	private void setBatteryState() {
		if (TheApp.getApp().setting.isShowIcon == 2) {
			if (mBatteryInfoReceiver == null) {
				mBatteryInfoReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
							intent.setAction(ACTION_BATTERY_CHANGED);
							int level = intent.getIntExtra("level", 0);
							int scale = intent.getIntExtra("scale", 100);
							// Converts the reading to a percentage, e.g. level 45 with scale 50
							// gives 4500 / 50 = 90.
							currentBattery = (level * 100) / scale;
							mServiceHandler.sendMessage(mServiceHandler.obtainMessage(0, intent));
						}
					}
				};
				registerReceiver(mBatteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			}
		} else {
			if (mBatteryInfoReceiver != null) {
				unregisterReceiver(mBatteryInfoReceiver);
				mBatteryInfoReceiver = null;
			}
		}
	}

	Timer memTimer = null;

	/**
	 * While isShowIcon is 3 or 4, refreshes the notification every 5 s after a 5 s delay, using
	 * backSecs -1; this runs on the Timer's thread, not the handler thread.
	 */
	private void setMemTimerState() {
		if (TheApp.getApp().setting.isShowIcon == 3 || TheApp.getApp().setting.isShowIcon == 4) {
			if (memTimer == null) {
				memTimer = new Timer();
				TimerTask trd = new TimerTask() {
					@Override
					public void run() {
						// Skipped while handleTimer is running, so the running-timer or countdown
						// notification is not replaced by the idle one.
						if (!isTimerAction) {
							updateNoti(null, -1);
						}
					}
				};
				memTimer.schedule(trd, 5000, 5000);
			}
		} else {
			if (memTimer != null) {
				memTimer.cancel();
				memTimer = null;
			}
		}
	}

	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];
	private static final Class[] mStartForegroundSignature = new Class[] { int.class, Notification.class };
	private static final Class[] mStopForegroundSignature = new Class[] { boolean.class };
	private Method mStartForeground;
	private Method mStopForeground;

	/**
	 * getMethod also finds public inherited methods; if either lookup fails, both are nulled so
	 * that start and stop always take the same path.
	 */
	void initForegroundMethod() {
		try {
			mStartForeground = getClass().getMethod("startForeground", mStartForegroundSignature);
			mStopForeground = getClass().getMethod("stopForeground", mStopForegroundSignature);
		} catch (NoSuchMethodException e) {
			mStopForeground = null;
			mStartForeground = null;
		}
	}

	/**
	 * Uses the reflected startForeground when found and only logs a failure; otherwise marks the
	 * service foreground and posts the notification directly.
	 */
	void startForegroundCompat(int id, Notification notification) {
		if (mStartForeground != null) {
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			try {
				mStartForeground.invoke(this, mStartForegroundArgs);
				Logger.f("use new API to set noti...");
			} catch (Exception e) {
				Logger.e(e);
			}
		} else {
			setForeground(true);
			mNM.notify(id, notification);
		}
	}

	void stopForegroundCompat(int id) {
		if (mStopForeground != null) {
			// true asks stopForeground to remove the notification as well.
			mStopForegroundArgs[0] = Boolean.TRUE;
			try {
				mStopForeground.invoke(this, mStopForegroundArgs);
			} catch (Exception e) {
				Logger.e(e);
			}
		} else {
			mNM.cancel(id);
			setForeground(false);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Every start, including one with a null intent, is queued with its startId; a null intent
		// matches no action and only reaches finishStartingService.
		mResultCode = intent != null ? intent.getIntExtra("result", 0) : 0;
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
	}

	@Override
	public void onDestroy() {
		// Quitting the looper drops messages still queued, so pending timer intents are not run
		// after destroy.
		mServiceLooper.quit();
		if (tickReceiver != null) {
			unregisterReceiver(tickReceiver);
		}

		if (mBatteryInfoReceiver != null) {
			unregisterReceiver(mBatteryInfoReceiver);
		}
		if (memTimer != null) {
			memTimer.cancel();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * volatile because the status timer's thread reads it while the handler thread sets it.
	 */
	private volatile boolean isTimerAction = false;

	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			final int serviceId = msg.arg1;
			Intent intent = (Intent) msg.obj;
			String action = intent != null ? intent.getAction() : null;

			// The flag brackets the whole run so the status timer stays quiet until every timer in
			// the batch has finished.
			if (ACTION_GSS_ONTIMER.equals(action)) {
				isTimerAction = true;
				handleTimer(intent);
				isTimerAction = false;
			} else if (ACTION_UPDATE_NOTI.equals(action)) {
				handleUpdateNoti(true);
			} else if (ACTION_TICK.equals(action)) {
				handleTick(intent);
			} else if (ACTION_BATTERY_CHANGED.equals(action)) {
				handleBatteryChanged(intent);
			}
			finishStartingService(AtService.this, serviceId);
		}
	}

	private void handleTick(Intent intent) {
		// Widgets are refreshed on each minute tick only when widget_timeType is 1.
		if (TheApp.getApp().setting.widget_timeType == 1) {
			AtWidgetProvider.updateAllAtWidget();
		}
	}

	private void handleBatteryChanged(Intent intent) {
		if (TheApp.getApp().setting.isShowIcon == 2) {
			updateNoti(null, currentBattery);
		}
	}

	/**
	 * Reschedules the next alarm first, then rebuilds the notification and widgets, then
	 * re-evaluates the battery and status-timer modes against the current settings.
	 */
	private void handleUpdateNoti(boolean isRefreshTimers) {
		TheApp.getApp().scheduleNextTimer(isRefreshTimers);
		updateNoti(null, currentBattery);
		AtWidgetProvider.updateAllAtWidget();
		setBatteryState();
		setMemTimerState();
	}

	/**
	 * A null timer gives the idle notification; a timer with a seconds value gives its running or
	 * countdown view; a null result leaves foreground and removes notification 111.
	 */
	private void updateNoti(BaseTimer timer, int backSecs) {
		Notification noti = TheApp.getApp().getNotification(timer, backSecs);
		if (noti == null) {
			stopForegroundCompat(111);
		} else {
			startForegroundCompat(111, noti);
		}
	}

	private void handleTimer(Intent intent) {
		// Passes false, unlike ACTION_UPDATE_NOTI, and runs before any checks so the next alarm is
		// set even if this batch is dropped.
		handleUpdateNoti(false);

		if (intent == null) {
			return;
		}
		Bundle data = intent.getExtras();
		if (data == null) {
			return;
		}
		String ids = data.getString("ids");
		if (Helper.IsNullOrEmpty(ids)) {
			return;
		}
		boolean isTesting = data.getBoolean("isTesting", false);
		long acttime = data.getLong("acttime", 0);

		Setting setting = TheApp.getApp().setting;
		if (!isTesting && setting.enable == 0) {
			return;
		}

		ArrayList<BaseTimer> timers_ap = new ArrayList<BaseTimer>();
		ArrayList<BaseTimer> timers = new ArrayList<BaseTimer>();
		try {
			// 找到Timer的清单
			String[] strs = ids.split("\\,");
			for (String idText : strs) {
				for (BaseTimer t : TheApp.getApp().timers) {
					if (Long.parseLong(idText) == t.id) {
						if (t.isAutoPowerMgrWhenAction == 1) {
							timers_ap.add(t);
						} else {
							timers.add(t);
						}
						break;
					}
				}
			}

			if (!isTesting) {
				// 通话过程中, 动作处理
				if (setting.actException > 0) {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
						ArrayList<BaseTimer> ts = new ArrayList<BaseTimer>();
						ts.addAll(timers_ap);
						ts.addAll(timers);

						for (BaseTimer timer : ts) {
							if (setting.actException == 1) { // 丢弃
								writeOneMessageLog(timer, isTesting, "discard as calling", 2);
							} else {
								writeOneMessageLog(timer, isTesting, "delay 5mins as Calling", 2);
							}
						}

						if (setting.actException == 2) { // 延5分钟处理
							long date = System.currentTimeMillis() + (5 * 60 * 1000);
							// The new acttime is the delayed due time, now plus 300000 ms, so the
							// lateness check at the rerun measures from it.
							intent.putExtra("acttime", date);
							intent.putExtra("isdelay", true);

							// Data that differs per id list keeps delayed intents for different
							// lists from comparing equal under Intent.filterEquals.
							intent.setData(Uri.parse("content://adddintimer.com/delay/" + ids));
							TheApp.getApp().setSchedule(intent, date);
						}
						return;
					}
				}

				// 超过5分钟的错过timer处理
				if (setting.isDiscardTimerBeyond5 == 1 && Math.abs(System.currentTimeMillis() - acttime) > (5 * 60 * 1000)) {
					ArrayList<BaseTimer> ts = new ArrayList<BaseTimer>();
					ts.addAll(timers_ap);
					ts.addAll(timers);
					for (BaseTimer timer : ts) {
						writeOneMessageLog(timer, isTesting, "discard as byong 5mins", 2);
					}
					return;
				}
			}

			// 先处理需要唤醒锁的timer
			if (timers_ap.size() > 0) {
				// The partial wake lock keeps the CPU running for these timers and is released in
				// finally; an exception stops the rest of this group but not the timers below.
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AddinTimer");
				wakeLock.acquire();
				try {
					for (BaseTimer timer : timers_ap) {
						actTimer(timer, isTesting);
					}
				} catch (Exception e) {
					Logger.e(e);
				} finally {
					if (wakeLock != null) {
						wakeLock.release();
					}
				}
			}

			// 处理其余的timer
			for (BaseTimer timer : timers) {
				actTimer(timer, isTesting);
			}

			// Check the advance code.
			TheApp.getApp().verifyAdvCodeFromOffice();
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Skips disabled timers unless testing, optionally waits through a countdown, runs the action
	 * into a log that is always saved, then for real runs clears skipStr and retires rule types 1
	 * and 5.
	 */
	private void actTimer(BaseTimer timer, boolean isTesting) {
		if (!isTesting && timer.enable == 0) {
			return;
		}

		if (timer.isTipActionDialog == 1) {
			boolean ret = startWaiting(timer);
			if (!ret) {
				writeOneMessageLog(timer, isTesting, "Canceled... by Click Notification.", 2);
				return;
			}
		}

		ActLog actLog = new ActLog();
		StringBuilder log = new StringBuilder();
		BaseTimer.appendLogActionStart(context, log);
		if (isTesting) {
			BaseTimer.appendLogLine(context, log, "[Testing]", 2, true, true);
		}

		// The tag is shown by the main activity, and updateNoti(timer, 0) shows this timer as
		// running until the finally block resets both.
		timer.tag = "Runing...";
		TheApp.getApp().updateMainActivity(0);
		updateNoti(timer, 0);
		try {
			timer.Action(log);
		} catch (Exception e) {
			log.append("handleTimer[AtService] catch Exception: ").append(Logger.getStackTrace(e));
			// State 1 marks a failed run; writeOneMessageLog uses the state its caller passes, 2
			// at every call here.
			actLog.state = 1;
			Logger.e(e);
		} finally {
			BaseTimer.appendLogActionEnd(context, log);
			actLog.date = System.currentTimeMillis();
			actLog.timerid = timer.id;
			actLog.log = log.toString();
			TheApp.getApp().appendLog(actLog);
			TheApp.getApp().clearLogBaseOnPolicy();

			Logger.f(log.toString());

			timer.tag = null;
			TheApp.getApp().updateMainActivity(0);
			updateNoti(null, currentBattery);
		}

		if (!isTesting) {
			if (!Helper.IsNullOrEmpty(timer.skipStr)) {
				timer.skipStr = "";
				TheApp.getApp().modifyTimer(timer);
			}
			// For rule types 1 and 5 the timer is deleted or disabled, as isDelOnceOfActed
			// selects.
			if ((timer.timerRule.type == 1) || (timer.timerRule.type == 5)) {
				TheApp app = TheApp.getApp();
				if (app.setting.isDelOnceOfActed == 1) {
					app.deleteTimer(timer);
				} else {
					timer.enable = 0;
					app.modifyTimer(timer);
				}
			}

			TheApp.getApp().updateMainActivity(0);
		}
	}

	/**
	 * Both fields are volatile because the countdown task's thread and the handler thread share
	 * them.
	 */
	private volatile int waitingSec;
	private volatile Timer waitingTimer = null;

	/**
	 * Blocks the handler thread for up to actTip_secs + 5 seconds, polling every 100 ms, e.g. 10
	 * gives 15 s and 150 polls; returns false when isTimerRunningCanceled is set during the wait.
	 */
	private boolean startWaiting(final BaseTimer timer) {
		TheApp.getApp().isTimerRunningCanceled = false;

		waitingSec = TheApp.getApp().setting.actTip_secs + 5;
		int vibrateMode = TheApp.getApp().setting.actTip_vibrate;
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrateMode > 0) {
			if (vibrator != null) {
				// No initial delay, then vibration of 300 ms for mode 1 or 800 ms otherwise.
				// Repeat index 1 loops from the vibrate segment until the countdown ends.
				long[] pattern = new long[] { 0, vibrateMode == 1 ? 300 : 800 };
				vibrator.vibrate(pattern, 1);
			}
		}

		// The local Timer serves as the lock and as an identity check, so a task that outlives its
		// countdown sees waitingTimer changed and returns.
		final Timer countdown = new Timer();
		waitingTimer = countdown;
		TimerTask trd = new TimerTask() {
			@Override
			public void run() {
				// waitingSec is checked before it is decremented, so starting from 15 the
				// notification shows 15 down to 1, and the 16th tick restores the normal
				// notification and stops the timer. A countdown that has ended ticks no more.
				synchronized (countdown) {
					if (waitingTimer != countdown) {
						return;
					}
					if (TheApp.getApp().isTimerRunningCanceled || waitingSec == 0) {
						waitingTimer.cancel();
						waitingTimer = null;
						updateNoti(null, currentBattery);
					} else {
						updateNoti(timer, waitingSec);
					}
					waitingSec--;
				}
			}
		};
		waitingTimer.schedule(trd, 0, 1000);

		int sec = (TheApp.getApp().setting.actTip_secs + 5);
		for (int i = 0; !TheApp.getApp().isTimerRunningCanceled && i < sec * 10; i++) {
			Helper.sleep(100);
		}
		// The countdown ends, run out or cancelled: its timer and the vibration stop before the next one starts.
		synchronized (countdown) {
			countdown.cancel();
			waitingTimer = null;
		}
		if (vibrateMode > 0 && vibrator != null) {
			vibrator.cancel();
		}
		// Restores the idle notification whichever way the wait ended.
		updateNoti(null, currentBattery);
		return !TheApp.getApp().isTimerRunningCanceled;
	}

	/**
	 * Writes the same start, test and end framing as actTimer around a single message, without
	 * running the timer.
	 */
	private void writeOneMessageLog(BaseTimer timer, boolean isTesting, String message, int state) {
		StringBuilder log = new StringBuilder();
		ActLog actLog = new ActLog();
		BaseTimer.appendLogActionStart(context, log);
		if (isTesting) {
			BaseTimer.appendLogLine(context, log, "[Testing]", 2, true, true);
		}
		BaseTimer.appendLogLine(context, log, message, 1, true, true);
		BaseTimer.appendLogActionEnd(context, log);

		actLog.date = System.currentTimeMillis();
		actLog.timerid = timer.id;
		actLog.log = log.toString();
		actLog.state = state;
		TheApp.getApp().appendLog(actLog);
		TheApp.getApp().clearLogBaseOnPolicy();
	}

	// 以下是显示Message的用代码
	private static final int TOAST_HANDLER_MESSAGE_SENT = 0;
	private static final int TOAST_HANDLER_MESSAGE_SEND_LATER = 1;
	private static final int TOAST_HANDLER_MESSAGE_FAILED = 2;
	/**
	 * Built with the no-argument Handler, which binds to the looper of the thread creating the
	 * service, so toasts are shown there; only what 0 is acted on.
	 */
	public Handler mToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case TOAST_HANDLER_MESSAGE_SENT:
				if (msg.obj != null) {
					Helper.toastMessage(AtService.this, (String) msg.obj);
				}
				break;
			}
		}
	};

	private void showMessage(String info) {
		Message msg = mToastHandler.obtainMessage();
		msg.what = TOAST_HANDLER_MESSAGE_SENT;
		msg.obj = info;
		mToastHandler.sendMessage(msg);
	}

	private static final Object mStartingServiceSync = new Object();

	/**
	 * Points the intent at AtService and starts it while holding the lock that
	 * finishStartingService also takes.
	 */
	public static void beginStartingService(Context context, Intent intent) {
		synchronized (mStartingServiceSync) {
			intent.setClass(context, AtService.class);
			context.startService(intent);
		}
	}

	public static void finishStartingService(Service service, int startId) {
		synchronized (mStartingServiceSync) {
		}
	}
}
