/*
 * Runs alarm ringing as a started service. Each start intent is queued onto a single
 * foreground-priority handler thread, where its action starts, snoozes, stops or finishes the
 * alarm of one AlarmTimer. The current timer and its Alarmer are state shared across requests, and
 * starting a different timer while one rings first stops the old one. A snooze schedules a new
 * start intent through AlarmManager and posts an ongoing notification whose tap re-enters the
 * service. Finishing cancels both, restores the screen lock and wake locks and saves the collected
 * log, then stops the service unless a new alarm is taking over.
 */
package GSW.AddinTimer.Alarm;

import GSW.AddinTimer.ActLog;
import GSW.AddinTimer.BaseTimer;
import GSW.AddinTimer.DateTime;
import GSW.AddinTimer.Logger;
import GSW.AddinTimer.ManageKeyguard;
import GSW.AddinTimer.ManageWakeLock;
import GSW.AddinTimer.R;
import GSW.AddinTimer.TheApp;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.os.Process;

public class AlarmService extends Service
{
	public static final String ACTION_START_ALARM = "GSW.AddinTimer.StartAlarm";
	public static final String ACTION_STOP_ALARM = "GSW.AddinTimer.StopAlarm";
	public static final String ACTION_FINISH_ALARM = "GSW.AddinTimer.FinishAlarm";
	/** Stops a ringing alarm like ACTION_STOP_ALARM, snoozing for the extra "snapMins" minutes. */
	public static final String ACTION_START_SNAP = "GSW.AddinTimer.StartSnap";

	private int mResultCode;
	/** Start id of the request being handled; finishing stops the service only if no later one came. */
	private int serviceId;
	private StringBuilder log = new StringBuilder();

	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	private final static Object mStartingServiceSync = new Object();

	private Context context;

	@Override
	public void onCreate()
	{
		context = this.getApplicationContext();

		// Start requests and screen-off stops are all posted to this one thread, so they run one
		// at a time in arrival order.
		HandlerThread thread = new HandlerThread("AddinTimer", Process.THREAD_PRIORITY_FOREGROUND);
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		// 锁屏的广播接收
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// Unregistered in onDestroy. The receiver posts to mServiceHandler, so it is registered
		// only after the handler exists.
		registerReceiver(screenOffReceiver, filter);
	}

	// 屏幕关闭时停止正在响铃的闹钟
	BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctxt, Intent i)
		{
			// Only a ringing alarm reacts to screen off. The stop then snoozes or finishes like a
			// user stop, on the service's thread like every other request.
			mServiceHandler.post(new Runnable() {
				@Override
				public void run()
				{
					if (alarmer != null && alarmer.isAlarming())
					{
						String info = "Stop Alarm as ScreenOff...";
						BaseTimer.appendLogLine(AlarmService.this, log, info, 1, true, true);
						Logger.f(info);
						handleStopAlarm(null);
					}
				}
			});
		}

	};

	@Override
	public void onStart(Intent intent, int startId)
	{
		mResultCode = intent != null ? intent.getIntExtra("result", 0) : 0;
		// Each start request goes to the handler thread with its start id, so onStart returns at
		// once and the work runs in order.
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
	}

	@Override
	public void onDestroy()
	{
		mServiceLooper.quit();
		unregisterReceiver(screenOffReceiver);

		alarmer = null;
		log = null;

		mServiceHandler = null;
		mServiceLooper = null;

		System.gc();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private final class ServiceHandler extends Handler
	{
		public ServiceHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Kept so handleFinishAlarm can call stopSelf with the id of the request that finished
			// the alarm. A null intent or an unknown action does nothing here.
			serviceId = msg.arg1;
			Intent intent = (Intent) msg.obj;
			String action = intent != null ? intent.getAction() : null;

			if (ACTION_START_ALARM.equals(action))
			{
				handleStartAlarm(intent);
			}
			else if (ACTION_STOP_ALARM.equals(action))
			{
				String info = "Stop Alarm as Start Service...";
				BaseTimer.appendLogLine(AlarmService.this, log, info, 1, true, true);
				Logger.f(info);
				handleStopAlarm(intent);
			}
			else if (ACTION_FINISH_ALARM.equals(action))
			{
				handleFinishAlarm(intent);
			}
			else if (ACTION_START_SNAP.equals(action))
			{
				handleStopAlarm(intent);
			}

			AlarmService.finishStartingService(AlarmService.this, serviceId);

		}
	}

	/**
	 * The alarm the service currently owns and the Alarmer that rings it. Both stay set after a
	 * snooze so the next stop or finish can act on them.
	 */
	AlarmTimer timer = null;
	Alarmer alarmer = null;

	/**
	 * Looks the timer up by its timerid extra. A missing extra, an unknown id or a timer that is
	 * not an AlarmTimer all lead to the error branch.
	 */
	private void handleStartAlarm(Intent intent)
	{
		boolean isFromNoti = false;
		long timerid = -1;

		BaseTimer t = null;
		if (intent != null)
		{
			Bundle b = intent.getExtras();
			if (b != null)
			{
				timerid = b.getLong("timerid", -1);
				if (timerid >= 0)
				{
					t = TheApp.getApp().getTimerById(timerid);
				}
			}

			Uri data = intent.getData();
			if (data != null)
			{
				// Type 2 URIs come from the notification built in getNotification, so a tap
				// reopens the alarm screen without ringing again.
				isFromNoti = data.toString().startsWith("content://Addintimer-Alarm/2/");
			}

		}
		if (t != null && t instanceof AlarmTimer)
		{
			String info = String.format("startAlarm: id=%d, snapCount=%d", t.id, ((AlarmTimer) t).tmpSnapCount);
			BaseTimer.appendLogLine(this, log, info, 1, true, true);
			Logger.f(info);

			boolean isNew = true;

			// A matching id means the request targets the alarm already held, such as a
			// notification tap or the scheduled snooze, so the existing Alarmer is reused. A
			// different id replaces it, after first stopping the old one if it is ringing.
			if (timer != null && alarmer != null)
			{
				if (timer.id != t.id)
				{
					if (alarmer.isAlarming())
					{
						String info1 = "Stop Alarm as Starting a new Alarm...";
						BaseTimer.appendLogLine(this, log, info1, 1, true, true);
						Logger.f(info1);

						// 新闹钟执行时停止旧的闹钟
						Bundle b = intent.getExtras();
						if (b == null)
						{
							b = new Bundle();
							intent.putExtras(b);
						}
						intent.putExtra("asNewTimerStarting", true);

						handleStopAlarm(intent);
					}
				}
				else
				{
					isNew = false;
				}
			}

			if (isNew)
			{
				timer = (AlarmTimer) t;
				// When the Alarmer reports completion, the alarm is handled like a user stop, so
				// it snoozes or finishes by the same counting rule.
				alarmer = new Alarmer(this.getApplicationContext(), timer, log, new Alarmer.OnAlarmerCompleted() {
					@Override
					public void OnCompleted()
					{
						String info = "Stop Alarm as all Alarm completed...";
						BaseTimer.appendLogLine(AlarmService.this, log, info, 1, true, true);
						Logger.f(info);

						handleStopAlarm(null);
					}
				});
			}

			if (!isFromNoti)
			{
				setNotification();

				disableScreenLock();

				alarmer.startAlarm();
			}

			// Passes the live ringing state, which is false when a notification tap reopens a
			// snoozed alarm.
			AlarmActivity.setCurrentTimer(timer, alarmer.isAlarming());

			Intent aci = new Intent();
			aci.setClass(this, AlarmActivity.class);
			// NEW_TASK is required to start an activity from a service context, and CLEAR_TOP
			// reuses an alarm screen that is already open.
			aci.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(aci);
		}
		else
		{
			Logger.e("ERROR intent");

			// 取消从Notification 进入的闹钟通知
			if (isFromNoti && timerid >= 0)
			{
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNM = (NotificationManager) getSystemService(ns);

				mNM.cancel((int) timerid);
			}
		}
	}

	/**
	 * The type and timer id go into the data URI, so schedule intents (type 1), notification
	 * intents (type 2) and those of different timers are separate PendingIntents even with request
	 * code 0. Rebuilding the same type and id finds the same PendingIntent again.
	 */
	private Intent getTimerIntent(int type)
	{
		Intent intent = new Intent(ACTION_START_ALARM);
		StringBuilder sb = new StringBuilder();
		sb.append("content://Addintimer-Alarm/").append(type).append("/").append(timer.id);
		intent.setData(Uri.parse(sb.toString()));
		intent.setClass(this, AlarmService.class);
		Bundle data = new Bundle();
		data.putLong("timerid", timer.id);
		intent.putExtras(data);

		return intent;
	}

	private Notification getNotification()
	{
		// 定义Notification的各种属性
		Notification myNoti = new Notification(R.drawable.alarmer, getResources().getString(
				R.string.alarm_noti_title), 0);
		myNoti.flags |= Notification.FLAG_NO_CLEAR; // 点击了通知栏中的"清除通知"后，此通知不清除
		myNoti.flags |= Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中

		PendingIntent contentIntent = PendingIntent.getService(this, 0, getTimerIntent(2),
				PendingIntent.FLAG_UPDATE_CURRENT);

		// During a first ring tmpSnapTime is 0, and after a snooze it has passed once the ring is
		// due, so the text reads as alarming. Before a snooze time is reached it shows that time.
		String s = System.currentTimeMillis() >= timer.tmpSnapTime ? (getResources()
				.getString(R.string.alarm_noti_alarming)) : new DateTime(timer.tmpSnapTime)
				.toDateTimeShortString(this);
		// 定义Notification的消息（需要几个参数）
		myNoti.setLatestEventInfo(this, timer.title, s, contentIntent);

		return myNoti;
	}

	private void setNotification()
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNM = (NotificationManager) getSystemService(ns);

		mNM.notify((int) timer.id, getNotification());
	}

	// 稍后响铃
	private void setScheduleSnap()
	{
		PendingIntent appIntent = PendingIntent.getService(this, 0, getTimerIntent(1),
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP delivers the type-1 start intent at the snooze time even while the device
		// sleeps. handleStartAlarm then sees the same timer id and rings the existing Alarmer
		// again.
		am.set(AlarmManager.RTC_WAKEUP, timer.tmpSnapTime, appIntent);
	}

	/**
	 * Maps snap codes 1 to 5 to 3, 5, 10, 15 and 30 minutes. Any other code gives 0.
	 */
	public static int getSnapMins(int type)
	{
		int i = 0;
		switch (type)
		{
		case 1:
			i = 3;
			break;
		case 2:
			i = 5;
			break;
		case 3:
			i = 10;
			break;
		case 4:
			i = 15;
			break;
		case 5:
			i = 30;
			break;
		default:
			i = 0;
			break;
		}
		return i;
	}

	/**
	 * Records whether disableScreenLock dismissed the keyguard, so that enableScreenLock
	 * re-enables it only in that case.
	 */
	boolean isAutoScreenLocked;

	// 锁屏处理
	private void disableScreenLock()
	{
		isAutoScreenLocked = false;
		// lockType 0 and 1 differ only in the flag passed to acquireFull. lockType 2 also lifts
		// the keyguard when it is showing, and any other value takes no lock.
		if (timer.lockType == 0)
		{
			ManageWakeLock.acquireFull(this, false);
		}
		else if (timer.lockType == 1)
		{
			ManageWakeLock.acquireFull(this, true);
		}
		else if (timer.lockType == 2)
		{
			ManageKeyguard.initialize(this);
			isAutoScreenLocked = ManageKeyguard.inKeyguardRestrictedInputMode();
			if (isAutoScreenLocked)
			{
				ManageKeyguard.disableKeyguard(this);
			}
			ManageWakeLock.acquireFull(this, true);
		}
	}

	private void enableScreenLock()
	{
		if (isAutoScreenLocked)
		{
			ManageKeyguard.reenableKeyguard();
		}
		// Runs on both snooze and finish, so the locks taken when ringing began are released while
		// the device waits for the next ring.
		ManageWakeLock.releaseAll();
	}

	private void handleStopAlarm(Intent intent)
	{
		if (timer != null && alarmer != null)
		{
			if (alarmer.isAlarming())
			{
				// tmpSnapCount is set to 0 when the timer fires and rises by one per snooze. With
				// snapRepeat 2, stops at counts 0, 1 and 2 each snooze, and the stop at count 3
				// finishes. A stop while nothing is ringing does nothing.
				if (timer.snap == 0 || timer.tmpSnapCount == timer.snapRepeat + 1)
				{ // No snap
					// Finish
					handleFinishAlarm(intent);
				}
				else
				{
					alarmer.stopAlarm();

					// Example: snap 3 gives 10 minutes, or 600000 ms. A snapMins extra of 7
					// overrides this with 420000 ms.
					int mi = getSnapMins(timer.snap) * 60 * 1000;
					if (intent != null && intent.hasExtra("snapMins"))
						mi = intent.getIntExtra("snapMins", 0) * 60 * 1000;
					// One extra minute is added and the seconds are dropped, so the ring lands on
					// a whole minute. At 08:00:30 with 10 minutes, 08:11:30 becomes 08:11:00,
					// converted back to a time value with toMi.
					DateTime dt = new DateTime(System.currentTimeMillis() + mi + 1000 * 60);
					timer.tmpSnapTime = (new DateTime(dt.year, dt.month, dt.day, dt.hour, dt.min, 0)).toMi();
					timer.tmpSnapCount++;

					// The notification now shows the snooze time. The schedule replaces any
					// earlier one for this timer, because FLAG_UPDATE_CURRENT reuses the same
					// PendingIntent.
					setNotification();
					setScheduleSnap();

					AlarmActivity.setCurrentTimer(timer, false);
					AlarmActivity.updateAlarmActivity(AlarmActivity.MSG_ALARM_STOPPED, 0, 0, null);
					enableScreenLock();

					String info = String.format("stopAlarm: id=%d, snapCount=%d", timer.id, timer.tmpSnapCount);
					BaseTimer.appendLogLine(this, log, info, 1, true, true);
					writeLog();
					Logger.f(info);
				}
			}
		}
		else
		{
			String info = "ERROR: timer or alarm is null on handleStopAlarm";
			BaseTimer.appendLogLine(this, log, info, 1, true, true);
			Logger.e(info);
		}
	}

	private void handleFinishAlarm(Intent intent)
	{
		if (timer != null && alarmer != null)
		{
			// -1 marks an alarm that has already finished, so a repeated finish request does
			// nothing.
			if (timer.tmpSnapCount != -1)
			{
				alarmer.stopAlarm();
				timer.tmpSnapTime = 0;
				timer.tmpSnapCount = -1;

				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNM = (NotificationManager) getSystemService(ns);
				mNM.cancel((int) timer.id);

				// 移除Schedule
				PendingIntent appIntent = PendingIntent.getService(this, 0, getTimerIntent(1),
						PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				am.cancel(appIntent);

				AlarmActivity.setCurrentTimer(timer, false);

				AlarmActivity.updateAlarmActivity(AlarmActivity.MSG_ALARM_FINISHED, 0, 0, null);

				Logger.f("Finished!");
				enableScreenLock();

				String info = String.format("finishAlarm: id=%d, snapCount=%d", timer.id, timer.tmpSnapCount);
				BaseTimer.appendLogLine(this, log, info, 1, true, true);
				writeLog();
				Logger.f(info);

				boolean isStopSelf = true;
				if (intent != null)
				{
					Bundle b = intent.getExtras();
					if (b != null)
					{
						// 新闹钟执行时停止旧的闹钟，服务继续运行
						isStopSelf = !b.getBoolean("asNewTimerStarting", false);
					}
				}

				if (isStopSelf)
				{
					Logger.f("stopSelf!");
					stopSelf(serviceId);
				}
			}
		}
		else
		{
			String info = "ERROR: timer or alarm is null on handleFinishAlarm";
			BaseTimer.appendLogLine(this, log, info, 1, true, true);
			Logger.e(info);
		}
	}

	/**
	 * Saves everything appended to log since the last write as one ActLog entry for the current
	 * timer and runs clearLogBaseOnPolicy. It then empties the buffer so the next entry starts
	 * fresh.
	 */
	private void writeLog()
	{
		ActLog actLog = new ActLog();
		actLog.date = System.currentTimeMillis();
		actLog.timerid = timer.id;
		actLog.log = log.toString();

		TheApp.getApp().appendLog(actLog);
		TheApp.getApp().clearLogBaseOnPolicy();

		log.setLength(0);
	}

	/**
	 * Routes any intent to this service, whatever class it named before. The start runs under the
	 * same static lock that finishStartingService takes.
	 */
	public static void beginStartingService(Context context, Intent intent)
	{
		synchronized (mStartingServiceSync)
		{
			intent.setClass(context, AlarmService.class);

			// 发送Intent列表中的Action
			context.startService(intent);
		}
	}

	public static void finishStartingService(Service service, int startId)
	{
		synchronized (mStartingServiceSync)
		{
		}
	}

}
