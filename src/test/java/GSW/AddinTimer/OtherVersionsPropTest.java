/*
 * Opens editor activities for many timer kinds, plus the incoming fake-call screen, by building
 * them in Robolectric with a timer packed into their starting intent. The open helper writes the
 * timer into the intent and runs the full setup, so each editor sees its timer while it is
 * created. Editors that stay open are checked for not finishing and for showing the timer's
 * fields. Editors for kinds that no TimerDef makes are expected to finish at once. The call screen
 * is fed a timer string and must close itself once its wait time passes on the main looper.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GSW.AddinTimer.FM.FMTimer;
import GSW.AddinTimer.HourRing.HourRingTimer;
import GSW.AddinTimer.Reboot.RebootTimer;
import GSW.AddinTimer.RunApp.RunAppTimer;
import GSW.AddinTimer.SMS.SMSTimer;
import GSW.AddinTimer.Scene.SceneTimer;
import GSW.AddinTimer.Shutdown.ShutdownTimer;
import GSW.AddinTimer.TakePic.TakePicTimer;
import GSW.AddinTimer.Wifi.WifiTimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Other versions' editors and the fake call screen, which no route of the program reaches, open
 * when started directly.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsPropTest {
	/**
	 * Packs the timer into a fresh intent with setIntentTimer and returns the editor after setup,
	 * so its fields are already filled from that timer.
	 */
	private static <T extends Activity> T open(Class<T> cls, BaseTimer timer) {
		Intent intent = new Intent();
		BasePropAct.setIntentTimer(timer, intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void screensOpen() {
		SceneTimer scene = new SceneTimer();
		scene.ringMode = 3;
		scene.ringPath = "/sdcard/rings";
		// Order matters here: the later asserts read the FM editor at index 0 and the scene editor
		// at index 6.
		Activity[] editors = { open(FMPropAct.class, new FMTimer()), open(RebootPropAct.class, new RebootTimer()),
				open(ShutdownPropAct.class, new ShutdownTimer()), open(WifiPropAct.class, new WifiTimer()),
				open(RunAppPropAct.class, new RunAppTimer()), open(SMSPropAct.class, new SMSTimer()),
				open(ScenePropAct.class, scene), open(TakePicPropAct.class, new TakePicTimer()),
				open(HourRingPropAct.class, new HourRingTimer()) };
		for (Activity act : editors)
			assertFalse(act.isFinishing());
		assertEquals("/sdcard/rings", text(editors[6], R.id.prop_scene_ring_callpath));
		assertEquals(new FMTimer().title, text(editors[0], R.id.prop_title));

		// no TimerDef makes these kinds' timers: the editor says so and closes
		assertTrue(open(DataConnPropAct.class, new DataConnConfig()).isFinishing());
		assertTrue(open(VCallPropAct.class, new VCallSettings()).isFinishing());
		assertTrue(open(VSMSPropAct.class, new VSMSSettings()).isFinishing());

		VCallSettings call = new VCallSettings();
		call.number = "Ann<555>";
		// The number holds a name with the phone number in angle brackets, so "Ann<555>" must show
		// as "Ann" and "555" on the screen.
		Intent intent = new Intent().putExtra("vcall", call.toTimerString());
		Activity incoming = Robolectric.buildActivity(VCallIncomingActivity.class, intent).setup().get();
		assertEquals("Ann", text(incoming, R.id.incoming_name));
		assertEquals("555", text(incoming, R.id.incoming_phone));
		// Moves the paused main looper's clock forward by the timer's own wait, so the screen's
		// delayed close runs; waitSec keeps its default here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(call.waitSec));
		assertTrue(incoming.isFinishing());
	}
}
