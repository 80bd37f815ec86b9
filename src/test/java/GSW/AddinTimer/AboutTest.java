/*
 * Drives the about screen and the screens it opens under Robolectric: the version text, the
 * recommend SMS, the code upgrade, the licence check, the PayPal purchase and the feedback screen.
 * Each test reaches the about screen through the main screen's menu. After each click it reads the
 * intent the screen started and builds that activity, because Robolectric records started
 * activities but does not launch them. Worker threads are waited out by polling the screen's
 * progress dialog field while the main looper is drained. The After hook clears PayPal's paid flag
 * so a paid run cannot carry over into the next test.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Supplier;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	@After
	public void unpaid() {
		PayPal.setPaidForTest(false);
	}

	/** Clicks the view and opens the screen that it starts, as Android would. */
	private static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
		from.findViewById(viewId).performClick();
		return start(from, cls);
	}

	/**
	 * Takes the last intent the screen started, checks that it names cls, and builds that activity
	 * with setup so that create, start and resume all run.
	 */
	private static <T extends Activity> T start(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static AboutActivity about() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// Menu item 5 of the main screen starts AboutActivity, which start then checks.
		shadowOf(main).clickMenuItem(5);
		return start(main, AboutActivity.class);
	}

	/** Runs the main looper until the screen's worker thread has answered and its dialog is gone. */
	private static void waitFor(Supplier<ProgressDialog> pd) throws InterruptedException {
		// Polls up to 1000 times at 10 ms each, about ten seconds, and returns early once the
		// dialog field is null. It never fails on its own, so callers assert afterwards.
		for (int i = 0; i < 1000 && pd.get() != null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsTheNormalEditionWithItsRegisterButton() {
		AboutActivity about = about();
		// The version line joins a fixed number with the normal-edition label, and the register
		// button is shown while the level is NORMAL.
		assertEquals("V1.0(" + about.getString(R.string.app_normal_version) + ")", text(about, R.id.about_version));
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_register).getVisibility());
		assertEquals(TheApp.VerLevel.NORMAL, TheApp.getApp().checkAdvancedVersion());
	}

	@Test
	public void recommendOpensTheMessagingAppWithTheText() {
		AboutActivity about = about();
		about.findViewById(R.id.about_recommend).performClick();
		Intent sms = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// An empty smsto: target leaves the recipient for the user to choose.
		assertEquals("smsto:", sms.getDataString());
		assertEquals(about.getString(R.string.about_recommend_body), sms.getStringExtra("sms_body"));
	}

	@Test
	public void upgradeAsksForACodeAndRefusesAWrongOne() {
		UpgradeActivity up = open(about(), R.id.about_register, UpgradeActivity.class);
		assertEquals("GDILM", text(up, R.id.upgrade_userid));
		// A click with no code gives the code-null toast. A wrong code gives the error toast,
		// keeps registeringCode empty and opens no dialog.
		up.findViewById(R.id.upgrade_action).performClick();
		assertEquals(up.getString(R.string.upgrade_codenull), ShadowToast.getTextOfLatestToast());
		((EditText) up.findViewById(R.id.upgrade_code)).setText("ABCDE");
		up.findViewById(R.id.upgrade_action).performClick();
		assertEquals(up.getString(R.string.upgrade_error), ShadowToast.getTextOfLatestToast());
		assertEquals("", up.registeringCode);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void theLicenceServerRefusesAndTheEditionStaysNormal() throws InterruptedException {
		UpgradeActivity up = open(about(), R.id.about_register, UpgradeActivity.class);
		// Sets registeringCode directly and starts the check without pressing the button.
		up.registeringCode = "12345";
		up.startVerify();
		waitFor(() -> up.pd);
		assertEquals(null, up.pd);
		assertEquals(up.getString(R.string.app_codeverifyerror),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refusal leaves upgradeCode empty and the level at NORMAL.
		assertEquals("", TheApp.getApp().setting.upgradeCode);
		assertEquals(TheApp.VerLevel.NORMAL, TheApp.getApp().checkAdvancedVersion());
	}

	/** Clicks the checkout button and hands the stand-in checkout screen's answer back. */
	private static void checkout(PaypalActivity pp) {
		LinearLayout panel = (LinearLayout) pp.findViewById(R.id.paypal_panel);
		assertEquals(1, panel.getChildCount());
		panel.getChildAt(0).performClick();
		// The intent started by the checkout button builds the PayPalActivity. Its result code is
		// then fed back to pp as an activity result, and idling runs whatever pp posts in reply.
		Intent intent = shadowOf(pp).getNextStartedActivity();
		PayPalActivity checkout = Robolectric.buildActivity(PayPalActivity.class, intent).setup().get();
		shadowOf(pp).receiveResult(intent, shadowOf(checkout).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPurchaseAnswersUnpaidAndOnlyATestSetPaymentRunsSetSuccess() throws InterruptedException {
		UpgradeActivity up = open(about(), R.id.about_register, UpgradeActivity.class);
		PaypalActivity pp = open(up, R.id.upgrade_paypalnow, PaypalActivity.class);
		waitFor(() -> pp.pd);
		// The price text is checked only after the worker thread has ended and pp.pd has been
		// cleared.
		assertEquals(pp.getString(R.string.paypal_price, "11.98"), text(pp, R.id.paypal_price));

		// With the paid flag off, the answer keeps view1 showing and no code is saved.
		checkout(pp);
		assertEquals(View.VISIBLE, pp.findViewById(R.id.paypal_view1).getVisibility());
		assertEquals(View.GONE, pp.findViewById(R.id.paypal_view2).getVisibility());
		assertEquals("", TheApp.getApp().setting.upgradeCode);
		assertEquals(TheApp.VerLevel.NORMAL, TheApp.getApp().checkAdvancedVersion());

		// With the paid flag on, view2 shows and a five-character code is saved; the file named by
		// the transaction-id text holds that same code.
		PayPal.setPaidForTest(true);
		checkout(pp);
		assertEquals(View.VISIBLE, pp.findViewById(R.id.paypal_view2).getVisibility());
		String code = TheApp.getApp().setting.upgradeCode;
		assertEquals(5, code.length());
		assertEquals(pp.getString(R.string.paypal_result_success2, code), text(pp, R.id.paypal_success_code));
		assertEquals(code, Helper.readFile(text(pp, R.id.paypal_success_tranid)));
	}

	@Test
	public void feedbackHandsItsTextToTheMailChooserOrSendsItBySms() {
		FeedBackActivity fb = open(about(), R.id.about_feedback, FeedBackActivity.class);
		// With the text empty, the click gives a toast and starts nothing.
		fb.findViewById(R.id.feedback_send_mail).performClick();
		assertEquals(fb.getString(R.string.feedback_send_null), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(fb).getNextStartedActivity());

		((EditText) fb.findViewById(R.id.feedback_text)).setText("works well");
		fb.findViewById(R.id.feedback_send_mail).performClick();
		// The mail goes through a chooser whose inner intent carries the text as EXTRA_TEXT.
		Intent chooser = shadowOf(fb).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("works well", mail.getStringExtra(Intent.EXTRA_TEXT));

		// The SMS button sends through SmsManager's multipart send, so the first part holds the
		// whole short text.
		fb.findViewById(R.id.feedback_send_sms).performClick();
		assertEquals("works well", shadowOf(SmsManager.getDefault())
				.getLastSentMultipartTextMessageParams().getParts().get(0));
		assertEquals(fb.getString(R.string.feedback_sending), ShadowToast.getTextOfLatestToast());
	}
}
