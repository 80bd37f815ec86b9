/*
 * Drives the home-screen widget providers, their config screens, the timer panel and the contact
 * and file pickers through Robolectric. A Wifi timer is appended to the app and scheduled first,
 * so it has a next run time for the widgets to show. ShadowAppWidgetManager creates each widget
 * and getViewFor returns its current views, so the asserts read those views again after every
 * config change. Config screens get the widget id through the standard extra and must end with
 * RESULT_OK. Pickers are driven by clicks and by choosing items in the latest alert dialog.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GSW.AddinTimer.Wifi.WifiTimer;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Other versions' widgets and pickers, which the program has no route to: each screen opens when
 * started directly, and the widget providers draw through Robolectric's AppWidgetManager.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsWidgetTest {
	/**
	 * Config screens learn which widget to set up from this standard extra; the bare
	 * WidgetConfigActivity below is built without it and is expected to finish at once.
	 */
	private static Intent widget(int id) {
		return new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a dropdown button, then picks an item by index in the newest alert dialog, so the
	 * button must open an AlertDialog for the choice to land.
	 */
	private static void choose(Activity act, int id, int item) {
		act.findViewById(id).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void screensOpenAndWidgetsDraw() throws Exception {
		TheApp app = TheApp.getApp();
		WifiTimer wifi = new WifiTimer();
		app.appendTimer(wifi);
		// Scheduling gives wifi.nextTime, which the list widget's date field is compared against
		// below.
		app.scheduleNextTimer(false);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

		// list widget: the coming timer; its config screen switches the date to the time left
		int list = widgets.createWidget(AtWidgetProvider.class, R.layout.widget30);
		assertEquals(wifi.title, text(widgets.getViewFor(list), R.id.widget_title1));
		assertEquals(new DateTime(wifi.nextTime).toDateTimeShortString(app), text(widgets.getViewFor(list), R.id.widget_demo1));
		// its panel's intent names no target, so nothing the host fills in (here the click's bounds) reaches it
		widgets.getViewFor(list).findViewById(R.id.widget_panel).performClick();
		assertEquals(null, shadowOf(app).getNextStartedActivity().getSourceBounds());
		Activity config0 = Robolectric.buildActivity(WidgetConfigActivity0.class, widget(list)).setup().get();
		// Item 1 of the time style switches the demo from the date to the time left, so after OK
		// the demo text must differ from the short date string.
		choose(config0, R.id.widgetconfig_timestyle, 1);
		config0.findViewById(R.id.dialog_noti_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(config0).getResultCode());
		assertNotEquals(new DateTime(wifi.nextTime).toDateTimeShortString(app), text(widgets.getViewFor(list), R.id.widget_demo1));

		// panel widget: empty until its config screen puts the timer in the first slot
		int panel = widgets.createWidget(AtWidgetProvider2.class, R.layout.widget00);
		assertEquals(View.GONE, widgets.getViewFor(panel).findViewById(R.id.icon_panel0).getVisibility());
		Activity config = Robolectric.buildActivity(WidgetConfigActivity2.class, widget(panel)).setup().get();
		// The slot list sits one place off from app.timers, so the timer's list index plus one
		// picks it.
		choose(config, R.id.widgetconfig_id1, app.timers.indexOf(wifi) + 1);
		config.findViewById(R.id.dialog_noti_ok).performClick();
		assertEquals(View.VISIBLE, widgets.getViewFor(panel).findViewById(R.id.icon_panel0).getVisibility());
		assertEquals(wifi.title, text(widgets.getViewFor(panel), R.id.icon_text0));
		// These providers and config screens are only built, with no asserts, so any exception
		// they throw fails the test; WidgetConfigActivity1 and 3 reuse the panel widget's id.
		widgets.createWidget(AtWidgetProvider1.class, R.layout.widget00);
		widgets.createWidget(AtWidgetProvider3.class, R.layout.widget00);
		Robolectric.buildActivity(WidgetConfigActivity1.class, widget(panel)).setup();
		Robolectric.buildActivity(WidgetConfigActivity3.class, widget(panel)).setup();
		assertTrue(Robolectric.buildActivity(WidgetConfigActivity.class).setup().get().isFinishing());

		// timer panel: skip the next run; the confirm form names the timer
		Activity timerPanel = Robolectric.buildActivity(WidgetTimerPanelActivity.class, new Intent().putExtra("timerid", wifi.id)).setup().get();
		timerPanel.findViewById(R.id.widget_panel_skip).performClick();
		// Skipping writes the skip string on the same timer object the app holds, so it can be
		// read straight from wifi.
		assertFalse(Helper.IsNullOrEmpty(wifi.skipStr));
		// The isConfirm extra of 1 switches the panel to its confirm form, whose content text must
		// include the timer's title.
		Activity confirm = Robolectric.buildActivity(WidgetTimerPanelActivity.class,
				new Intent().putExtra("timerid", wifi.id).putExtra("isConfirm", 1)).setup().get();
		assertTrue(text(confirm.getWindow().getDecorView(), R.id.widget_confirm_content).contains(wifi.title));

		// contact picker: OK with nothing picked stays open
		Activity contacts = Robolectric.buildActivity(ContactListActivity.class).setup().get();
		contacts.findViewById(R.id.dialog_noti_ok).performClick();
		assertFalse(contacts.isFinishing());

		// file picker: lists the folder's folders and wanted files, and hands back the chosen file
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File music = new File(Environment.getExternalStorageDirectory(), "music");
		new File(music, "sub").mkdirs();
		new File(music, "a.mp3").createNewFile();
		new File(music, "b.txt").createNewFile();
		Activity files = Robolectric.buildActivity(FileListActivity.class, new Intent().putExtra("exts", ".mp3")
				.putExtra("curSelected", new File(music, "a.mp3").getPath())).setup().get();
		ListView listView = (ListView) files.findViewById(R.id.folder_list_listview);
		// The list fills off the main thread, so this sleeps and drains the main looper up to 200
		// times, about two seconds, until rows appear.
		for (int i = 0; i < 200 && listView.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Two rows: the sub folder and a.mp3, with b.txt left out by the .mp3 filter.
		assertEquals(2, listView.getAdapter().getCount());
		files.findViewById(R.id.dialog_noti_ok).performClick();
		// With a.mp3 passed in as curSelected and no row clicked, OK returns that same path.
		assertEquals(new File(music, "a.mp3").getPath(), shadowOf(files).getResultIntent().getStringExtra("curSelected"));
		// its player service, restarted with no intent and then stopped
		ServiceController<MusicPlayService> player = Robolectric.buildService(MusicPlayService.class).create();
		// Calls onStartCommand directly with a null intent, as the system does when it restarts a
		// sticky service, using start id 1, then destroys the service.
		player.get().onStartCommand(null, 0, 1);
		player.destroy();
	}
}
