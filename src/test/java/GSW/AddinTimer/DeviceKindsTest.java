/*
 * Each test opens one kind's editor through KindJobs.editor, sets its controls, and saves it with
 * KindJobs.ok. It then fires the timer through AtService with KindJobs.fire and checks both the
 * device state Robolectric keeps and the text the run logged. The fields hold the app, its content
 * resolver and the audio manager, so settings and ringer mode are read from the same objects the
 * timers write to.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import GSW.AddinTimer.FM.FMTimer;
import GSW.AddinTimer.Reboot.RebootTimer;
import GSW.AddinTimer.Scene.BrightnessActivity;
import GSW.AddinTimer.Scene.SceneTimer;
import GSW.AddinTimer.Shutdown.ShutdownTimer;
import GSW.AddinTimer.Wifi.WifiTimer;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.CheckBox;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Kinds that switch a setting of the device: flight mode, wifi, reboot, shutdown, scene. */
@RunWith(RobolectricTestRunner.class)
public class DeviceKindsTest {
	TheApp app = TheApp.getApp();
	ContentResolver cr = app.getContentResolver();
	AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

	@Test
	public void flightModeTimerEntersFlightModeAndKeepsWifiOn() throws Exception {
		BasePropAct editor = KindJobs.editor(FMTimer.class);
		((CheckBox) editor.findViewById(R.id.prop_fm_isclosewifi)).setChecked(false);
		// The close-wifi box was unchecked just above, and with it unchecked the test expects
		// AIRPLANE_MODE_RADIOS to hold only "cell".
		FMTimer timer = (FMTimer) KindJobs.ok(editor);

		String log = KindJobs.fire(timer, null);
		assertEquals(1, Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON));
		assertEquals("cell", Settings.System.getString(cr, Settings.System.AIRPLANE_MODE_RADIOS));
		assertTrue(log.contains("enter air mode"));
	}

	@Test
	public void wifiTimerTurnsWifiOff() {
		BasePropAct editor = KindJobs.editor(WifiTimer.class);
		// Dropdown item 0 of the wifi state is the off choice, as the title check on the saved
		// timer confirms.
		editor.DropdownSelected(R.id.prop_wifi_state, 0);
		WifiTimer timer = (WifiTimer) KindJobs.ok(editor);
		assertEquals(app.getString(R.string.prop_wifi_off), timer.title);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wifi is switched on first, so wifi reading off afterwards shows that the run changed it.
		wifi.setWifiEnabled(true);

		String log = KindJobs.fire(timer, null);
		assertFalse(wifi.isWifiEnabled());
		assertTrue(log.contains("close wifi"));
	}

	@Test
	public void rebootTimerSilencesThePhoneAndRunsTheRebootBinary() {
		BasePropAct editor = KindJobs.editor(RebootTimer.class);
		((CheckBox) editor.findViewById(R.id.prop_reboot_silent)).setChecked(true);
		RebootTimer timer = (RebootTimer) KindJobs.ok(editor);
		// The ringer starts normal, so silent afterwards comes from the run, which the checked
		// silent box asks for.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

		String log = KindJobs.fire(timer, null);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		// After the run an executable file named reboot exists in the app's data directory; the
		// shutdown test expects the same file.
		assertTrue(new File(app.getApplicationInfo().dataDir, "reboot").canExecute());
		assertTrue(log.contains("reboot...."));
		// The log is passed as the failure message, so a run that wrote ERROR shows its whole
		// text.
		assertFalse(log, log.contains("ERROR"));
	}

	@Test
	public void shutdownTimerRunsTheRebootBinary() {
		ShutdownTimer timer = (ShutdownTimer) KindJobs.ok(KindJobs.editor(ShutdownTimer.class));

		String log = KindJobs.fire(timer, null);
		assertTrue(new File(app.getApplicationInfo().dataDir, "reboot").canExecute());
		assertTrue(log.contains("shutdown...."));
		assertFalse(log, log.contains("ERROR"));
	}

	@Test
	public void sceneTimerSetsRingerRingtoneAndBrightness() throws Exception {
		BasePropAct editor = KindJobs.editor(SceneTimer.class);
		// The test expects volume mode item 2 to give the vibrate ringer and light item 6 to give
		// brightness 127 with "set brightness=6" in the log.
		editor.DropdownSelected(R.id.prop_scene_vol_mode, 2);
		editor.DropdownSelected(R.id.prop_scene_ring_noti, 0);
		editor.DropdownSelected(R.id.prop_scene_light, 6);
		KindJobs.pickTone(editor, R.id.prop_scene_ring_callpath);
		SceneTimer timer = (SceneTimer) KindJobs.ok(editor);

		String log = KindJobs.fire(timer, null);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(KindJobs.TONE, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		// The brightness is read only after the BrightnessActivity the run started has been
		// created from its own intent, which KindJobs.started picks out of the started activities.
		Robolectric.buildActivity(BrightnessActivity.class, KindJobs.started(BrightnessActivity.class)).create();
		assertEquals(127, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
		assertTrue(log.contains("set brightness=6"));
	}
}
