/*
 * Robolectric tests for the settings, page list and picker screens, driven as a user would drive
 * them: from the main menu, by row clicks, dialog choices and the back key. Most tests check a
 * change in two places, the in-memory TheApp setting or timer and the copy read back from the app
 * database, so both the screen's result and the save are covered. Pickers are opened from an
 * editor's button and driven until they set RESULT_OK. Their result intent is then handed back to
 * the editor, whose OK packs the timer into its own result. Screens that list folders, apps or
 * contacts fill their lists on a worker thread, so the tests poll the main looper until the list
 * appears.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GSW.AddinTimer.Alarm.AlarmPropAct;
import GSW.AddinTimer.Alarm.AlarmTimer;
import GSW.AddinTimer.RunApp.AppListActivity;
import GSW.AddinTimer.RunApp.RunAppPropAct;
import GSW.AddinTimer.RunApp.RunAppTimer;
import GSW.AddinTimer.SMS.ContactListActivity;
import GSW.AddinTimer.SMS.SMSPropAct;
import GSW.AddinTimer.SMS.SMSTimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Builds a fresh main screen, picks a menu item by id and returns the intent it started, so
	 * each screen opens with exactly the extras the menu gives it.
	 */
	private static Intent fromMenu(int itemId) {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		shadowOf(main).clickMenuItem(itemId);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Sends only the key-down of back straight to onKeyDown; the screens under test save and set
	 * their result from there.
	 */
	private static void back(Activity act) {
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * A ListView has no child rows until it is measured and laid out; a height of 2000 px keeps
	 * every row of these short lists on screen before the item click.
	 */
	private static void clickRow(ListView lv, int pos) {
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		shadowOf(lv).performItemClick(pos);
	}

	@Test
	public void anOptionChangedAndSavedOnBackReachesTheSettingAndTheDb() {
		Intent intent = fromMenu(3);
		OptionActivity act = Robolectric.buildActivity(OptionActivity.class, intent).setup().get();
		ListView lv = (ListView) act.findViewById(R.id.setting_base_listview);
		clickRow(lv, 4); // logdur: values 1|2|3|6
		// Item 3 is the fourth value, 6, which both asserts then expect.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		back(act);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals(6, TheApp.getApp().setting.logDur);
		Setting stored = new Setting();
		TheApp.getApp().db.readSetting(stored);
		assertEquals(6, stored.logDur);
	}

	/**
	 * Types into the newest dialog's edit box and presses its OK; a refused text leaves the dialog
	 * open.
	 */
	private static void editDialog(String text) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		((TextView) dlg.findViewById(R.id.dialog_edit_text)).setText(text);
		dlg.findViewById(R.id.dialog_edit_ok).performClick();
	}

	/**
	 * Long-clicks a row to open its action list and picks an action by index: 0 rename, 1 icon, 2
	 * delete, 3 move up.
	 */
	private static void rowAction(PageListActivity act, int pos, int action) {
		act.onItemLongClick(null, null, pos, pos);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
	}

	@Test
	public void pagesEditedAreSavedOnBackButAPageWithTimersIsNotDeleted() {
		Intent intent = fromMenu(2);
		PageListActivity act = Robolectric.buildActivity(PageListActivity.class, intent).setup().get();
		// Menu item 100 adds a page and asks for its name in the edit dialog; the new page goes to
		// the end of the list.
		shadowOf(act).clickMenuItem(100);
		editDialog("Work");
		// Renaming the second page to Work clashes with the page just added, so a toast is shown
		// and the same dialog takes the next name.
		rowAction(act, 1, 0);
		editDialog("Work");
		assertEquals(act.getString(R.string.folderlist_name_exist), ShadowToast.getTextOfLatestToast());
		editDialog("Home $"); // a '$' is the saved line's separator too
		rowAction(act, 1, 1); // icon
		AlertDialog icons = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) icons.findViewById(R.id.icon_select_gridview);
		// Picks icon 5 in the grid; the stored page's imageSort must later read 5.
		grid.performItemClick(null, 5, 5);
		icons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		rowAction(act, 3, 3); // move "Work" up
		// Delete asks for confirmation first; after it the page is kept because timers sit on it,
		// and a toast says so.
		rowAction(act, 0, 2); // delete the first page, which holds timers
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(act.getString(R.string.folderlist_delete_existtimer), ShadowToast.getTextOfLatestToast());
		back(act);

		// Three default pages with Work added at index 3; the second is renamed Home $, and moving
		// Work up puts it before the third default, which gives this order.
		String expected = "[" + act.getString(R.string.page_def1) + ", Home $, Work, " + act.getString(R.string.page_def3) + "]";
		assertEquals(expected, names(TheApp.getApp().setting.pages));
		Setting stored = new Setting();
		TheApp.getApp().db.readSetting(stored);
		assertEquals(expected, names(stored.pages));
		assertEquals(5, stored.pages.get(1).imageSort);
	}

	private static String names(List<Page> pages) {
		List<String> names = new ArrayList<String>();
		for (Page p : pages)
			names.add(p.name);
		return names.toString();
	}

	@Test
	public void aPagePickedForMoveTakesTheTimerThere() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// The main list needs a layout before getChildAt can return its first row for the
		// long-press.
		ListView lv = (ListView) main.findViewById(R.id.sms_list_listview);
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		BaseTimer moved = (BaseTimer) lv.getAdapter().getItem(0);
		lv.getChildAt(0).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 2 of the timer's long-press menu is move, which starts the page list as a picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // move
		Intent intent = shadowOf(main).getNextStartedActivity();
		PageListActivity act = Robolectric.buildActivity(PageListActivity.class, intent).setup().get();
		// In picker mode a long press only shows a dialog; it must not pick the page or close the
		// screen.
		longPress((ListView) act.findViewById(R.id.folder_list_listview), 1);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(act.isFinishing());
		clickRow((ListView) act.findViewById(R.id.folder_list_listview), 2);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		// Handing the result to the main screen moves the timer. The asserts then check its
		// pageId, the stored copy, and that the shown page's list is down to one row.
		shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(act).getResultIntent());
		assertEquals(TheApp.getApp().setting.pages.get(2).id, moved.pageId);
		ArrayList<BaseTimer> stored = new ArrayList<BaseTimer>();
		TheApp.getApp().db.readTimers(stored);
		for (BaseTimer t : stored)
			if (t.id == moved.id)
				assertEquals(moved.toTimerString(), t.toTimerString());
		assertEquals(1, lv.getAdapter().getCount());
	}

	/** Holds a finger on the row past the long-press time, then lifts it. */
	private static void longPress(ListView lv, int pos) {
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		View row = lv.getChildAt(pos);
		// Touches at the row's vertical centre so the list maps the event to that row.
		float y = (row.getTop() + row.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// One second on the paused looper outlasts the long-press timeout, so the long-press fires
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the screen's worker thread has posted its result. */
	private static void idleUntil(Callable<Boolean> done) throws Exception {
		// Polls up to 500 times with 10 ms sleeps, about five seconds. If the condition never
		// holds it returns without failing, and the asserts that follow catch it.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static <T extends Activity> T pickerOf(Activity editor, int buttonId, Class<T> picker) {
		editor.findViewById(buttonId).performClick();
		// The picker is built from the intent the editor really started, so receiveResult can
		// later match that intent to the editor's request.
		return Robolectric.buildActivity(picker, shadowOf(editor).getNextStartedActivity()).setup().get();
	}

	private static <T extends BasePropAct> T editor(Class<T> cls, BaseTimer timer) {
		Intent edit = new Intent(TheApp.getApp(), cls);
		BasePropAct.setIntentTimer(timer, edit);
		return Robolectric.buildActivity(cls, edit).setup().get();
	}

	/** Hands the picker's result back to the editor, presses its OK and reads the timer. */
	private static BaseTimer resultThroughEditor(BasePropAct editor, Activity picker) {
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(editor).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		editor.findViewById(R.id.dialog_noti_ok).performClick();
		// The editor's OK packs the edited timer into its result intent, which getIntentTimer
		// reads back.
		return BasePropAct.getIntentTimer(shadowOf(editor).getResultIntent());
	}

	@Test
	public void aFolderPickedInAnEditorComesBackAsCurSelected() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final File root = Environment.getExternalStorageDirectory();
		for (String dir : new String[] { "Music/Rock", "alarms", "Books", "Gone/x" })
			new File(root, dir).mkdirs();
		AlarmTimer timer = new AlarmTimer();
		// With ringType 2 the ring path is a folder, and the picker is expected to open in Music,
		// the parent of the current folder.
		timer.ringType = 2;
		timer.ringPath = root + "/Music/Rock";
		AlarmPropAct editor = editor(AlarmPropAct.class, timer);
		final FolderListActivity act = pickerOf(editor, R.id.prop_alarm_ring_path, FolderListActivity.class);
		idleUntil(() -> act.getTitle().toString().equals(root + "/Music"));
		ListView lv = (ListView) act.findViewById(R.id.folder_list_listview);
		// Going up starts a worker that lists the root again while the old rows are still shown.
		act.findViewById(R.id.folder_uppanel).performClick();
		Thread.sleep(200); // the worker lists the root meanwhile
		// what the list was told of is what its adapter holds, else its next layout throws
		assertEquals(lv.getCount(), lv.getAdapter().getCount());
		idleUntil(() -> act.getTitle().toString().equals(root.getPath()));
		// a folder removed after it was listed is entered, and lists empty
		new File(root, "Gone/x").delete();
		new File(root, "Gone").delete();
		// Row 2 is expected to be Gone, which was deleted after it was listed; entering it shows
		// an empty list instead of failing.
		clickRow(lv, 2);
		idleUntil(() -> act.getTitle().toString().equals(root + "/Gone"));
		assertEquals(root + "/Gone", act.getTitle().toString());
		assertEquals(0, lv.getAdapter().getCount());
		act.findViewById(R.id.folder_uppanel).performClick();
		idleUntil(() -> act.getTitle().toString().equals(root.getPath()));
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		assertEquals("Books", ((TextView) lv.getChildAt(1).findViewById(R.id.folder_list_item_title)).getText().toString());
		// OK before any folder's select panel is tapped is refused with a toast.
		act.findViewById(R.id.dialog_noti_ok).performClick();
		assertEquals(act.getString(R.string.folderList_noselected), ShadowToast.getTextOfLatestToast());
		lv.getChildAt(1).findViewById(R.id.folder_selectpanel).performClick();
		act.findViewById(R.id.dialog_noti_ok).performClick();
		AlarmTimer back = (AlarmTimer) resultThroughEditor(editor, act);
		assertEquals(root + "/Books", back.ringPath);
	}

	@Test
	public void anAppPickedInTheRunAppEditorComesBackAsItsNameAndPackage() throws Exception {
		// A launcher activity for the package manager to report, so the app picker has exactly one
		// row to show.
		ResolveInfo ri = new ResolveInfo();
		ri.nonLocalizedLabel = "Notes";
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "org.example.notes";
		ri.activityInfo.name = "org.example.notes.Main";
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = "org.example.notes";
		shadowOf(TheApp.getApp().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
		RunAppPropAct editor = editor(RunAppPropAct.class, new RunAppTimer());
		final AppListActivity act = pickerOf(editor, R.id.prop_runapp_app, AppListActivity.class);
		final ListView lv = (ListView) act.findViewById(R.id.folder_list_listview);
		idleUntil(() -> lv.getAdapter().getCount() > 0);
		clickRow(lv, 0);
		RunAppTimer back = (RunAppTimer) resultThroughEditor(editor, act);
		assertEquals("Notes", back.name);
		assertEquals("org.example.notes", back.app);
	}

	/** The phone's contacts, as the contacts provider hands them over. */
	public static class Contacts extends ContentProvider {
		/**
		 * Every query gets the same four rows whatever the URI or selection; values go in by
		 * position, so the picker must ask for the name column before the number.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "Ann", "111" });
			c.addRow(new Object[] { "Bob", "222" });
			c.addRow(new Object[] { "Bob", "111" }); // the same number twice
			c.addRow(new Object[] { "Cid", "333" });
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void contactsSearchedAndPickedComeBackAsSelected() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SMSTimer sms = new SMSTimer();
		sms.content = "Hi";
		SMSPropAct editor = editor(SMSPropAct.class, sms);
		final ContactListActivity act = pickerOf(editor, R.id.prop_sms_fromcontact, ContactListActivity.class);
		final ListView lv = (ListView) act.findViewById(R.id.contact_list);
		// The four rows show as three entries, with the repeated number 111 listed once.
		idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		act.findViewById(R.id.dialog_noti_ok).performClick();
		assertEquals(act.getString(R.string.contact_list_warning_noselect), ShadowToast.getTextOfLatestToast());
		EditText search = (EditText) act.findViewById(R.id.contact_list_search_text);
		// Searching for 33 matches only Cid's number 333.
		search.setText("33");
		assertEquals(1, lv.getAdapter().getCount());
		clickRow(lv, 0); // Cid
		// Clearing the search keeps Cid picked, Ann is row 0 of the full list, and the result
		// joins both as name<number>; pairs.
		search.setText("");
		clickRow(lv, 0); // Ann
		act.findViewById(R.id.dialog_noti_ok).performClick();
		SMSTimer back = (SMSTimer) resultThroughEditor(editor, act);
		assertEquals("Ann<111>;Cid<333>;", back.receipt);
	}

	@Test
	public void theTextDialogRefusesEmptyAndSeparatorInputAndKeepsTheRest() {
		OptionActivity act = Robolectric.buildActivity(OptionActivity.class).setup().get();
		// Dialog action 0 opens the text dialog, and edit_nullable false makes empty input an
		// error.
		SettingItemView item = new SettingItemView(act, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.dialog_action, "0").addAttribute(R.attr.edit_nullable, "false").build());
		act.SettingItemClick(item);
		Dialog dlg = ShadowDialog.getLatestDialog();
		editDialog("");
		assertEquals(act.getString(R.string.dialog_edit_error_null), ShadowToast.getTextOfLatestToast());
		// Each text holds one refused character; the same toast is shown each time and the dialog
		// stays open.
		for (String bad : new String[] { "a|b", "a$b", "a\\b", "a'b" }) {
			editDialog(bad);
			assertEquals(act.getString(R.string.dialog_edit_error_invaid), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(dlg.isShowing());
		editDialog("Kept");
		assertFalse(dlg.isShowing());
		// Accepted text becomes both the item's value and its shown demo, and marks the screen as
		// modified.
		assertEquals("Kept", item.getValue());
		assertEquals("Kept", item.getDemo());
		assertTrue(act.getModified());
	}
}
