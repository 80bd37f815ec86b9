/*
 * Main screen of the timer app: it lists the timers of the selected page and drives every change
 * to them through TheApp. Editors and pickers are opened with startActivityForResult, and
 * onActivityResult applies what they return. After a change to the timer list, TheApp saves it and
 * reschedules through setScheduleNextTimer, and then refresh rebuilds the page's list. Other code
 * can ask for a refresh by sending any message to the handler that onCreate places in
 * app.mainHandler.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The main screen: the timers of one page at a time, with the menus that add, edit, enable,
 * delete, move, run and inspect them.
 */
public class MainAct extends Activity {
	/**
	 * Indexed by Page.imageSort, so the valid image sorts are 0 to 11.
	 */
	public static int[] pageImages = { R.drawable.p1, R.drawable.p2, R.drawable.p3, R.drawable.p4, R.drawable.p5,
			R.drawable.p6, R.drawable.p7, R.drawable.p8, R.drawable.p9, R.drawable.p10, R.drawable.p11, R.drawable.p12 };

	/**
	 * Request codes that onActivityResult uses to tell which screen has returned.
	 */
	private static final int REQ_APPEND = 1, REQ_NEW = 2, REQ_EDIT = 3, REQ_MOVE = 4, REQ_PAGES = 5, REQ_OPTION = 6;
	/**
	 * Options menu item ids. Context menu items use their position in array_main_conextmenu
	 * instead.
	 */
	private static final int MENU_ADD = 1, MENU_PAGES = 2, MENU_SETTINGS = 3, MENU_SERVICE = 4, MENU_ABOUT = 5;

	private TheApp app;
	/**
	 * Index into app.setting.pages. resetPages sets it back to 0 when that index no longer exists.
	 */
	private int curPage = 0;
	/**
	 * The timers of the current page, in app.timers order. List positions in the adapter and in
	 * the menus index this list.
	 */
	private final ArrayList<BaseTimer> pageTimers = new ArrayList<BaseTimer>();
	private TimerAdapter adapter;
	/**
	 * The timer that was long-pressed. It is kept so the context menu action, and a later REQ_MOVE
	 * result, act on it.
	 */
	private BaseTimer menuTimer;

	/**
	 * Every message, whatever its content, causes the list and the title bar to be rebuilt.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		app = TheApp.getApp();
		// Registering the handler lets other code ask this screen to refresh.
		app.mainHandler = handler;

		ListView lv = (ListView) findViewById(R.id.sms_list_listview);
		lv.setEmptyView(findViewById(R.id.sms_list_blank));
		adapter = new TimerAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openEditor(pageTimers.get(position), REQ_EDIT);
			}
		});
		registerForContextMenu(lv);

		resetPages();
		// Sends ACTION_UPDATE_NOTI to the service as soon as the screen opens.
		AtService.beginStartingService(this, new Intent(AtService.ACTION_UPDATE_NOTI));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Timers may have changed while the screen was hidden, so they are filtered again on each
		// resume.
		refresh();
	}

	@Override
	protected void onDestroy() {
		// The handler is cleared only if it is still this instance's own, so a newer MainAct that
		// has already registered keeps its handler.
		if (app.mainHandler == handler)
			app.mainHandler = null;
		super.onDestroy();
	}

	/**
	 * Rebuilds the page bar, one entry per page of the setting.
	 */
	private void resetPages() {
		ArrayList<Page> pages = app.setting.pages;
		// Pages may have been deleted since the last build. For example, if curPage is 3 and only
		// 2 pages are left, it goes back to 0.
		if (curPage >= pages.size())
			curPage = 0;
		LinearLayout bar = (LinearLayout) findViewById(R.id.page);
		bar.removeAllViews();
		for (int i = 0; i < pages.size(); i++) {
			// A final copy of the index is needed so each click listener selects its own page.
			final int index = i;
			TextView tv = new TextView(this);
			tv.setText(pages.get(i).name);
			tv.setCompoundDrawablesWithIntrinsicBounds(pageImages[pages.get(i).imageSort], 0, 0, 0);
			tv.setPadding(8, 4, 8, 4);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					curPage = index;
					refresh();
				}
			});
			bar.addView(tv);
		}
		refresh();
	}

	private long curPageId() {
		// Gives -1 when there are no pages. Timers created then also get -1 and are listed only
		// while there are no pages.
		return app.setting.pages.isEmpty() ? -1 : app.setting.pages.get(curPage).id;
	}

	private void refresh() {
		pageTimers.clear();
		for (BaseTimer t : app.timers)
			if (t.pageId == curPageId())
				pageTimers.add(t);
		// pageTimers is also the adapter's data, so it must be rebuilt before this notification.
		adapter.notifyDataSetChanged();

		LinearLayout bar = (LinearLayout) findViewById(R.id.page);
		// Highlights the entry at curPage and clears the rest. This relies on the bar's children
		// being in the same order as the pages.
		for (int i = 0; i < bar.getChildCount(); i++)
			bar.getChildAt(i).setBackgroundColor(i == curPage ? getResources().getColor(R.color.color_ablue) : 0);
		((TextView) findViewById(R.id.title_left_text)).setText(
				app.setting.enable == 1 ? R.string.main_title_enable : R.string.main_title_disable);
		((TextView) findViewById(R.id.title_right_text)).setText(
				app.setting.pages.isEmpty() ? "" : app.setting.pages.get(curPage).name);
	}

	/**
	 * Compares the exact class, so a subclass of a registered timer class does not match it. When
	 * nothing matches, it returns null.
	 */
	private static TheApp.TimerDef getTimerDef(BaseTimer timer) {
		for (TheApp.TimerDef td : TheApp.getApp().timerDefs)
			if (td.timerClass == timer.getClass())
				return td;
		return null;
	}

	private void openEditor(BaseTimer timer, int requestCode) {
		// Each kind of timer has its own editor activity. The timer is sent to it in the intent
		// through BasePropAct.
		Intent intent = new Intent(this, getTimerDef(timer).propActClass);
		BasePropAct.setIntentTimer(timer, intent);
		startActivityForResult(intent, requestCode);
	}

	private static String getNextTimeText(Context c, BaseTimer t) {
		// A disabled timer shows no next time, even if its rule has one.
		DateTime next = t.enable == 1 ? t.getNextActionTime() : null;
		return next == null ? null : next.toDateTimeShortString(c);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Page and settings screens reload the page bar whatever result they return.
		if (requestCode == REQ_PAGES || requestCode == REQ_OPTION) {
			resetPages();
			return;
		}
		if (resultCode != RESULT_OK || data == null)
			return;

		if (requestCode == REQ_APPEND) {
			// selectedSort is the index of the chosen kind in timerDefs. The new timer goes to the
			// current page and then opens in its editor as REQ_NEW; it is only added once that
			// editor returns OK.
			BaseTimer timer = app.timerDefs.get(data.getIntExtra("selectedSort", 0)).getTimer(null);
			timer.pageId = curPageId();
			openEditor(timer, REQ_NEW);
		} else if (requestCode == REQ_NEW) {
			BaseTimer timer = BasePropAct.getIntentTimer(data);
			// Places the new timer after the timers already on this page.
			timer.sort = pageTimers.size();
			app.appendTimer(timer);
			app.setScheduleNextTimer();
		} else if (requestCode == REQ_EDIT) {
			BaseTimer timer = BasePropAct.getIntentTimer(data);
			BaseTimer old = app.getTimerById(timer.id);
			if (old != null)
				app.timers.set(app.timers.indexOf(old), timer);
			app.modifyTimer(timer);
			app.setScheduleNextTimer();
		} else if (requestCode == REQ_MOVE && menuTimer != null) {
			int index = data.getIntExtra("selectedIndex", -1);
			// The page list screen may also have changed the pages, so the bar is rebuilt before
			// the chosen index is checked.
			resetPages();
			// A missing or out-of-range selectedIndex, for example -1, leaves the timer where it
			// was.
			if (index >= 0 && index < app.setting.pages.size()) {
				menuTimer.pageId = app.setting.pages.get(index).id;
				app.modifyTimer(menuTimer);
				Helper.toastMessage(this, R.string.main_move_ok);
			}
		}
		refresh();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt every time it opens, so the service item's label always matches
		// setting.enable.
		menu.clear();
		menu.add(0, MENU_ADD, 0, R.string.main_menu_add).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, MENU_PAGES, 0, R.string.main_menu_tools);
		menu.add(0, MENU_SETTINGS, 0, R.string.main_menu_settings);
		menu.add(0, MENU_SERVICE, 0, app.setting.enable == 1 ? R.string.main_service_off : R.string.main_service_on);
		menu.add(0, MENU_ABOUT, 0, R.string.main_menu_about);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ADD:
			startActivityForResult(new Intent(this, AppendActivity.class), REQ_APPEND);
			return true;
		case MENU_PAGES:
			startActivityForResult(new Intent(this, PageListActivity.class), REQ_PAGES);
			return true;
		case MENU_SETTINGS:
			startActivityForResult(new Intent(this, OptionActivity.class), REQ_OPTION);
			return true;
		case MENU_SERVICE:
			// Switches the global enable between 1 and 0, saves it, and reschedules so the change
			// takes effect at once.
			app.setting.enable = app.setting.enable == 1 ? 0 : 1;
			app.saveSetting();
			app.setScheduleNextTimer();
			refresh();
			return true;
		case MENU_ABOUT:
			startActivity(new Intent(this, AboutActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The long-pressed position indexes pageTimers, which is the adapter's data.
		menuTimer = pageTimers.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		menu.setHeaderTitle(menuTimer.title);
		String[] items = getResources().getStringArray(R.array.array_main_conextmenu);
		// The first item's text is replaced so that it offers the opposite of the timer's current
		// state.
		items[0] = getString(menuTimer.enable == 1 ? R.string.main_disable : R.string.main_enable);
		for (int i = 0; i < items.length; i++)
			menu.add(0, i, i, items[i]);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Copied into a final local so the delete dialog acts on this timer even if menuTimer
		// changes before the user confirms.
		final BaseTimer timer = menuTimer;
		switch (item.getItemId()) {
		case 0: // enable or disable
			// Called before enable changes, so it sees the old value.
			timer.onBeforeEnableChanged();
			timer.enable = timer.enable == 1 ? 0 : 1;
			app.modifyTimer(timer);
			app.setScheduleNextTimer();
			refresh();
			break;
		case 1: // delete
			new AlertDialog.Builder(this).setTitle(R.string.dialog_warning).setMessage(R.string.main_delete_warning)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							app.deleteTimer(timer);
							app.setScheduleNextTimer();
							refresh();
						}
					}).setNegativeButton(R.string.dialog_cancel, null).create().show();
			break;
		case 2: // move to another page
			Intent intent = new Intent(this, PageListActivity.class);
			intent.putExtra("canSelect", true);
			// The chosen page comes back as REQ_MOVE and is applied to menuTimer in
			// onActivityResult.
			startActivityForResult(intent, REQ_MOVE);
			break;
		case 3: // run now
			runTimer(this, timer);
			break;
		case 4: // details
			showDetail(timer);
			break;
		}
		return true;
	}

	private void showDetail(final BaseTimer timer) {
		final Dialog dlg = new Dialog(this);
		dlg.setTitle(R.string.actlable_title);
		dlg.setContentView(R.layout.dialog_actlable);
		((TextView) dlg.findViewById(R.id.actlable_name)).setText(timer.title);
		((TextView) dlg.findViewById(R.id.actlable_type)).setText(getTimerDef(timer).nameResID);
		int flag = timer.getImageFlagResID();
		((ImageView) dlg.findViewById(R.id.actlable_flag)).setImageResource(flag < 0 ? 0 : flag);
		// setting_enable_names is split at "|": entry 0 is the disabled label and entry 1 the
		// enabled one.
		String[] states = getString(R.string.setting_enable_names).split("\\|");
		((TextView) dlg.findViewById(R.id.actlable_state)).setText(states[timer.enable == 1 ? 1 : 0]);

		ArrayList<ActLog> logs = new ArrayList<ActLog>();
		app.db.readLogs(timer.id, logs);
		StringBuilder sb = new StringBuilder();
		for (ActLog log : logs)
			sb.append(log.log).append("\n");
		((TextView) dlg.findViewById(R.id.demo)).setText(sb.toString());

		// Updates the next run time and the two skip buttons. Skip shows only when no skip is
		// pending and there is a next time; cancel skip shows only while skipStr is set.
		final Runnable resetSkip = new Runnable() {
			public void run() {
				String next = getNextTimeText(MainAct.this, timer);
				((TextView) dlg.findViewById(R.id.actlable_acttime)).setText(next == null ? getString(R.string.actlable_noacttime) : next);
				boolean skipped = !Helper.IsNullOrEmpty(timer.skipStr);
				dlg.findViewById(R.id.actlable_skip).setVisibility(skipped || next == null ? View.GONE : View.VISIBLE);
				dlg.findViewById(R.id.actlable_cancelskip).setVisibility(skipped ? View.VISIBLE : View.GONE);
			}
		};
		resetSkip.run();
		dlg.findViewById(R.id.actlable_skip).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DateTime next = timer.getNextActionTime();
				if (next != null) {
					// The skip is stored as the next run's epoch milliseconds, written as a
					// decimal string.
					timer.skipStr = String.valueOf(next.toMi());
					app.modifyTimer(timer);
					app.setScheduleNextTimer();
				}
				resetSkip.run();
				refresh();
			}
		});
		dlg.findViewById(R.id.actlable_cancelskip).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty skipStr counts as no skip in resetSkip.
				timer.skipStr = "";
				app.modifyTimer(timer);
				app.setScheduleNextTimer();
				resetSkip.run();
				refresh();
			}
		});
		dlg.findViewById(R.id.actlable_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();
	}

	/**
	 * Disables the timer and saves it; the caller reschedules.
	 */
	public static void disableTimer(BaseTimer timer) {
		// Sets enable to 0 without calling onBeforeEnableChanged, unlike the context menu toggle.
		timer.enable = 0;
		TheApp.getApp().modifyTimer(timer);
	}

	/**
	 * Hands the timer to AtService to run now, as a test run.
	 */
	public static void runTimer(Context context, BaseTimer timer) {
		Intent intent = new Intent(AtService.ACTION_GSS_ONTIMER);
		// ids is sent as a string, and acttime is the current moment, so the service runs this one
		// timer at once as a test run.
		intent.putExtra("ids", String.valueOf(timer.id));
		intent.putExtra("acttime", System.currentTimeMillis());
		intent.putExtra("isTesting", true);
		AtService.beginStartingService(context, intent);
	}

	/**
	 * Shows pageTimers and uses each timer's id as its item id.
	 */
	private class TimerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pageTimers.size();
		}

		@Override
		public Object getItem(int position) {
			return pageTimers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return pageTimers.get(position).id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a row the list hands back and inflates a new one only when none is offered.
			View v = convertView != null ? convertView
					: LayoutInflater.from(MainAct.this).inflate(R.layout.sms_list_item1, parent, false);
			BaseTimer t = pageTimers.get(position);
			((ImageView) v.findViewById(R.id.sms_list_item_image)).setImageResource(t.getImageResID());
			int flag = t.getImageFlagResID();
			((ImageView) v.findViewById(R.id.sms_list_item_image_flag)).setImageResource(flag < 0 ? 0 : flag);
			((TextView) v.findViewById(R.id.sms_list_item_title)).setText(t.title);
			String next = getNextTimeText(MainAct.this, t);
			// A non-null tag replaces the whole second line. Otherwise the line shows the next run
			// time, if there is one, followed by the rule's text.
			String demo = t.tag != null ? t.tag.toString()
					: (next == null ? "" : next + "  ") + t.timerRule.getDisplayString(MainAct.this);
			((TextView) v.findViewById(R.id.sms_list_item_demo)).setText(demo);
			return v;
		}
	}
}
