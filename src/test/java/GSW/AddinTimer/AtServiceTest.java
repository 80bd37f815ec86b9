/*
 * Runs AtService under Robolectric against flight-mode timers placed minutes ahead, and checks
 * alarms, logs, notifications, the widget and boot handling. The service is built from the intent
 * the main screen started. Each alarm is replayed by firing the shadow alarm and handing a copy of
 * the next started service intent back to the same controller. Time is moved by swapping the
 * default time zone for one with a larger offset, so wall-clock times advance while
 * System.currentTimeMillis does not; tearDown restores the zone. idle must follow each service
 * command so that both the service's looper and the main looper finish their work.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GSW.AddinTimer.FM.FMTimer;
import GSW.AddinTimer.Widget.AtWidgetProvider;

import android.app.AlarmManager;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AtServiceTest {
	/**
	 * The zone in effect when the test instance is created, restored after each test.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private TheApp app;
	private ShadowAlarmManager alarms;
	private ServiceController<AtService> service;

	@Before
	public void setUp() {
		app = TheApp.getApp();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** An enabled flight-mode timer at the whole minute the given minutes from now. */
	private FMTimer addTimer(int ruleType, int minutes) {
		// Zeroing the seconds makes the timer's hour and minute fall on a whole minute.
		DateTime at = DateTime.Now();
		at.sec = 0;
		at.addMinutes(minutes);
		FMTimer t = new FMTimer();
		t.title = "fm" + minutes;
		t.state = 1;
		t.isAutoPowerMgrWhenAction = 0;
		t.hour = at.hour;
		t.minute = at.min;
		t.timerRule.type = ruleType;
		// All seven weekdays are listed, and the once and base dates are both set to that day, so
		// the rule types used here find their fields filled.
		t.timerRule.w_days = "0,1,2,3,4,5,6";
		t.timerRule.o_year = t.timerRule.b_year = at.year;
		t.timerRule.o_month = t.timerRule.b_month = at.month;
		t.timerRule.o_day = t.timerRule.b_day = at.day;
		app.appendTimer(t);
		return t;
	}

	/** The program's start: the main screen starts the service. */
	private void start() {
		Robolectric.buildActivity(MainAct.class).setup();
		// startCommand(0, 1) uses start id 1; later commands use 2.
		service = Robolectric.buildService(AtService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		idle();
	}

	/** The alarm goes off, and the service gets a copy of the intent it sends, as across processes. */
	private void sendNextAlarm() {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// new Intent copies the started intent, so the service does not get the same object the
		// alarm sent.
		service.withIntent(new Intent(shadowOf(app).getNextStartedService())).startCommand(0, 2);
	}

	private void fireNextAlarm() {
		sendNextAlarm();
		idle();
	}

	/** Drains the main looper, the service's looper, then what it posted back to the main one. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		// Drains every non-main looper, which includes the service's worker looper; the final main
		// pass then runs what those loopers posted back.
		for (Looper l : ShadowLooper.getAllLoopers())
			if (l != Looper.getMainLooper())
				shadowOf(l).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The wall clock moves on by the given minutes. */
	private void clockForward(int minutes) {
		// Adds the minutes to the zone's current offset. With an offset of 0 and minutes of 3,
		// local time reads three minutes later than before.
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + minutes * 60000, "later"));
	}

	private ArrayList<ActLog> logs(BaseTimer t) {
		ArrayList<ActLog> logs = new ArrayList<ActLog>();
		app.db.readLogs(t.id, logs);
		return logs;
	}

	private String nextAlarmIds() {
		return shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("ids");
	}

	@Test
	public void aDueTimerFiresLeavesItsLogAndTheNextSchedule() {
		// once is due at +2 minutes and daily at +30. The clock then moves 3 minutes, so once is
		// past due when its alarm fires.
		FMTimer once = addTimer(1, 2);
		FMTimer daily = addTimer(0, 30);
		ActLog old = new ActLog();
		old.timerid = daily.id;
		// A log stamped 90 days in the past, in milliseconds.
		old.date = System.currentTimeMillis() - 90L * 24 * 60 * 60 * 1000;
		app.appendLog(old);
		start();
		// The first alarm targets once alone, named by its ids extra.
		assertEquals(once.nextTime, alarms.peekNextScheduledAlarm().triggerAtTime);
		assertEquals(String.valueOf(once.id), nextAlarmIds());

		clockForward(3);
		fireNextAlarm();
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		// The run broadcasts the airplane-mode change with state true, logs state 0 and disables
		// the timer, and the next alarm then moves on to daily.
		assertEquals("android.intent.action.AIRPLANE_MODE", sent.getAction());
		assertTrue(sent.getBooleanExtra("state", false));
		assertEquals(1, logs(once).size());
		assertEquals(0, logs(once).get(0).state);
		assertEquals(0, once.enable);
		assertTrue(logs(daily).isEmpty()); // older than setting.logDur's two months
		assertEquals(String.valueOf(daily.id), nextAlarmIds());
	}

	@Test
	public void aTapOnTheCountdownCancelsThatRunAloneAndItsVibrationEnds() throws Exception {
		// Both timers fall on the same minute and both ask for a countdown dialog, with vibration
		// turned on.
		FMTimer first = addTimer(1, 2);
		first.title = "first";
		FMTimer second = addTimer(1, 2);
		first.isTipActionDialog = second.isTipActionDialog = 1;
		app.setting.actTip_vibrate = 1;
		start();
		clockForward(3);
		sendNextAlarm();
		Notification countdown = null;
		// Polls up to 100 times at 20 ms for a foreground notification whose tap opens
		// WaitingActivity, skipping the plain status notification that may come first.
		for (int i = 0; i < 100 && countdown == null; i++) {
			Thread.sleep(20);
			Notification n = shadowOf(service.get()).getLastForegroundNotification();
			if (n != null && n.contentIntent != null && shadowOf(n.contentIntent).isActivity()
					&& WaitingActivity.class.getName().equals(shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName()))
				countdown = n;
		}
		// first is listed before second, so the countdown names first.
		assertTrue(countdown.extras.getString(Notification.EXTRA_TEXT).startsWith(first.title));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// Sending the content intent starts WaitingActivity; creating that activity and draining
		// the loopers carries out the cancel.
		countdown.contentIntent.send();
		long cancelled = System.currentTimeMillis();
		Robolectric.buildActivity(WaitingActivity.class, shadowOf(app).getNextStartedActivity()).create();
		idle();
		// At least actTip_secs + 5 seconds must pass between the tap and the end of idle.
		assertTrue(System.currentTimeMillis() - cancelled >= (app.setting.actTip_secs + 5) * 1000L);
		// Only first is cancelled, with log state 2. second still ran with state 0 and sent the
		// single broadcast.
		assertEquals(2, logs(first).get(0).state);
		assertTrue(logs(first).get(0).log.contains("Canceled"));
		assertEquals(0, logs(second).get(0).state);
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		Thread.sleep(1500); // a countdown left ticking would show itself again
		Notification status = shadowOf(service.get()).getLastForegroundNotification();
		// Afterwards the foreground notification is the enabled status again, and the vibrator has
		// stopped.
		assertEquals(app.getString(R.string.main_title_enable), status.extras.getString(Notification.EXTRA_TITLE));
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void bootRestartsTheScheduleAndTheRingerAndAClockChangeReschedules() {
		FMTimer daily = addTimer(0, 30);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// temp holds a time one minute in the past. After boot the ringer is back to normal and
		// temp is cleared.
		app.setting.temp = String.valueOf(System.currentTimeMillis() - 60000);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The boot broadcast starts the service, which is built here from that started intent.
		service = Robolectric.buildService(AtService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		idle();
		long at = alarms.peekNextScheduledAlarm().triggerAtTime;
		assertEquals(daily.nextTime, at);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals("", app.setting.temp);

		clockForward(10);
		app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		idle();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		idle();
		// Once the clock reads 10 minutes later, the same local hour and minute arrive 10 minutes
		// sooner, so a trigger at T becomes T - 600000 ms.
		assertEquals(at - 10 * 60000, alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void theWidgetShowsTheNextTimersAndOpensTheMainScreen() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// createWidget binds the widget1 layout to AtWidgetProvider and returns the id whose view
		// is read back below.
		int id = shadowOf(widgets).createWidget(AtWidgetProvider.class, R.layout.widget1);
		FMTimer later = addTimer(0, 40);
		FMTimer sooner = addTimer(0, 20);
		// hidden is the soonest timer but has canShowInWidget 0, so row one shows sooner and row
		// two shows later.
		FMTimer hidden = addTimer(0, 10);
		hidden.canShowInWidget = 0;
		app.setting.widget_max = 1;
		start();
		View v = shadowOf(widgets).getViewFor(id);
		assertEquals(sooner.title, ((TextView) v.findViewById(R.id.widget_title1)).getText().toString());
		assertEquals(later.title, ((TextView) v.findViewById(R.id.widget_title2)).getText().toString());
		// with the time-left form, each minute's tick refreshes it
		app.setting.widget_timeType = 1;
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		// With the time-left form, the text then reads "in N min".
		assertTrue(((TextView) v.findViewById(R.id.widget_demo1)).getText().toString().matches("in \\d+ min"));
		v.findViewById(R.id.widget_panel).performClick();
		assertEquals(MainAct.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theStatusNotificationFollowsTheSettingAndTheBattery() {
		FMTimer daily = addTimer(0, 30);
		app.setting.isShowIcon = 2;
		app.setting.iconStyle = 2;
		start();
		// A level of 45 on a scale of 50 is 45 * 100 / 50 = 90 percent, shown after the enabled
		// title, and iconStyle 2 gives the app2 icon.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		idle();
		Notification n = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals(R.drawable.app2, n.getSmallIcon().getResId());
		assertEquals(app.getString(R.string.main_title_enable) + " 90%", n.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith(daily.title + " "));

		// With isShowIcon 0, rescheduling and the next command take the service out of the
		// foreground.
		app.setting.isShowIcon = 0;
		app.setScheduleNextTimer();
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		idle();
		assertTrue(shadowOf(service.get()).isForegroundStopped());
	}

	@Test
	public void aLateRunIsDiscardedAndOneDuringACallIsDiscardedOrDelayed() {
		// once is ten minutes ahead and the clock is not moved, so firing now is ten minutes off
		// its time.
		FMTimer once = addTimer(1, 10);
		app.setting.isDiscardTimerBeyond5 = 1;
		start();
		fireNextAlarm();
		assertTrue(logs(once).get(0).log.contains("discard as byong 5mins"));

		app.setting.isDiscardTimerBeyond5 = 0;
		// With the discard setting off and the phone off-hook, actException 1 discards the run and
		// actException 2 delays it.
		app.setting.actException = 1;
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		fireNextAlarm();
		assertTrue(logs(once).get(0).log.contains("discard as calling"));

		app.setting.actException = 2;
		fireNextAlarm();
		assertTrue(logs(once).get(0).log.contains("delay 5mins as Calling"));
		// A delayed run sends no airplane-mode broadcast.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		// The delayed run is the alarm whose saved intent carries data. Its acttime extra equals
		// its trigger time, isdelay is true and ids names once.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent delayed = shadowOf(a.operation).getSavedIntent();
			if (delayed.getData() != null) {
				assertEquals(a.triggerAtTime, delayed.getLongExtra("acttime", 0));
				assertTrue(delayed.getBooleanExtra("isdelay", false));
				assertEquals(String.valueOf(once.id), delayed.getStringExtra("ids"));
				return;
			}
		}
		throw new AssertionError("no delayed run");
	}

	@Test
	public void aFinishedMinutesFromStartTimerIsDeletedWhenTheSettingSaysSo() {
		// A rule-type 5 timer at +2 minutes runs after a 3-minute clock move. With
		// isDelOnceOfActed 1, the timer is removed from memory and from the database, while its
		// log stays.
		FMTimer mins = addTimer(5, 2);
		app.setting.isDelOnceOfActed = 1;
		start();
		clockForward(3);
		fireNextAlarm();
		assertEquals(1, logs(mins).size());
		assertEquals(null, app.getTimerById(mins.id));
		ArrayList<BaseTimer> stored = new ArrayList<BaseTimer>();
		app.db.readTimers(stored);
		for (BaseTimer t : stored)
			assertTrue(t.id != mins.id);
	}
}
