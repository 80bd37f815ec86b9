/*
 * These tests check by reflection that every public int, long and String field of the ten kinds
 * survives toTimerString and createTimer. They also cover the hour chime's choice of its next full
 * hour and the editors' refusals. The alarm tests build a ringing AlarmTimer, start AlarmService
 * through KindJobs.start, and stop it by a newer alarm, a solved sum or a turned-over phone. A
 * music provider and a strict MediaPlayer check that a failed or cancelled music pick leaves the
 * editor as it was.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GSW.AddinTimer.Alarm.AlarmActivity;
import GSW.AddinTimer.Alarm.AlarmPropAct;
import GSW.AddinTimer.Alarm.AlarmService;
import GSW.AddinTimer.Alarm.AlarmTimer;
import GSW.AddinTimer.FM.FMTimer;
import GSW.AddinTimer.HourRing.HourRingPropAct;
import GSW.AddinTimer.HourRing.HourRingTimer;
import GSW.AddinTimer.Reboot.RebootTimer;
import GSW.AddinTimer.RunApp.RunAppTimer;
import GSW.AddinTimer.SMS.SMSTimer;
import GSW.AddinTimer.Scene.ScenePropAct;
import GSW.AddinTimer.Scene.SceneTimer;
import GSW.AddinTimer.Shutdown.ShutdownTimer;
import GSW.AddinTimer.TakePic.TakePicTimer;
import GSW.AddinTimer.Wifi.WifiTimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The rules the ten kinds' jobs rest on: their stored form, their editors' refusals, the alarm's stops. */
@RunWith(RobolectricTestRunner.class)
public class KindRulesTest {
	TheApp app = TheApp.getApp();

	@Test
	public void everyKindReadsBackEachFieldItWrites() throws Exception {
		Class<?>[] kinds = { AlarmTimer.class, WifiTimer.class, FMTimer.class, RebootTimer.class, ShutdownTimer.class,
				HourRingTimer.class, TakePicTimer.class, SMSTimer.class, SceneTimer.class, RunAppTimer.class };
		for (Class<?> kind : kinds) {
			BaseTimer timer = (BaseTimer) kind.newInstance();
			// Every field gets its own value counting up from 2 in the order reflection lists the
			// fields, so two fields swapped in the string fail; for int a, long b and String c
			// that gives 2, 3 and "v4".
			int n = 2;
			// Non-public fields are skipped, and fields of other types keep their defaults on both
			// sides.
			for (Field f : kind.getDeclaredFields())
				if (!Modifier.isPublic(f.getModifiers()))
					continue;
				else if (f.getType() == int.class)
					f.setInt(timer, n++);
				else if (f.getType() == long.class)
					f.setLong(timer, n++);
				else if (f.getType() == String.class)
					f.set(timer, "v" + n++);
			BaseTimer back = BaseTimer.createTimer(timer.toTimerString());
			// The failure message names the kind and the field.
			for (Field f : kind.getDeclaredFields())
				if (Modifier.isPublic(f.getModifiers()))
					assertEquals(kind.getSimpleName() + "." + f.getName(), f.get(timer), f.get(back));
		}
	}

	@Test
	public void theHourChimeRingsEachFullHourFromItsStartToItsEnd() {
		HourRingTimer chime = new HourRingTimer();
		chime.hour = 8;
		chime.endHour = 20;
		chime.timerRule.type = 0;
		chime.timerRule.w_days = "0,1,2,3,4,5,6";
		// With all seven days listed, a time of 6:10 gives 8:00 that day and 10:30 gives 11:00,
		// while 20:00, the end hour, moves the chime to 8:00 the next day.
		assertEquals(new DateTime(2026, 3, 2, 8, 0, 0).toMi(), chime.getNextActionTime(new DateTime(2026, 3, 2, 6, 10, 0)).toMi());
		assertEquals(new DateTime(2026, 3, 2, 11, 0, 0).toMi(), chime.getNextActionTime(new DateTime(2026, 3, 2, 10, 30, 0)).toMi());
		assertEquals(new DateTime(2026, 3, 3, 8, 0, 0).toMi(), chime.getNextActionTime(new DateTime(2026, 3, 2, 20, 0, 0)).toMi());
	}

	@Test
	public void editorsRefuseAMissingPathOrRecipientAndWhatOnlyTheAdvEditionMayDo() {
		BasePropAct pic = KindJobs.editor(TakePicTimer.class);
		// With no path, OK is refused with the no-path toast; once a path is picked, repeat item 1
		// is refused with the advanced-edition limit.
		assertNull(KindJobs.ok(pic));
		assertEquals(app.getString(R.string.prop_takepic_nopath), ShadowToast.getTextOfLatestToast());
		pic.findViewById(R.id.prop_takepic_path).performClick();
		KindJobs.pick(pic, new Intent().putExtra("curSelected", "/sdcard/pictures"));
		pic.DropdownSelected(R.id.prop_takepic_repeat, 1);
		assertNull(KindJobs.ok(pic));
		assertEquals(app.getString(R.string.app_adv_limit_takepicrepea), ShadowToast.getTextOfLatestToast());

		BasePropAct sms = KindJobs.editor(SMSTimer.class);
		((EditText) sms.findViewById(R.id.prop_sms_content)).setText("hi");
		assertNull(KindJobs.ok(sms));
		assertEquals(app.getString(R.string.prop_sms_nullerror), ShadowToast.getTextOfLatestToast());
		((EditText) sms.findViewById(R.id.prop_sms_receipt)).setText("1;2;3;4;5;6");
		// Six ';'-separated recipients are refused and five are accepted, so the limit sits at
		// five.
		assertNull(KindJobs.ok(sms));
		assertEquals(app.getString(R.string.app_adv_limit_smsreceiptcount), ShadowToast.getTextOfLatestToast());
		((EditText) sms.findViewById(R.id.prop_sms_receipt)).setText("1;2;3;4;5");
		assertNotNull(KindJobs.ok(sms));
	}

	/** A ringing alarm, started as AlarmTimer.Action starts it, on its screen. */
	private AlarmTimer ringing(int snap, int sum, int flip) {
		AlarmTimer timer = new AlarmTimer();
		timer.snap = snap;
		timer.isAnswerProblem = sum;
		timer.sensorGravity = flip;
		timer.ringType = 0;
		timer.ringPath = KindJobs.TONE.toString();
		// Media info with a duration of 60000 ms and no preparation delay lets the player load the
		// tone.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, KindJobs.TONE), new ShadowMediaPlayer.MediaInfo(60000, 0));
		app.appendTimer(timer);
		// Action is called directly, and the intents it sends are then picked up by
		// KindJobs.start.
		timer.Action(new StringBuilder());
		return timer;
	}

	@Test
	public void aNewAlarmEndsTheRingingOneAndKeepsTheServiceRunning() {
		AlarmTimer first = ringing(0, 0, 0);
		ServiceController<AlarmService> service = KindJobs.start(AlarmService.class, null, null);
		AlarmTimer second = ringing(0, 0, 0);
		KindJobs.start(AlarmService.class, service, null);

		// The newer alarm marks the first one ended (-1) while the service keeps running for the
		// second (0).
		assertEquals(-1, first.tmpSnapCount);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(0, second.tmpSnapCount);

		// A finish with the next alarm's start queued behind it stops the service for its own
		// start id only, which Android ignores once a later start has come.
		Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
		// Pausing the worker lets the finish and the next alarm's start queue up before either is
		// handled.
		shadowOf(worker).pause();
		// Start ids 2 and 3 are given by hand, so the id that stopSelf receives can be told apart.
		service.withIntent(new Intent(AlarmService.ACTION_FINISH_ALARM)).startCommand(0, 2);
		ringing(0, 0, 0);
		service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
		shadowOf(worker).unPause();
		shadowOf(worker).idle();
		assertEquals(-1, second.tmpSnapCount);
		// The finish stopped the service with its own id 2, although start 3 had already arrived.
		assertEquals(2, shadowOf(service.get()).getStopSelfId());
	}

	@Test
	public void aStopThatNeedsTheSumWaitsUntilItIsSolved() {
		ringing(3, 1, 0);
		KindJobs.start(AlarmService.class, null, null);
		AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, KindJobs.started(AlarmActivity.class)).setup().get();
		// All started services are drained, so the checks below see only what the screen sends.
		while (shadowOf(app).getNextStartedService() != null)
			;

		screen.findViewById(R.id.alarm_bottom).performClick();
		// When a sum is required, the first click starts no service and opens the problem dialog
		// instead.
		assertNull(shadowOf(app).peekNextStartedService());
		Dialog dlg = ShadowDialog.getLatestDialog();
		String[] sum = ((TextView) dlg.findViewById(R.id.alarm_arith_problem)).getText().toString().split(" ");
		// The problem text is split on spaces and tokens 0, 2 and 4 are taken as numbers; the
		// answer is the first number plus the product of the other two, so tokens 3, 4 and 5 give
		// 23.
		int answer = Integer.parseInt(sum[0]) + Integer.parseInt(sum[2]) * Integer.parseInt(sum[4]);
		((EditText) dlg.findViewById(R.id.alarm_arith_answer)).setText(String.valueOf(answer));
		// Typing the right answer closes the dialog without any button press, and the next click
		// then sends ACTION_STOP_ALARM.
		assertFalse(dlg.isShowing());
		screen.findViewById(R.id.alarm_bottom).performClick();
		assertEquals(AlarmService.ACTION_STOP_ALARM, shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void turningThePhoneOverStopsTheAlarm() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is registered so the alarm screen has a sensor to listen to for the
		// flip.
		Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(gravity);
		ringing(3, 0, 1);
		KindJobs.start(AlarmService.class, null, null);
		Robolectric.buildActivity(AlarmActivity.class, KindJobs.started(AlarmActivity.class)).setup()
				.newIntent(new Intent(app, AlarmActivity.class));
		while (shadowOf(app).getNextStartedService() != null)
			;

		// A face-up reading (z 9.8) followed by a face-down one (z -9.7) counts as turning the
		// phone over; the stop goes out once the main looper runs its posted work.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] { 0, 0, 9.8f }).build());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] { 0, 1, -9.7f }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AlarmService.ACTION_STOP_ALARM, shadowOf(app).getNextStartedService().getAction());
		// After stopping, the alarm screen no longer listens to the sensor.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	/** The phone's music, as the media store hands it over (a provider like the contacts one). */
	public static class Music extends SettingsTest.Contacts {
		/**
		 * Every query returns the same two rows, with values in the order of the asked projection;
		 * row 2 is b.mp3, the file the player fails to load.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { 1, "", "", "/sdcard/a.mp3", "a.mp3", 60000 });
			c.addRow(new Object[] { 2, "", "", "/sdcard/b.mp3", "b.mp3", 60000 });
			return c;
		}
	}

	@Test
	public void aMusicPickThatFailsToPlayOrIsCancelledLeavesTheEditorAsItWas() {
		Robolectric.setupContentProvider(Music.class, MediaStore.AUTHORITY);
		// As on a phone, a player call in a state that does not allow it fails.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		// Under ASSERT behavior, a player call made in a state that does not allow it throws, so
		// every editor must keep the player's states in order.
		SceneTimer scene = new SceneTimer();
		scene.ringMode = 2;
		BaseTimer[] timers = { new AlarmTimer(), new HourRingTimer(), scene };
		Class<?>[] editors = { AlarmPropAct.class, HourRingPropAct.class, ScenePropAct.class };
		int[] paths = { R.id.prop_alarm_ring_path, R.id.prop_alarm_ring_path, R.id.prop_scene_ring_callpath };
		for (int k = 0; k < timers.length; k++) {
			Intent edit = new Intent(app, editors[k]);
			// The timer is put into the intent the editor reads, as the main screen does when it
			// opens an existing timer.
			BasePropAct.setIntentTimer(timers[k], edit);
			Activity editor = Robolectric.buildActivity(editors[k].asSubclass(Activity.class), edit).setup().get();
			EditText path = (EditText) editor.findViewById(paths[k]);
			path.performClick();
			AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(dlg).clickOnItem(1); // the player cannot load b.mp3
			// Cancelling after the failed choice must leave the path as it was before.
			dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The picker is reopened and OK is pressed without choosing anything; the path must
			// then show a.mp3.
			path.performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(editors[k].getName(), "a.mp3", path.getText().toString());
			// Android requeries the cursors a screen manages when the screen comes back.
			for (Cursor c : shadowOf(editor).getManagedCursors())
				assertFalse(editors[k].getName(), c.isClosed());
		}
	}
}
