/*
 * Static helpers that the kind tests combine. editor opens a new timer's editor through the main
 * screen, pick and pickTone answer the pickers an editor starts, and ok saves the timer and
 * returns what the main screen added. fire runs that timer through AtService and reads its log.
 * editor writes main and editorIntent as static state and ok reads them, so each ok call belongs
 * to the editor opened last. start is also used by the alarm tests, and it can hand a later intent
 * to a service that is already running.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives a timer kind as the program joins it: added from the main screen (menu add, the kind
 * picked, its editor), and fired through AtService as the main screen's "run now" does.
 */
class KindJobs {
	static MainAct main;
	static Intent editorIntent;

	/** The kind's editor, opened by the main screen for a new timer. */
	static BasePropAct editor(Class<? extends BaseTimer> kind) {
		TheApp app = TheApp.getApp();
		main = Robolectric.buildActivity(MainAct.class).setup().get();
		shadowOf(main).clickMenuItem(1);
		Intent append = shadowOf(main).getNextStartedActivityForResult().intent;
		int key = 0;
		// The scan index doubles as the selectedSort extra and as the index whose propActClass
		// names the editor to build.
		while (app.timerDefs.get(key).timerClass != kind)
			key++;
		shadowOf(main).receiveResult(append, Activity.RESULT_OK, new Intent().putExtra("selectedSort", key));
		editorIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		// The editor class comes from the kind's definition, and the intent the main screen
		// started is passed to it.
		return (BasePropAct) Robolectric.buildActivity(app.timerDefs.get(key).propActClass.asSubclass(Activity.class), editorIntent).setup().get();
	}

	/** Hands a picker's result back to the activity that started it. */
	static void pick(Activity from, Intent result) {
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	static final Uri TONE = Uri.parse("content://media/internal/audio/media/7");

	/** Clicks the editor's ring path and picks TONE in the ringtone picker it opens. */
	static void pickTone(Activity editor, int pathId) {
		editor.findViewById(pathId).performClick();
		pick(editor, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, TONE));
	}

	/** Presses OK; an accepted timer goes back to the main screen, which adds it. Null when refused. */
	static BaseTimer ok(BasePropAct editor) {
		editor.findViewById(R.id.dialog_noti_ok).performClick();
		// A refused editor stays open and sends nothing to the main screen, so ok returns null and
		// the timer list is unchanged.
		if (!editor.isFinishing())
			return null;
		ArrayList<BaseTimer> timers = TheApp.getApp().timers;
		int before = timers.size();
		shadowOf(main).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// Exactly one timer must be added, and it sits at the index equal to the old size.
		assertEquals(before + 1, timers.size());
		return timers.get(before);
	}

	/** Runs the timer now through AtService and gives back the newest log row of the timer. */
	static String fire(BaseTimer timer, Runnable meanwhile) {
		MainAct.runTimer(TheApp.getApp(), timer);
		// The service is destroyed after its work, so the next fire builds a fresh one.
		start(AtService.class, null, meanwhile).destroy();
		return log(timer);
	}

	static String log(BaseTimer timer) {
		ArrayList<ActLog> logs = new ArrayList<ActLog>();
		TheApp.getApp().db.readLogs(timer.id, logs);
		// Index 0 is read, so this throws if the timer has no log row.
		return logs.get(0).log;
	}

	/** The next activity started for the class, as Android would start it. */
	static Intent started(Class<?> cls) {
		Intent i;
		do
			i = shadowOf(TheApp.getApp()).getNextStartedActivity();
		while (!i.getComponent().getClassName().equals(cls.getName()));
		return i;
	}

	/**
	 * Starts the service (or hands the running one) the next intent sent to it, as Android does,
	 * and waits for its worker thread to handle it, running meanwhile (if given) on this thread.
	 * AtService takes only its OnTimer intents here.
	 */
	static <T extends Service> ServiceController<T> start(Class<T> cls, ServiceController<T> running, Runnable meanwhile) {
		Intent i;
		do
			i = shadowOf(TheApp.getApp()).getNextStartedService();
		// Intents for other services are skipped, and for AtService so is every intent that is not
		// OnTimer.
		while (!i.getComponent().getClassName().equals(cls.getName())
				|| cls == AtService.class && !AtService.ACTION_GSS_ONTIMER.equals(i.getAction()));
		// A running controller takes the new intent with withIntent, so the created service gets
		// the next start the way Android delivers it.
		ServiceController<T> service = running == null ? Robolectric.buildService(cls, i).create() : running.withIntent(i);
		service.startCommand(0, 1);
		// meanwhile runs after the command is queued but before the worker is idled, so it acts
		// while the intent is still pending.
		if (meanwhile != null)
			meanwhile.run();
		shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
		return service;
	}
}
