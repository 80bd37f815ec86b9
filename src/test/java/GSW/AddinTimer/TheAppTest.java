/*
 * Robolectric tests drive the app's main activity, save and reread timers and settings through the
 * database adapter, and check the seeded holiday timers. They depend on the data the app seeds at
 * first start: two timers on the first page, at least one stored timer row, three pages (so the
 * page added here is the fourth), and Mother's Day and Father's Day timers.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import GSW.AddinTimer.FM.FMTimer;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TheAppTest {
	@Test
	public void startShowsTheSeededTimersOfTheFirstPageAndStartsTheService() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		ListView lv = (ListView) main.findViewById(R.id.sms_list_listview);
		assertEquals(2, lv.getAdapter().getCount());
		// The ListView creates no child rows until it is measured and laid out, so getChildAt(0)
		// would return null without these two calls.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		assertEquals(main.getString(R.string.prop_fm_on),
				((TextView) lv.getChildAt(0).findViewById(R.id.sms_list_item_title)).getText().toString());
		// Robolectric records every startService call on the application, and this returns the
		// earliest intent not yet taken.
		Intent started = shadowOf(TheApp.getApp()).getNextStartedService();
		assertEquals(AtService.class.getName(), started.getComponent().getClassName());
		assertEquals(AtService.ACTION_UPDATE_NOTI, started.getAction());
	}

	@Test
	public void aSavedTimerReadsBackWithItsFields() {
		TheApp app = TheApp.getApp();
		FMTimer timer = new FMTimer();
		timer.title = "night";
		timer.pageId = 101;
		timer.hour = 22;
		timer.minute = 15;
		timer.state = 0;
		timer.isCloseWifi = 0;
		timer.timerRule.type = 0;
		timer.timerRule.w_days = "0,6";
		app.appendTimer(timer);
		// skipStr changes only after the append, so the reread value proves that modifyTimer's
		// update path writes it.
		timer.skipStr = "12345";
		app.modifyTimer(timer);

		ArrayList<BaseTimer> reread = new ArrayList<BaseTimer>();
		// A second adapter is opened here, so the read does not depend on app.db's connection
		// state.
		MyDBAdapter db = new MyDBAdapter(app).open();
		db.readTimers(reread);
		db.close();
		FMTimer back = null;
		// The loop matches on timer.id, so appendTimer must leave the stored row's id in the
		// timer, or back stays null.
		for (BaseTimer t : reread)
			if (t.id == timer.id)
				back = (FMTimer) t;
		assertNotNull(back);
		assertEquals(timer.toTimerString(), back.toTimerString());
		assertEquals("0,6", back.timerRule.w_days);
		assertEquals("12345", back.skipStr);
	}

	@Test
	public void aStoredRowOfAnUnknownKindIsPassedOver() {
		TheApp app = TheApp.getApp();
		ArrayList<BaseTimer> before = new ArrayList<BaseTimer>();
		app.db.readTimers(before);
		ContentValues cv = new ContentValues();
		// This rewrites the first stored row's param with a kind name that readTimers does not
		// know. readTimers then drops that row rather than failing, so the count falls by exactly
		// one.
		cv.put("param", "Nothing|1$100$x$1$1$0$$1$0$0$1$1|0");
		// updateRows returns the number of changed rows, and exactly one row must match the id.
		assertEquals(true, app.db.updateRows("timer", cv, before.get(0).id) == 1);

		ArrayList<BaseTimer> after = new ArrayList<BaseTimer>();
		app.db.readTimers(after);
		assertEquals(before.size() - 1, after.size());
	}

	@Test
	public void settingsSurviveASaveAndReload() {
		TheApp app = TheApp.getApp();
		app.setting.logDur = 6;
		app.setting.pages.add(new Page("Work", 4));
		app.saveSetting();

		Setting reread = new Setting();
		app.db.readSetting(reread);
		assertEquals(6, reread.logDur);
		assertEquals(4, reread.pages.size());
		assertEquals("Work", reread.pages.get(3).name);
	}

	@Test
	public void theSeededHolidaysFallOnTheirSundays() {
		TheApp app = TheApp.getApp();
		// 2027 begins on a Friday, so May 2 is its first Sunday and May 9 its second, and June 6
		// is its first Sunday and June 20 its third.
		DateTime from = new DateTime(2027, 1, 1, 0, 0, 0);
		for (BaseTimer t : app.timers) {
			if (t.title.equals(app.getString(R.string.timer_default_motherday_title)))
				assertEquals(new DateTime(2027, 5, 9, 10, 18, 0).toMi(), t.getNextActionTime(from).toMi());
			if (t.title.equals(app.getString(R.string.timer_default_fatherday_title)))
				assertEquals(new DateTime(2027, 6, 20, 10, 18, 0).toMi(), t.getNextActionTime(from).toMi());
		}
	}
}
