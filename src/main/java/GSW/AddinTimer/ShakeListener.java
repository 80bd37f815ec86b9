/*
 * Accelerometer listener for AlarmActivity. It compares the size of each reading with the first
 * reading it stored and sends message 100 to the activity's handler when the difference exceeds
 * 10.
 */
package GSW.AddinTimer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Tells the root AlarmActivity (message 100) when the acceleration moves more than 10 m/s² away
 * from its first reading.
 */
public class ShakeListener implements SensorEventListener
{
	private AlarmActivity act;

	public ShakeListener(AlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The length of the acceleration vector. A phone lying still reads about 9.8.
		float acc = (float) Math.sqrt(x * x + y * y + z * z);
		// Float.MAX_VALUE means no reading has been stored yet. The stored value is never updated
		// afterwards, so every reading is compared with the first one.
		if (act.lastAcceleration == Float.MAX_VALUE)
			act.lastAcceleration = acc;
		else if (Math.abs(acc - act.lastAcceleration) > 10)
			act.handler.sendEmptyMessage(100);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
