/*
 * Robolectric tests that build alarm-style activities straight from the test, without going
 * through the main screen. The alarm screen reads its data from a static slot filled by
 * AlarmActivity.setAlarmData, so that call must come before the activity is built in each test.
 * The second test registers an accelerometer with the shadow sensor manager before setup. It then
 * delivers a new intent to the running screen and counts the sensor listeners left behind.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

/** Other versions' screens, which no route of the program reaches, open when started directly. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsAlarmTest {
	@Test
	public void screensOpen() {
		AlarmSettings alarm = new AlarmSettings();
		alarm.title = "Get up";
		alarm.panelType = 1;
		// The data is handed over before buildActivity, because the title and bottom panel are
		// already expected to show it once setup has run.
		AlarmActivity.setAlarmData(alarm, true);
		AlarmActivity alarmAct = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		assertEquals("Get up", ((TextView) alarmAct.findViewById(R.id.alarm_title)).getText().toString());
		assertEquals(View.VISIBLE, alarmAct.findViewById(R.id.alarm_bottom_panel1).getVisibility());

		QuickAlarmActivity quick = Robolectric.buildActivity(QuickAlarmActivity.class).setup().get();
		assertEquals("5 min", quick.timeField.getText().toString());

		// Level 6 must give a window brightness of exactly 0.5; the delta of 0 demands an exact
		// float match.
		Intent level = new Intent().putExtra("level", 6);
		assertEquals(0.5f, Robolectric.buildActivity(BrightnessActivity.class, level).setup().get().getWindow()
				.getAttributes().screenBrightness, 0f);
		assertTrue(Robolectric.buildActivity(LicenseActivity.class).setup().get().findViewById(R.id.dialog_noti_ok) != null);
	}

	@Test
	public void aNewAlarmReachingTheOpenScreenLeavesOneShakeListener() {
		AlarmSettings alarm = new AlarmSettings();
		alarm.sensorGravity = 5;
		AlarmActivity.setAlarmData(alarm, true);
		SensorManager sensors = (SensorManager) TheApp.getApp().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<AlarmActivity> screen = Robolectric.buildActivity(AlarmActivity.class).setup();
		// A second intent reaching the open screen must not register a second shake listener, so
		// exactly one listener remains.
		screen.newIntent(new Intent());
		assertEquals(1, shadowOf(sensors).getListeners().size());
	}
}
