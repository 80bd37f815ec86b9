/*
 * Opens FMPropAct on a timer passed in its intent, edits fields through the real views and
 * dialogs, and reads the edited timer back from the result intent. One test covers a full edit,
 * one covers the refusals of OK, and one covers the base-time form of rule type 5. A refused OK
 * leaves the editor open and shows an error toast.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import GSW.AddinTimer.FM.FMPropAct;
import GSW.AddinTimer.FM.FMTimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BasePropActTest {
	private static FMPropAct open(BaseTimer timer) {
		Intent intent = new Intent(TheApp.getApp(), FMPropAct.class);
		// setIntentTimer and getIntentTimer are the pair that carry a timer into the editor and
		// back out of it.
		BasePropAct.setIntentTimer(timer, intent);
		return Robolectric.buildActivity(FMPropAct.class, intent).setup().get();
	}

	@Test
	public void titleTimeAndRuleEditedComeBackInTheTimeString() {
		FMTimer timer = new FMTimer();
		timer.timerRule.type = 1;
		FMPropAct act = open(timer);
		// the first tab shows the title; the second the kind's own fields
		assertTrue(act.findViewById(R.id.prop_title).isShown());
		((TabHost) act.findViewById(R.id.tabhost)).setCurrentTab(1);
		assertTrue(act.findViewById(R.id.prop_fm_state).isShown());
		((TabHost) act.findViewById(R.id.tabhost)).setCurrentTab(0);
		((EditText) act.findViewById(R.id.prop_title)).setText("Night");
		// Pressing the time field opens a TimePickerDialog; updateTime followed by the positive
		// button sets the time to 22:45.
		act.findViewById(R.id.prop_time).performClick();
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(22, 45);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		act.findViewById(R.id.prop_timerule_style).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // every week
		act.findViewById(R.id.prop_timerule_days).performClick();
		// Idling first lets the days dialog be shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(days).clickOnItem(0); // + Sunday
		shadowOf(days).clickOnItem(5); // - Friday
		// Confirming the days and idling again stores the new day list before OK is pressed.
		days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		act.findViewById(R.id.dialog_noti_ok).performClick();

		// OK finishes with RESULT_OK, and the rule type is 0 because the first style item was
		// picked.
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		BaseTimer back = BasePropAct.getIntentTimer(shadowOf(act).getResultIntent());
		assertEquals("Night", back.title);
		assertEquals(22, back.hour);
		assertEquals(45, back.minute);
		assertEquals(0, back.timerRule.type);
		assertEquals("0,1,2,3,4", back.timerRule.w_days);
	}

	/** Opens the editor on timer, types text into the field (if any) and presses OK. */
	private static void assertRefused(FMTimer timer, int fieldId, String text, int errResId) {
		FMPropAct act = open(timer);
		if (fieldId != 0)
			((EditText) act.findViewById(fieldId)).setText(text);
		act.findViewById(R.id.dialog_noti_ok).performClick();
		// isFinishing staying false shows that OK did not close the editor.
		assertFalse(act.isFinishing());
		assertEquals(act.getString(errResId), ShadowToast.getTextOfLatestToast());
	}

	private static FMTimer timer(int type) {
		FMTimer t = new FMTimer();
		t.timerRule.type = type;
		return t;
	}

	@Test
	public void theTitleMustBeFilledAndFreeOfTheSeparator() {
		// An empty title and one containing | are both refused with the same message.
		assertRefused(timer(1), R.id.prop_title, "", R.string.prop_base_title_error);
		assertRefused(timer(1), R.id.prop_title, "a|b", R.string.prop_base_title_error);
	}

	@Test
	public void eachRuleTypeRefusesOkWithoutItsRequiredFields() {
		FMTimer week = timer(0);
		week.timerRule.w_days = "";
		// Each of these cases empties a list that its rule needs: the weekly days, the monthly
		// months, the monthly days, or the weekdays for m_type 1.
		assertRefused(week, 0, null, R.string.prop_timerule_err);
		// For rule 2, a non-number gives the general error, while 0 gives its own error.
		assertRefused(timer(2), R.id.prop_timerule_every_day, "x", R.string.prop_timerule_err);
		assertRefused(timer(2), R.id.prop_timerule_every_day, "0", R.string.prop_timerule_edays_err);
		FMTimer months = timer(3);
		months.timerRule.m_months = "";
		assertRefused(months, 0, null, R.string.prop_timerule_err);
		FMTimer days = timer(3);
		days.timerRule.m_days = "";
		assertRefused(days, 0, null, R.string.prop_timerule_err);
		FMTimer wdays = timer(3);
		wdays.timerRule.m_type = 1;
		wdays.timerRule.m_wdays = "";
		assertRefused(wdays, 0, null, R.string.prop_timerule_err);
		// A back rule of 0 minutes is refused.
		assertRefused(timer(5), R.id.prop_timerule_back_mins, "0", R.string.prop_timerule_back_err);
	}

	@Test
	public void aBackRuleShowsItsBaseTimeAndReturnsTheTarget() {
		FMTimer t = timer(5);
		t.timerRule.b_year = 2030;
		t.timerRule.b_month = 1;
		t.timerRule.b_day = 1;
		t.hour = 0;
		t.minute = 15;
		FMPropAct act = open(t);
		// A base time of 00:15 on 2030-01-01 shows as 23:45 on 2029-12-31, 30 minutes earlier,
		// across midnight and the year end.
		assertEquals("23:45", ((EditText) act.findViewById(R.id.prop_time)).getText().toString());
		assertEquals("2029-12-31", ((EditText) act.findViewById(R.id.prop_timerule_back_date)).getText().toString());
		act.findViewById(R.id.dialog_noti_ok).performClick();
		BaseTimer back = BasePropAct.getIntentTimer(shadowOf(act).getResultIntent());
		// Pressing OK with nothing changed returns the same timer string, so the shown form
		// converts back exactly.
		assertEquals(t.toTimerString(), back.toTimerString());
	}
}
