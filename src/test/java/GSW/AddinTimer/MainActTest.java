/*
 * These tests drive MainAct with one flight mode timer that setUp adds to the first page. They
 * cover adding a timer through the kind picker and its editor, editing from a row, and the context
 * menu's enable, delete, move, run-now and details items. They also cover the options menu,
 * scheduling, and the row text the service posts. The helpers lay out the list so that rows exist
 * as child views, find a timer's row by its title, and return an FMPropAct editor's result to the
 * main screen. Changes are checked on the in-memory timer and again on what app.db reads back.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GSW.AddinTimer.FM.FMPropAct;
import GSW.AddinTimer.FM.FMTimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {
	private TheApp app;
	private MainAct main;
	private FMTimer timer;

	@Before
	public void setUp() {
		app = TheApp.getApp();
		timer = new FMTimer();
		timer.title = "Test FM";
		timer.pageId = app.setting.pages.get(0).id;
		// The skip test below relies on this rule giving runs one day apart.
		timer.timerRule.type = 2;
		timer.timerRule.e_days = 1;
		timer.timerRule.e_year = 2000;
		app.appendTimer(timer);
		main = Robolectric.buildActivity(MainAct.class).setup().get();
	}

	private ListView list() {
		ListView lv = (ListView) main.findViewById(R.id.sms_list_listview);
		// Measuring and laying out at 480x800 creates the row views that getChildAt and
		// performItemClick need.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		return lv;
	}

	private ArrayList<String> shownTitles() {
		ListView lv = list();
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			titles.add(((BaseTimer) lv.getAdapter().getItem(i)).title);
		return titles;
	}

	private void contextItem(BaseTimer t, int item) {
		ListView lv = list();
		// A row is found by its title, so the titles shown must be unique.
		int pos = shownTitles().indexOf(t.title);
		// Opening the context menu on the row sets its target; item ids 0 to 4 are enable, delete,
		// move, run now and details, as the tests use them.
		main.openContextMenu(lv.getChildAt(pos));
		main.onContextItemSelected(new RoboMenuItem(item));
	}

	/** The editor's result (timeString) handed back to the main screen. */
	private Intent runEditor(Intent editorIntent, String newTitle) {
		Activity editor = Robolectric.buildActivity(FMPropAct.class, editorIntent).setup().get();
		((EditText) editor.findViewById(R.id.prop_title)).setText(newTitle);
		editor.findViewById(R.id.dialog_noti_ok).performClick();
		// The editor must accept the new title, or no result comes back.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		return shadowOf(editor).getResultIntent();
	}

	@Test
	public void addATimerThroughTheKindListAndItsEditor() {
		shadowOf(main).clickMenuItem(1);
		Intent append = shadowOf(main).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(AppendActivity.class, append).setup().get();
		// the device group (second panel) holds FM, key 3
		LinearLayout root = (LinearLayout) picker.findViewById(R.id.tools_append_root);
		GridView grid = (GridView) root.getChildAt(1).findViewById(R.id.calalog_alarm_content);
		// The group's grid is made visible and laid out so that its first item exists as a view to
		// click.
		grid.setVisibility(View.VISIBLE);
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 800);
		shadowOf(grid).performItemClick(0);
		shadowOf(main).receiveResult(append, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(FMPropAct.class.getName(), edit.getComponent().getClassName());
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, runEditor(edit, "Added"));

		assertTrue(shownTitles().contains("Added"));
		ArrayList<BaseTimer> stored = new ArrayList<BaseTimer>();
		app.db.readTimers(stored);
		boolean found = false;
		for (BaseTimer t : stored)
			found |= t.title.equals("Added") && t.pageId == app.setting.pages.get(0).id;
		// A match needs both the new title and the first page's id, so the added timer must have
		// landed on the current page.
		assertTrue(found);
	}

	@Test
	public void editATimerFromItsRow() {
		ListView lv = list();
		shadowOf(lv).performItemClick(shownTitles().indexOf("Test FM"));
		Intent edit = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(edit, Activity.RESULT_OK, runEditor(edit, "Edited"));

		assertEquals("Edited", app.getTimerById(timer.id).title);
		assertTrue(shownTitles().contains("Edited"));
		ArrayList<BaseTimer> stored = new ArrayList<BaseTimer>();
		app.db.readTimers(stored);
		for (BaseTimer t : stored)
			if (t.id == timer.id)
				assertEquals("Edited", t.title);
	}

	@Test
	public void enableAndDisableFromTheContextMenu() {
		contextItem(timer, 0);
		// Item 0 toggles the timer: the first use turns it off and the second turns it back on.
		assertEquals(0, timer.enable);
		contextItem(timer, 0);
		assertEquals(1, timer.enable);
		Intent service = null;
		// All started services are drained and the last one kept; it must be the notification
		// update.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			service = i;
		assertEquals(AtService.ACTION_UPDATE_NOTI, service.getAction());
	}

	@Test
	public void deleteAsksFirst() {
		contextItem(timer, 1);
		assertTrue(shownTitles().contains("Test FM"));
		// Delete only opens a confirmation, so the timer is still listed until the positive button
		// is pressed.
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.main_delete_warning), shadowOf(dlg).getMessage().toString());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The deletion finishes in work posted to the main looper, so that looper is idled before
		// checking.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getTimerById(timer.id));
		assertTrue(!shownTitles().contains("Test FM"));
	}

	@Test
	public void moveToAnotherPage() {
		contextItem(timer, 2);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra("canSelect", false));
		// selectedIndex is a position in app.setting.pages; the timer moves to that page and
		// leaves the list of the page shown.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectedIndex", 2));
		assertEquals(app.setting.pages.get(2).id, timer.pageId);
		assertTrue(!shownTitles().contains("Test FM"));

		// switching to that page shows it
		((LinearLayout) main.findViewById(R.id.page)).getChildAt(2).performClick();
		// Clicking the third child of the page bar switches to page 2, which lists the timer and
		// shows the page's name in the title.
		assertTrue(shownTitles().contains("Test FM"));
		assertEquals(app.setting.pages.get(2).name,
				((TextView) main.findViewById(R.id.title_right_text)).getText().toString());
	}

	@Test
	public void runNowHandsTheTimerToTheServiceAsATest() {
		while (shadowOf(app).getNextStartedService() != null)
			;
		contextItem(timer, 3);
		Intent run = shadowOf(app).getNextStartedService();
		assertEquals(AtService.ACTION_GSS_ONTIMER, run.getAction());
		// The ids extra carries the timer id as text, and isTesting marks this as a run-now rather
		// than a scheduled run.
		assertEquals(String.valueOf(timer.id), run.getStringExtra("ids"));
		assertTrue(run.getBooleanExtra("isTesting", false));
	}

	@Test
	public void skipAndCancelTheSkipInTheDetails() {
		DateTime first = timer.getNextActionTime();
		contextItem(timer, 4);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertEquals("Test FM", ((TextView) dlg.findViewById(R.id.actlable_name)).getText().toString());
		dlg.findViewById(R.id.actlable_skip).performClick();
		// skipStr holds the skipped run's time in milliseconds as text; cancelling the skip
		// empties it and restores the first time.
		assertEquals(String.valueOf(first.toMi()), timer.skipStr);
		// the skipped run is passed over once: the next one is a day later
		assertEquals(first.toMi() + 24L * 3600 * 1000, timer.getNextActionTime().toMi());
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.actlable_cancelskip).getVisibility());

		dlg.findViewById(R.id.actlable_cancelskip).performClick();
		assertEquals("", timer.skipStr);
		assertEquals(first.toMi(), timer.getNextActionTime().toMi());
	}

	@Test
	public void theMenuOpensItsScreensAndSwitchesTheService() {
		// Each pair holds a menu item id and the index of the screen it should start.
		int[][] targets = { { 2, 0 }, { 3, 1 }, { 5, 2 } };
		Class<?>[] screens = { PageListActivity.class, OptionActivity.class, AboutActivity.class };
		for (int[] t : targets) {
			shadowOf(main).clickMenuItem(t[0]);
			assertEquals(screens[t[1]].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Menu item 4 switches off the whole service, and the left title then shows the disabled
		// text.
		shadowOf(main).clickMenuItem(4);
		assertEquals(0, app.setting.enable);
		assertEquals(main.getString(R.string.main_title_disable),
				((TextView) main.findViewById(R.id.title_left_text)).getText().toString());
	}

	@Test
	public void aDisabledTimerIsNotScheduled() {
		// Every timer is disabled first, so only this one can be scheduled; disabled again, its
		// nextTime goes back to 0 and no alarm is left pending.
		for (BaseTimer t : app.timers)
			t.enable = 0;
		timer.enable = 1;
		app.scheduleNextTimer(false);
		assertTrue(timer.nextTime > 0);
		timer.enable = 0;
		app.scheduleNextTimer(false);
		assertEquals(0, timer.nextTime);
		assertNull(shadowOf((android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE))
				.getNextScheduledAlarm());
	}

	@Test
	public void theListShowsWhatTheServicePostsWhileATimerRuns() {
		timer.tag = "Runing...";
		app.updateMainActivity(0);
		// updateMainActivity posts its work to the main looper, so the looper is idled before the
		// row's text is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = list();
		TextView demo = (TextView) lv.getChildAt(shownTitles().indexOf("Test FM")).findViewById(R.id.sms_list_item_demo);
		assertEquals("Runing...", demo.getText().toString());
	}
}
