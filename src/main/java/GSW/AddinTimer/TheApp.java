/*
 * Application singleton that owns the shared state: the list of timer kinds, the setting, and the
 * timers that onCreate reads from MyDBAdapter. The editing methods write to the database and also
 * keep the in-memory list in step, and other components reach this object through getApp.
 * scheduleNextTimer works out every timer's next run and sets one AlarmManager alarm that starts
 * AtService with the ids of the due timers. getNotification builds the service's ongoing
 * notification from the same nextTime values. mainHandler is the link to the main screen, and the
 * edition code is checked against derived codes and checked again weekly.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.Alarm.AlarmPropAct;
import GSW.AddinTimer.Alarm.AlarmTimer;
import GSW.AddinTimer.FM.FMPropAct;
import GSW.AddinTimer.FM.FMTimer;
import GSW.AddinTimer.HourRing.HourRingPropAct;
import GSW.AddinTimer.HourRing.HourRingTimer;
import GSW.AddinTimer.Reboot.RebootPropAct;
import GSW.AddinTimer.Reboot.RebootTimer;
import GSW.AddinTimer.RunApp.RunAppPropAct;
import GSW.AddinTimer.RunApp.RunAppTimer;
import GSW.AddinTimer.SMS.SMSPropAct;
import GSW.AddinTimer.SMS.SMSTimer;
import GSW.AddinTimer.Scene.ScenePropAct;
import GSW.AddinTimer.Scene.SceneTimer;
import GSW.AddinTimer.Shutdown.ShutdownPropAct;
import GSW.AddinTimer.Shutdown.ShutdownTimer;
import GSW.AddinTimer.TakePic.TakePicPropAct;
import GSW.AddinTimer.TakePic.TakePicTimer;
import GSW.AddinTimer.Wifi.WifiPropAct;
import GSW.AddinTimer.Wifi.WifiTimer;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;

/**
 * The application object: the registered timer kinds, the setting and the timers, loaded from the
 * database at start, and the schedule that hands the next due timers to AtService.
 */
public class TheApp extends Application {
	/**
	 * The edition levels that checkAdvancedVersion returns.
	 */
	public enum VerLevel { NORMAL, PLUS, ADV }

	/**
	 * One timer kind: the flag that starts its serialized form, its timer class, its icon and
	 * name, and the editor that the main screen opens with the extra "timeString".
	 */
	public static class TimerDef {
		public String timerFlag;
		public Class<? extends BaseTimer> timerClass;
		public int iconResID;
		public int nameResID;
		public Class<?> propActClass;

		public TimerDef(String timerFlag, Class<? extends BaseTimer> timerClass, int iconResID, int nameResID, Class<?> propActClass) {
			this.timerFlag = timerFlag;
			this.timerClass = timerClass;
			this.iconResID = iconResID;
			this.nameResID = nameResID;
			this.propActClass = propActClass;
		}

		/**
		 * A new timer of this kind, filled from strTimer when it is given.
		 */
		public BaseTimer getTimer(String strTimer) {
			try {
				// newInstance needs a public constructor with no arguments; any failure, including
				// a malformed timer string, is logged and gives null, so callers must check for
				// null.
				BaseTimer timer = timerClass.newInstance();
				if (strTimer != null)
					timer.fromTimerString(strTimer);
				return timer;
			} catch (Exception e) {
				Logger.e(e);
				return null;
			}
		}
	}

	/**
	 * Set in onCreate; until then getApp returns null.
	 */
	private static TheApp instance;

	public ArrayList<TimerDef> timerDefs = new ArrayList<TimerDef>();
	public Setting setting;
	/**
	 * The in-memory copy of the database timers, which appendTimer and deleteTimer keep in step
	 * with the table.
	 */
	public ArrayList<BaseTimer> timers = new ArrayList<BaseTimer>();
	public MyDBAdapter db;
	public volatile boolean isTimerRunningCanceled = false;
	/** The handler of the live main screen, or null while none is shown. */
	public Handler mainHandler = null;

	public static TheApp getApp() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so getApp works for every step that follows.
		instance = this;
		// keys 0..13, in the order AppendActivity groups them
		timerDefs.add(new TimerDef("Alarm", AlarmTimer.class, R.drawable.alarmer, R.string.name_alarm, AlarmPropAct.class));
		timerDefs.add(new TimerDef("Wifi", WifiTimer.class, R.drawable.wifi, R.string.name_wifi, WifiPropAct.class));
		timerDefs.add(new TimerDef("BT", BluetoothTimer.class, R.drawable.bt, R.string.name_bt, BTPropAct.class));
		timerDefs.add(new TimerDef("FM", FMTimer.class, R.drawable.fm, R.string.name_fm, FMPropAct.class));
		timerDefs.add(new TimerDef("Reboot", RebootTimer.class, R.drawable.reboot, R.string.name_reboot, RebootPropAct.class));
		timerDefs.add(new TimerDef("Shutdown", ShutdownTimer.class, R.drawable.shutdown, R.string.name_shutdown, ShutdownPropAct.class));
		timerDefs.add(new TimerDef("HourRing", HourRingTimer.class, R.drawable.hourring, R.string.prop_hourring_title, HourRingPropAct.class));
		timerDefs.add(new TimerDef("TakePic", TakePicTimer.class, R.drawable.camera, R.string.prop_takepic_title, TakePicPropAct.class));
		timerDefs.add(new TimerDef("AudioRec", AudioRecSettings.class, R.drawable.recorder, R.string.prop_audiorec_title, AudioRecPropAct.class));
		timerDefs.add(new TimerDef("SMS", SMSTimer.class, R.drawable.sms, R.string.prop_sms_title, SMSPropAct.class));
		timerDefs.add(new TimerDef("Call", CallConfig.class, R.drawable.call, R.string.prop_call_title, CallPropAct.class));
		timerDefs.add(new TimerDef("Wallpaper", WallpaperSettings.class, R.drawable.wallpaper, R.string.prop_wallpaper_title, WallpaperPropAct.class));
		timerDefs.add(new TimerDef("Scene", SceneTimer.class, R.drawable.scene, R.string.name_scene, ScenePropAct.class));
		timerDefs.add(new TimerDef("RunApp", RunAppTimer.class, R.drawable.program, R.string.prop_runapp_title, RunAppPropAct.class));
		// Everything loads synchronously here, and Application.onCreate runs before any of the
		// app's activities or services, so they always find the setting and timers ready.
		setting = new Setting();
		db = new MyDBAdapter(this).open();
		db.readSetting(setting);
		db.readTimers(timers);
	}

	public void saveSetting() {
		db.saveSetting(setting);
	}

	public void appendTimer(BaseTimer timer) {
		// A timer is added to the list only when the database insert succeeds.
		if (db.appendTimer(timer))
			timers.add(timer);
	}

	public void modifyTimer(BaseTimer timer) {
		db.updateTimer(timer);
	}

	public void deleteTimer(BaseTimer timer) {
		db.deleteTimer(timer);
		timers.remove(timer);
	}

	public BaseTimer getTimerById(long id) {
		// A linear scan that returns null when no timer has the id.
		for (BaseTimer t : timers)
			if (t.id == id)
				return t;
		return null;
	}

	/**
	 * The saved choices of a placed widget of the providers that WidgetConfig names, or the
	 * defaults, kept as one line per widget id in the private file "widgets".
	 */
	public WidgetConfig getWidgetConfig(int widgetId) {
		// A widget id with no saved line gives null from getProperty, and the WidgetConfig
		// constructor turns null into the defaults.
		WidgetConfig config = new WidgetConfig(Helper.load(this, "widgets").getProperty(String.valueOf(widgetId)));
		config.widgetId = widgetId;
		return config;
	}

	public void setWidgetConfig(WidgetConfig config) {
		// Reads the whole file, changes one line and writes it all back, so the lines of other
		// widgets are kept.
		java.util.Properties widgets = Helper.load(this, "widgets");
		widgets.setProperty(String.valueOf(config.widgetId), config.toString());
		Helper.store(this, "widgets", widgets);
	}

	public void appendLog(ActLog log) {
		db.appendLog(log);
	}

	/**
	 * Keeps the logs of the last setting.logDur months.
	 */
	public void clearLogBaseOnPolicy() {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// For example, logDur 3 gives a cut-off three months before now, passed to clearLogs in
		// epoch milliseconds.
		cal.add(java.util.Calendar.MONTH, -setting.logDur);
		db.clearLogs(cal.getTimeInMillis());
	}

	/**
	 * Asks the service to reschedule and refresh its notification.
	 */
	public void setScheduleNextTimer() {
		AtService.beginStartingService(this, new Intent(AtService.ACTION_UPDATE_NOTI));
	}

	/**
	 * Sets every timer's nextTime (0 when it has none or is disabled) and schedules the OnTimer
	 * intent for the earliest minute, with the ids of all timers due in it.
	 */
	public void scheduleNextTimer(boolean isRefreshTimers) {
		// The earliest nextTime in epoch milliseconds, or 0 while none has been found.
		long first = 0;
		for (BaseTimer t : timers) {
			// Disabled timers, and timers with no next time, get nextTime 0, which getNotification
			// also treats as "none".
			DateTime dt = t.enable == 1 ? t.getNextActionTime() : null;
			t.nextTime = dt == null ? 0 : dt.toMi();
			// For example, next times of 9:00, 8:30 and 8:30 give first = 8:30.
			if (t.nextTime > 0 && (first == 0 || t.nextTime < first))
				first = t.nextTime;
		}

		Intent intent = new Intent(this, AtService.class);
		intent.setAction(AtService.ACTION_GSS_ONTIMER);
		// When nothing is due or the whole app is disabled, the pending alarm is cancelled; cancel
		// finds it because the PendingIntent matches the scheduled one in component, action and
		// request code 0 (extras do not count when matching).
		if (first == 0 || setting.enable == 0) {
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		} else {
			StringBuilder ids = new StringBuilder();
			// Every timer due at exactly the earliest time is sent together; in the example above,
			// the two 8:30 timers give ids such as "4,7".
			for (BaseTimer t : timers)
				if (t.nextTime == first)
					ids.append(ids.length() > 0 ? "," : "").append(t.id);
			intent.putExtra("ids", ids.toString());
			intent.putExtra("acttime", first);
			intent.putExtra("isTesting", false);
			setSchedule(intent, first);
		}
		if (isRefreshTimers)
			updateMainActivity(0);
	}

	public void setSchedule(Intent intent, long time) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at that wall-clock time; because the PendingIntent is the
		// same, set replaces any earlier alarm and FLAG_UPDATE_CURRENT replaces the extras, so
		// only one such alarm is ever pending.
		am.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * The service's foreground notification: the countdown before a timer runs (backSecs > 0),
	 * the running timer (backSecs 0), or the status line with the next timer. Null when the icon
	 * is switched off and no timer runs.
	 */
	public Notification getNotification(BaseTimer timer, int backSecs) {
		if (timer == null && setting.isShowIcon == 0)
			return null;

		// Indexed by setting.iconStyle, which the builder below clamps to 0..3, so a style out of
		// range still gets an icon.
		int[] icons = { R.drawable.app, R.drawable.app1, R.drawable.app2, R.drawable.alarmer };
		String title;
		String text;
		PendingIntent pi;
		if (timer != null && backSecs > 0) {
			title = getString(R.string.dialog_waiting_title) + " " + backSecs;
			text = timer.title + ": " + getString(R.string.dialog_waiting_demo);
			Intent wait = new Intent(this, WaitingActivity.class);
			wait.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pi = PendingIntent.getActivity(this, 1, wait, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			if (timer != null) {
				title = getString(R.string.app_run);
				text = timer.title;
			} else {
				title = getString(setting.enable == 1 ? R.string.main_title_enable : R.string.main_title_disable);
				BaseTimer next = null;
				// Picks the timer with the smallest nonzero nextTime, so it relies on
				// scheduleNextTimer having refreshed those values.
				for (BaseTimer t : timers)
					if (t.nextTime > 0 && (next == null || t.nextTime < next.nextTime))
						next = t;
				text = next == null ? getString(R.string.app_nonexttimer)
						: next.title + " " + new DateTime(next.nextTime).toDateTimeShortString(this);
				// With isShowIcon 2, backSecs is appended as a percentage (for example, 57 gives "
				// 57%"); with 3 or 4, memory used or free is shown, so 70% used shows as 70% or
				// 30%.
				if (setting.isShowIcon == 2 && backSecs >= 0)
					title += " " + backSecs + "%";
				else if (setting.isShowIcon == 3 || setting.isShowIcon == 4) {
					int used = Helper.getMemoryUsedPercent();
					// A negative value from getMemoryUsedPercent leaves the title unchanged.
					if (used >= 0)
						title += " " + (setting.isShowIcon == 3 ? used : 100 - used) + "%";
				}
			}
			Intent main = new Intent(this, MainAct.class);
			// CLEAR_TOP closes any activities above a running main screen, so that screen is
			// reused instead of a second one being stacked.
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pi = PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		return new Notification.Builder(this)
				.setSmallIcon(icons[Math.max(0, Math.min(setting.iconStyle, icons.length - 1))])
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pi)
				.setOngoing(true)
				.build();
	}

	/**
	 * Posts to the live main screen, if any: 0 after the timers ran or changed, 1 after the
	 * edition changed.
	 */
	public void updateMainActivity(int what) {
		// Copied to a local first so that mainHandler being set to null between the check and the
		// send cannot cause a NullPointerException.
		Handler h = mainHandler;
		if (h != null)
			h.sendEmptyMessage(what);
	}

	public VerLevel checkAdvancedVersion() {
		String userId = Helper.generalUserId(this);
		// The advanced code is tried before the plus code, and any code that matches neither gives
		// NORMAL.
		if (setting.upgradeCode.equals(Helper.getRPN32(Helper.getAdvSeed(), userId)))
			return VerLevel.ADV;
		if (setting.upgradeCode.equals(Helper.getRPN32(Helper.getPlusSeed(), userId)))
			return VerLevel.PLUS;
		return VerLevel.NORMAL;
	}

	public void setAdvancedVersion(String code) {
		setting.upgradeCode = code;
		// Records when the code was last checked, so verifyAdvCodeFromOffice waits a week before
		// asking again.
		setting.lastDateVerifyCode = System.currentTimeMillis();
		saveSetting();
		// Message 1 tells the main screen that the edition has changed.
		updateMainActivity(1);
	}

	/**
	 * Stand-in for the licence server, which is not rebuilt here: it always refuses the code
	 * (-1 network error, 0 refused, 1 accepted).
	 */
	public int getOfficeCodeState() {
		return 0;
	}

	/**
	 * A registered edition is checked with the licence server again once a week; a refused code
	 * falls back to the normal edition.
	 */
	public void verifyAdvCodeFromOffice() {
		// Returns without checking for the normal edition, or when less than 7 days (604,800,000
		// ms) have passed since lastDateVerifyCode.
		if (checkAdvancedVersion() == VerLevel.NORMAL
				|| System.currentTimeMillis() - setting.lastDateVerifyCode < 7L * 24 * 60 * 60 * 1000)
			return;
		int state = getOfficeCodeState();
		// State 0 clears the code and drops to NORMAL, 1 starts the weekly wait again, and -1
		// changes nothing, so the check is tried again on the next call.
		if (state == 0)
			setAdvancedVersion("");
		else if (state == 1) {
			setting.lastDateVerifyCode = System.currentTimeMillis();
			saveSetting();
		}
	}
}
