/*
 * Each test sets up a timer through its real editor using the KindJobs helpers, fires it, and
 * checks what the user would see or hear. The alarm test follows one ring through AlarmService.
 * Firing starts the service, which posts a notification keyed by the timer id and starts the alarm
 * screen. Stop on the screen snoozes and the finish menu item ends the ring, but each action takes
 * effect only after the service is started again with the same controller. The chime test captures
 * every buffer written to an AudioTrack and counts how many match the now clip.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GSW.AddinTimer.Alarm.AlarmActivity;
import GSW.AddinTimer.Alarm.AlarmService;
import GSW.AddinTimer.Alarm.AlarmTimer;
import GSW.AddinTimer.HourRing.HourRingTimer;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Kinds that ring: the alarm with its screen, and the hour chime. */
@RunWith(RobolectricTestRunner.class)
public class RingKindsTest {
	TheApp app = TheApp.getApp();

	@Test
	public void alarmRingsOnItsScreenSnoozesOnStopAndEndsOnFinish() {
		BasePropAct editor = KindJobs.editor(AlarmTimer.class);
		((EditText) editor.findViewById(R.id.prop_alarm_demo)).setText("get up");
		editor.DropdownSelected(R.id.prop_alarm_snap_dur, 1);
		editor.DropdownSelected(R.id.prop_alarm_ring_type, 0);
		KindJobs.pickTone(editor, R.id.prop_alarm_ring_path);
		AlarmTimer timer = (AlarmTimer) KindJobs.ok(editor);
		// ShadowMediaPlayer needs media info registered for the chosen tone before it can play it;
		// here the tone is 60 seconds long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, KindJobs.TONE), new ShadowMediaPlayer.MediaInfo(60000, 0));

		KindJobs.fire(timer, null);
		ServiceController<AlarmService> service = KindJobs.start(AlarmService.class, null, null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the timer id cast to int.
		assertNotNull(shadowOf(nm).getNotification((int) timer.id));
		AlarmActivity screen = Robolectric.buildActivity(AlarmActivity.class, KindJobs.started(AlarmActivity.class)).setup().get();
		assertEquals("get up", ((TextView) screen.findViewById(R.id.alarm_demo)).getText().toString());

		// The stop click is only seen once the same service controller is started again on the
		// next line.
		screen.findViewById(R.id.alarm_bottom).performClick();
		KindJobs.start(AlarmService.class, service, null);
		// Snooze item 1 must push the next ring more than 180000 ms, which is three minutes, past
		// now.
		assertEquals(1, timer.tmpSnapCount);
		assertTrue(timer.tmpSnapTime > System.currentTimeMillis() + 3 * 60 * 1000);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		boolean snoozed = false;
		// Any scheduled alarm whose trigger time equals the snooze time shows the snooze was
		// booked with AlarmManager.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			snoozed |= a.getTriggerAtMs() == timer.tmpSnapTime;
		assertTrue(snoozed);
		assertTrue(KindJobs.log(timer).contains("Stop Alarm as Start Service..."));

		// Menu item 100 is the finish action; the restart that follows lets the service end the
		// ring, clear the notification and stop itself.
		shadowOf(screen).clickMenuItem(100);
		KindJobs.start(AlarmService.class, service, null);
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(nm).getNotification((int) timer.id));
		assertTrue(KindJobs.log(timer).contains("finishAlarm"));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void hourChimeSpeaksTheTimeTwice() throws Exception {
		BasePropAct editor = KindJobs.editor(HourRingTimer.class);
		editor.DropdownSelected(R.id.prop_alarm_ringtime, 2);
		editor.DropdownSelected(R.id.prop_alarm_ringinterval, 0);
		HourRingTimer timer = (HourRingTimer) KindJobs.ok(editor);
		// Each buffer is cloned, because the caller may reuse the array after the write returns.
		final List<byte[]> spoken = new ArrayList<byte[]>();
		ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
			@Override
			public void onAudioDataWritten(android.media.AudioTrack track, byte[] data, android.media.AudioFormat format) {
				spoken.add(data.clone());
			}
		});

		KindJobs.fire(timer, null);
		InputStream now = app.getAssets().open("timering0/now.pcm");
		byte[] clip = new byte[now.available()];
		now.read(clip);
		int nows = 0;
		// Buffers are compared byte for byte, so only a write holding exactly the whole now clip
		// is counted.
		for (byte[] data : spoken)
			if (Arrays.equals(clip, data))
				nows++;
		// Ring time item 2 with interval item 0 must speak the now clip exactly twice.
		assertEquals(2, nows);
	}
}
