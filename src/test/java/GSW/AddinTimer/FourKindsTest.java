/*
 * These tests drive the Bluetooth, call, audio recording and wallpaper kinds the way a user
 * reaches them. openNewEditor walks the main screen's add menu and kind picker to the editor, and
 * save presses OK and hands the editor's result back to the main screen. fire then runs the stored
 * timer through AtService's worker and returns its single log row. openNewEditor sets main and
 * editorIntent, and save and fire read them, so these helpers must be called in that order within
 * a test. Further tests check that each kind rebuilds from its timer string and that the editors
 * refuse incomplete input.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GSW.AddinTimer.FM.FMTimer;

import android.app.Activity;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Bluetooth, call, recording and wallpaper kinds: added from the main screen, edited, saved
 * and run through AtService.
 */
@RunWith(RobolectricTestRunner.class)
public class FourKindsTest {
	private final TheApp app = TheApp.getApp();
	/**
	 * Set by openNewEditor; save receives the editor's result on it and fire runs timers from it.
	 */
	private MainAct main;
	/**
	 * The intent the main screen started the editor with, kept so save can match the editor's
	 * result to it.
	 */
	private Intent editorIntent;

	/** Main screen → add → the kind's key → its editor, as the user reaches it. */
	@SuppressWarnings("unchecked")
	private Activity openNewEditor(Class<? extends BaseTimer> kind) throws Exception {
		main = Robolectric.buildActivity(MainAct.class).setup().get();
		// Menu item 1 is the add entry; the picker it starts is never built, and its intent is
		// answered directly below.
		shadowOf(main).clickMenuItem(1);
		Intent append = shadowOf(main).getNextStartedActivity();
		// key is the kind's index in app.timerDefs, found by scanning for the matching timerClass;
		// it is what the picker hands back.
		int key = 0;
		while (app.timerDefs.get(key).timerClass != kind)
			key++;
		// The selectedSort extra carries that index back as the picker's result, and the main
		// screen answers by starting the kind's editor.
		shadowOf(main).receiveResult(append, Activity.RESULT_OK, new Intent().putExtra("selectedSort", key));
		editorIntent = shadowOf(main).getNextStartedActivity();
		// The editor class is read from the component of the started intent, so the test builds
		// whatever activity the main screen chose.
		return Robolectric.buildActivity((Class<Activity>) Class.forName(editorIntent.getComponent().getClassName()), editorIntent).setup().get();
	}

	private void ok(Activity editor) {
		editor.findViewById(R.id.dialog_noti_ok).performClick();
	}

	/** OK in the editor; the main screen stores what it hands back. */
	private BaseTimer save(Activity editor) {
		ok(editor);
		// An editor that accepts its input finishes; a refused one stays open, which the refusal
		// tests below rely on.
		assertTrue(editor.isFinishing());
		shadowOf(main).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		// The main screen appends the returned timer, so the last entry of app.timers is the one
		// just saved.
		return app.timers.get(app.timers.size() - 1);
	}

	private static void choose(Activity editor, int dropdownId, int item) {
		editor.findViewById(dropdownId).performClick();
		// The dropdown is opened by a click, and the item is then chosen in the latest alert
		// dialog it showed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void pickerReturns(Activity editor, String key, String value) {
		// Answers the last activity the editor started, with the one extra a folder or contact
		// picker would return.
		Intent picker = shadowOf(editor).getNextStartedActivity();
		shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(key, value));
	}

	/** Run now from the main screen's menu, through AtService's worker; returns the run's log. */
	private String fire(BaseTimer timer) {
		MainAct.runTimer(main, timer);
		// Started services are skipped until the one carrying ACTION_GSS_ONTIMER, the intent
		// runTimer sends.
		Intent run;
		do
			run = shadowOf(app).getNextStartedService();
		while (!AtService.ACTION_GSS_ONTIMER.equals(run.getAction()));
		AtService service = Robolectric.buildService(AtService.class, run).create().startCommand(0, 1).get();
		// The service handles intents on the looper kept in its private mServiceLooper field;
		// idling that looper runs the timer before the log is read.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
		ArrayList<ActLog> logs = new ArrayList<ActLog>();
		app.db.readLogs(timer.id, logs);
		// Logs are read by timer id, and exactly one row with state 0 is required, so each timer
		// can be fired only once per test.
		assertEquals(1, logs.size());
		assertEquals(0, logs.get(0).state);
		return logs.get(0).log;
	}

	private static File folder(String name) {
		// Folders are made under the cache directory; mkdirs leaves a folder that already exists
		// as it is.
		File f = new File(TheApp.getApp().getCacheDir(), name);
		f.mkdirs();
		return f;
	}

	@Test
	public void bluetoothTimerTurnsBluetoothOff() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth starts on, so the adapter reading off after the run shows the run's effect.
		shadowOf(adapter).setEnabled(true);
		Activity editor = openNewEditor(BluetoothTimer.class);
		choose(editor, R.id.prop_bt_state, 0);
		// Choosing state item 0 also fills the title field with the Bluetooth-off text.
		assertEquals(app.getString(R.string.prop_bt_off), ((EditText) editor.findViewById(R.id.prop_title)).getText().toString());
		BluetoothTimer timer = (BluetoothTimer) save(editor);
		assertEquals(0, timer.state);

		assertTrue(fire(timer).contains("close bluetooth"));
		assertFalse(adapter.isEnabled());
	}

	@Test
	public void callTimerLeavesFlightModeCallsThePickedContactOnTheSpeaker() throws Exception {
		Activity editor = openNewEditor(CallConfig.class);
		editor.findViewById(R.id.prop_sms_fromcontact).performClick();
		// The picker's string keeps the number inside angle brackets with a trailing semicolon;
		// the timer stores it whole, and the tel: check below shows that only the bracketed number
		// is dialed.
		pickerReturns(editor, "selected", "Ann<5550123>;");
		((CheckBox) editor.findViewById(R.id.prop_call_closefm)).setChecked(true);
		((CheckBox) editor.findViewById(R.id.prop_call_speakermode)).setChecked(true);
		CallConfig timer = (CallConfig) save(editor);
		assertEquals("Ann<5550123>;", timer.number);

		// A flight mode timer is fired first so the phone is in flight mode, which gives the call
		// timer's close-flight-mode box something to undo.
		FMTimer flight = new FMTimer();
		app.appendTimer(flight);
		fire(flight);
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, -1));
		assertTrue(fire(timer).contains("exit air mode"));
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, -1));
		// The newest broadcast must be the airplane mode change, with a state extra of false for
		// leaving it.
		Intent air = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("android.intent.action.AIRPLANE_MODE", air.getAction());
		assertFalse(air.getBooleanExtra("state", true));
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550123", call.getDataString());
		assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
	}

	@Test
	public void audioRecTimerRecordsThePickedFolderForTheAskedSeconds() throws Exception {
		// The "new" folder does not exist yet; the last assertion checks that the run created it.
		File dir = new File(folder("rec"), "new");
		Activity editor = openNewEditor(AudioRecSettings.class);
		editor.findViewById(R.id.prop_audiorec_path).performClick();
		pickerReturns(editor, "curSelected", dir.getPath());
		// Output format item 2 is expected to give the .amr file names matched below.
		choose(editor, R.id.prop_audiorec_outformat, 2);
		((EditText) editor.findViewById(R.id.prop_audiorec_secs)).setText("1");
		AudioRecSettings timer = (AudioRecSettings) save(editor);
		assertEquals(dir.getPath(), timer.path);

		long start = System.currentTimeMillis();
		String log = fire(timer);
		// The run holds the worker for the asked seconds, so at least 1000 ms pass between the
		// start and the log read.
		assertTrue(System.currentTimeMillis() - start >= 1000);
		// The file name is eight digits, an underscore, six digits and .amr; (?s) lets .* cross
		// the line breaks between log entries.
		assertTrue(log, log.matches("(?s).*record 1 secs to " + dir.getPath() + "/\\d{8}_\\d{6}\\.amr.*record finished.*"));
		assertTrue(dir.isDirectory());
	}

	@Test
	public void wallpaperTimerSetsAPictureOfThePickedFolder() throws Exception {
		File dir = folder("pics");
		Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		// The red 8x6 PNG sits beside a text file; the log must name the PNG, and a width of 8
		// shows that this picture was set.
		red.eraseColor(0xffff0000);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "red.png"))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		new File(dir, "notes.txt").createNewFile();
		Activity editor = openNewEditor(WallpaperSettings.class);
		// With mode item 1 chosen, the path click opens the folder picker that is answered below.
		choose(editor, R.id.prop_wallpaper_mode, 1);
		editor.findViewById(R.id.prop_wallpaper_path).performClick();
		pickerReturns(editor, "curSelected", dir.getPath());
		WallpaperSettings timer = (WallpaperSettings) save(editor);

		assertTrue(fire(timer).contains("wallpaper " + dir.getPath() + "/red.png"));
		// The picture that was set is read back from the bitmap field of the WallpaperShadow
		// extracted for this manager.
		Bitmap set = ((WallpaperShadow) Shadow.extract(WallpaperManager.getInstance(app))).bitmap;
		assertNotNull(set);
		assertEquals(8, set.getWidth());
	}

	@Test
	public void eachKindReadsBackFromItsTimerString() {
		BluetoothTimer bt = new BluetoothTimer();
		bt.state = 0;
		CallConfig call = new CallConfig();
		call.number = "Ann<5550123>;";
		call.closeFm = 1;
		AudioRecSettings rec = new AudioRecSettings();
		rec.path = "/sdcard/rec";
		rec.seconds = 12;
		rec.outFormat = 1;
		WallpaperSettings wall = new WallpaperSettings();
		wall.mode = 1;
		// The two freshly built instances check that default values also survive the round trip.
		for (BaseTimer t : new BaseTimer[] { bt, call, rec, wall, new CallConfig(), new WallpaperSettings() }) {
			BaseTimer back = BaseTimer.createTimer(t.toTimerString());
			assertEquals(t.getClass(), back.getClass());
			// The check compares strings rather than fields, so it covers every field a kind
			// writes without listing them.
			assertEquals(t.toTimerString(), back.toTimerString());
		}
	}

	@Test
	public void callEditorRefusesAnEmptyNumber() throws Exception {
		Activity editor = openNewEditor(CallConfig.class);
		ok(editor);
		// With no number, OK keeps the editor open and shows an alert dialog rather than a toast.
		assertFalse(editor.isFinishing());
		assertEquals(app.getString(R.string.prop_call_nullerror),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void audioRecEditorRefusesNoPathNoSecondsAndOver30sInTheNormalEdition() throws Exception {
		// Four more timers make sure a sixth entry exists at index 5; the check below expects it
		// to stay disabled.
		for (int i = 0; i < 4; i++)
			app.appendTimer(new BluetoothTimer());
		BaseTimer sixth = app.timers.get(5);
		Activity editor = openNewEditor(AudioRecSettings.class);
		EditText secs = (EditText) editor.findViewById(R.id.prop_audiorec_secs);
		// null leaves the seconds field untouched for the first try, which fails on the missing
		// path. The path is picked before the second try, so the empty and 0 tries fail on the
		// seconds and 31 fails on the 30-second limit.
		String[] tries = { null, "", "0", "31" };
		int[] toasts = { R.string.prop_takepic_nopath, R.string.prop_audiorec_nosecs, R.string.prop_audiorec_nosecs, R.string.app_adv_limit_audiosec };
		for (int i = 0; i < tries.length; i++) {
			if (i == 1) {
				editor.findViewById(R.id.prop_audiorec_path).performClick();
				pickerReturns(editor, "curSelected", folder("rec").getPath());
			}
			if (tries[i] != null)
				secs.setText(tries[i]);
			ok(editor);
			assertFalse(tries[i], editor.isFinishing());
			assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		// the normal edition keeps five timers enabled
		assertEquals(0, app.getTimerById(sixth.id).enable);
		// The disabled state is also read back from the database, so the limit is checked in
		// storage as well as in memory.
		ArrayList<BaseTimer> stored = new ArrayList<BaseTimer>();
		app.db.readTimers(stored);
		for (BaseTimer t : stored)
			if (t.id == sixth.id)
				assertEquals(0, t.enable);
	}

	@Test
	public void wallpaperEditorRefusesNoPictureAndAModeChangeClearsThePath() throws Exception {
		Activity editor = openNewEditor(WallpaperSettings.class);
		choose(editor, R.id.prop_wallpaper_mode, 1);
		editor.findViewById(R.id.prop_wallpaper_path).performClick();
		pickerReturns(editor, "curSelected", folder("pics").getPath());
		// Switching back to mode 0 after a folder was picked clears the path, so OK is then
		// refused with the no-picture toast.
		choose(editor, R.id.prop_wallpaper_mode, 0);
		ok(editor);
		assertFalse(editor.isFinishing());
		assertEquals(app.getString(R.string.prop_wallpaper_nullerror), ShadowToast.getTextOfLatestToast());
		editor.findViewById(R.id.prop_wallpaper_path).performClick();
		// In mode 0 with the path cleared, the path click opens a chooser instead of the folder
		// picker.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(editor).getNextStartedActivity().getAction());
	}

	@Test
	public void aFolderWithoutPicturesLeavesTheWallpaper() {
		WallpaperSettings timer = new WallpaperSettings();
		timer.mode = 1;
		timer.path = folder("empty").getPath();
		StringBuilder log = new StringBuilder();
		// Action is called directly with a log builder, without going through the service.
		timer.Action(log);
		assertTrue(log.toString().contains("no picture in"));
		// With no picture in the folder, the wallpaper manager never received a bitmap.
		assertNull(((WallpaperShadow) Shadow.extract(WallpaperManager.getInstance(app))).bitmap);
	}
}
