/*
 * Holds the settings of an hourly chime and plays one ring. It writes its fields after the base
 * timer string and reads them back in the same order. It finds the next hourly slot in the day up
 * to endHour. In Action it drives an Alarmer while keeping the screen awake. An optional
 * accelerometer listener sets isSensorReversed when the phone is turned over, which ends the
 * polling loop, and the finally block unregisters the sensor and restores the screen lock. The
 * property activity edits these public fields directly.
 */
package GSW.AddinTimer.HourRing;

import GSW.AddinTimer.BaseTimer;
import GSW.AddinTimer.DateTime;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.ManageKeyguard;
import GSW.AddinTimer.ManageWakeLock;
import GSW.AddinTimer.R;

import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class HourRingTimer extends BaseTimer
{
    public int endHour, endMinute;

    // 提醒
    public int timeRing = 1; // 响铃时间
    public int timeRingSort = 0; // 响铃次序
    public int timeRingMode = 0; // 响铃方式
    public int timeRingDelay = 0; // 响铃延时
    public int timeRingInterval = 1; // 响铃间隔
    public int ringType = 1; // 0 : 系统铃声 1 : 系统音乐 2 : Rom路径 3 : Sdcard路径
    public String ringPath = ""; // 路径
    public int ringRepeat = 0; // 响铃重复次数
    public int vol = 5; // 音量
    public int volStep = 0; // 音量递增
    public int vibrate = 1; // 震动
    public int lockType = 0; // 解锁方式
    public int sensorGravity = 1;
    /**
     * Limit on how far the z reading may move from its first value before the phone counts as
     * turned over. Lying face up z is about +9.8 m/s² and face down about -9.8, a change of about
     * 19.6, which is over 10.
     */
    static final float ZMAXOFGRAVITY = 10;

    public HourRingTimer()
    {
        // endHour starts equal to the start hour, and both minute fields are set to 0, which is
        // the shape the property screen's OK check demands.
        title = context.getResources().getString(R.string.prop_hourring_title);
        endHour = hour;
        endMinute = 0;
        minute = 0;
    }

    // 获取图像的资源Id
    @Override
    public int getImageResID()
    {
        return enable == 1 ? R.drawable.hourring : R.drawable.hourring1;
    }

    @Override
    public int getImageFlagResID()
    {
        return -1;
    }

    @Override
    public void fromTimerString(String content)
    {
        String[] items = fromBaseTimerString(content);
        int i = 0;
        // Items are read in exactly the order toTimerString writes them, right after the base
        // fields; a missing item throws out of bounds and a non-number throws
        // NumberFormatException.
        endHour = Integer.parseInt(items[i++]);
        endMinute = Integer.parseInt(items[i++]);
        timeRing = Integer.parseInt(items[i++]);
        timeRingSort = Integer.parseInt(items[i++]);
        timeRingMode = Integer.parseInt(items[i++]);
        timeRingDelay = Integer.parseInt(items[i++]);
        timeRingInterval = Integer.parseInt(items[i++]);
        ringType = Integer.parseInt(items[i++]);
        ringPath = items[i++];
        ringRepeat = Integer.parseInt(items[i++]);
        vol = Integer.parseInt(items[i++]);
        volStep = Integer.parseInt(items[i++]);
        vibrate = Integer.parseInt(items[i++]);
        lockType = Integer.parseInt(items[i++]);
        sensorGravity = Integer.parseInt(items[i]);
    }

    @Override
    public String toTimerString()
    {
        return String.format(
                "%s|%d|%d|%d|%d|%d|%d|%d|%d|%s|%d|%d|%d|%d|%d|%d",
                toBaseTimerString(), endHour, endMinute, timeRing,
                timeRingSort, timeRingMode, timeRingDelay, timeRingInterval,
                ringType, ringPath, ringRepeat, vol, volStep, vibrate,
                lockType, sensorGravity
        );
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 实现其他虚函数
    @Override
    protected DateTime getNextTimeInThisDay(DateTime dt)
    {
        int h = dt.hour, s = 0;
        // Example with hour 8 and endHour 20: at 10:xx the next slot is 11 at minute, at 6:xx it
        // is 8, and from 20:xx on there is none left today, so null is returned.
        if (h < endHour)
        {
            return new DateTime(
                    dt.year, dt.month, dt.day,
                    Math.max(h + 1, hour), // 至少大于1小时后
                    minute, s
            );
        }
        else
            return null;
    }

    SensorEventListener sensorListener = null;
    float zInitOfGravity = Float.MAX_VALUE;
    //注意该变量属于多线程变量，注意同步问题
    volatile boolean isSensorReversed = false;

    //注意该变量属于多线程变量，注意同步问题
    volatile boolean isAutoScreenLocked = false;

    @Override
    public void Action(StringBuilder log)
    {
        // Cleared on each run, since a turn-over from an earlier ring must not end this one at
        // once.
        isSensorReversed = false;

        try
        {
            disableScreenLock();

            if (sensorGravity == 1)
                registerSensor();

            Alarmer alarmer = new Alarmer(context, this, log, null);
            alarmer.startAlarm();

            int count = 0, maxTimeOutTimes = 10 * 60;
            // Polls until the phone is turned over or the alarm stops by itself. count is raised
            // before the test, so the loop breaks on the 6001st pass, after at most 6001 calls to
            // Helper.sleep(100).
            while (!isSensorReversed && alarmer.isAlarming())
            {
                Helper.sleep(100);
                if ((++count) > maxTimeOutTimes * 10)
                    break;
            }

            alarmer.stopAlarm();
        }
        finally
        {
            // Runs even if the alarm throws, so the sensor listener and wake lock are never left
            // held after Action returns.
            unregisterSensor();
            enableScreenLock();
        }
    }

    private void disableScreenLock()
    {
        // Starts false so enableScreenLock only re-enables a keyguard that this run disabled
        // itself.
        isAutoScreenLocked = false;
        if (lockType == 0)
            ManageWakeLock.acquireFull(context, false);
        else if (lockType == 1)
            ManageWakeLock.acquireFull(context, true);
        else if (lockType == 2)
        {
            ManageKeyguard.initialize(context);
            // Only lockType 2 touches the keyguard, and only when it is showing.
            isAutoScreenLocked = ManageKeyguard.inKeyguardRestrictedInputMode();
            if (isAutoScreenLocked)
                ManageKeyguard.disableKeyguard(context);
            ManageWakeLock.acquireFull(context, true);
        }
    }

    private void enableScreenLock()
    {
        if (isAutoScreenLocked)
            ManageKeyguard.reenableKeyguard();
        ManageWakeLock.releaseAll();
    }

    private void registerSensor()
    {
        SensorManager sensorMan = (SensorManager) context
                .getSystemService(Service.SENSOR_SERVICE);
        if (sensorMan != null)
        {
            Sensor accsensor = sensorMan
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accsensor != null)
            {
                sensorListener = new SensorEventListener()
                {
                    public void onAccuracyChanged(Sensor sensor, int accuracy)
                    {
                    }

                    public void onSensorChanged(SensorEvent event)
                    {
                        float x = event.values[0], y = event.values[1], z = event.values[2];
                        // Float.MAX_VALUE marks "no baseline yet", so the first event's z becomes
                        // the baseline that later readings are compared with.
                        if (zInitOfGravity == Float.MAX_VALUE)
                            zInitOfGravity = z;

                        if (Math.abs(zInitOfGravity - z) > ZMAXOFGRAVITY)
                        {
                            // Unregisters first so that no later event fires again, then sets the
                            // flag that the loop in Action reads.
                            unregisterSensor();
                            isSensorReversed = true;
                        }
                    }
                };
                sensorMan.registerListener(sensorListener, accsensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    private void unregisterSensor()
    {
        if (sensorListener != null)
        {
            SensorManager sensorMan = (SensorManager) context
                    .getSystemService(Service.SENSOR_SERVICE);
            sensorMan.unregisterListener(sensorListener);
            sensorListener = null;
        }
        // The baseline is reset even if no listener was registered, so the next Action takes a
        // fresh first reading.
        zInitOfGravity = Float.MAX_VALUE;
    }
}
