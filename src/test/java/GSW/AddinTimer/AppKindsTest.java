/*
 * Each test opens a timer kind's editor, answers its picker, presses OK and fires the resulting
 * timer through KindJobs. It then checks the log text that comes back and what the shadowed phone
 * recorded.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GSW.AddinTimer.RunApp.RunAppTimer;
import GSW.AddinTimer.SMS.SMSTimer;
import GSW.AddinTimer.TakePic.TakePicTimer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;

/** Kinds that reach another app or part of the phone: run an app, send an SMS, take a picture. */
@RunWith(RobolectricTestRunner.class)
public class AppKindsTest {
	TheApp app = TheApp.getApp();

	@Test
	public void runAppTimerStartsThePickedApp() {
		BasePropAct editor = KindJobs.editor(RunAppTimer.class);
		editor.findViewById(R.id.prop_runapp_app).performClick();
		// The picked app is this app itself, so firing the timer can start MainAct.
		KindJobs.pick(editor, new Intent().putExtra("appName", "Timer").putExtra("appPackageName", app.getPackageName()));
		RunAppTimer timer = (RunAppTimer) KindJobs.ok(editor);

		String log = KindJobs.fire(timer, null);
		assertNotNull(KindJobs.started(MainAct.class));
		assertTrue(log.contains("open Timer(GSW.AddinTimer)"));

		// A package that is not installed must produce a logged error, not a thrown exception.
		timer.app = "org.example.gone";
		log = KindJobs.fire(timer, null);
		assertTrue(log, log.contains("ERROR: no launch intent!"));
		assertFalse(log, log.contains("Exception"));
	}

	@Test
	public void smsTimerSendsTheTextAndSavesItOnceTheRadioReportsItSent() {
		BasePropAct editor = KindJobs.editor(SMSTimer.class);
		((EditText) editor.findViewById(R.id.prop_sms_receipt)).setText("Tom<5551234>");
		((EditText) editor.findViewById(R.id.prop_sms_content)).setText("wake up");
		SMSTimer timer = (SMSTimer) KindJobs.ok(editor);

		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The Runnable plays the radio's part while the timer waits. It polls up to 100 times at
		// 50 ms for the send, reports every sent PendingIntent as RESULT_OK, and drains the main
		// looper so that the result is handled.
		String log = KindJobs.fire(timer, new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < 100 && sms.getLastSentMultipartTextMessageParams() == null; i++)
					Helper.sleep(50);
				try {
					for (PendingIntent sent : sms.getLastSentMultipartTextMessageParams().getSentIntents())
						sent.send(Activity.RESULT_OK);
				} catch (PendingIntent.CanceledException e) {
					throw new AssertionError(e);
				}
				shadowOf(Looper.getMainLooper()).idle();
			}
		});
		// The recipient text Tom<5551234> yields only the number inside the angle brackets.
		assertEquals("5551234", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
		assertEquals(Arrays.asList("wake up"), sms.getLastSentMultipartTextMessageParams().getParts());
		assertTrue(log, log.contains("send OK"));
		ShadowContentResolver.InsertStatement saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
		assertEquals("content://sms/", saved.getUri().toString());
		assertEquals("wake up", saved.getContentValues().getAsString("body"));
	}

	@Test
	public void takePicTimerTakesAPictureIntoTheFolder() {
		File folder = new File(app.getFilesDir(), "pictures");
		folder.mkdirs();
		BasePropAct editor = KindJobs.editor(TakePicTimer.class);
		editor.findViewById(R.id.prop_takepic_path).performClick();
		KindJobs.pick(editor, new Intent().putExtra("curSelected", folder.getPath()));
		// Dropdown index 0 picks the first autofocus option.
		editor.DropdownSelected(R.id.prop_takepic_autofocus, 0);
		TakePicTimer timer = (TakePicTimer) KindJobs.ok(editor);

		String log = KindJobs.fire(timer, null);
		// Exactly one file appears in the folder, and the log names its full path.
		String[] pictures = folder.list();
		assertEquals(1, pictures.length);
		assertTrue(log, log.contains("picture saved to " + new File(folder, pictures[0])));
	}
}
