/*
 * Shows the alarm screen for a timer, with the date, time, weekday, lunar date, the timer's title
 * and note, and a snooze status line. setCurrentTimer fills a static timer and the alarming flag.
 * It must run before the activity is created or gets a new intent, because initIntent and the
 * display code read them. Clock broadcasts, accelerometer readings and outside callers using
 * updateAlarmActivity all post messages to one handler, which refreshes the view, stops the alarm
 * or closes the window. The stop button and the menu item ask AlarmService to stop or finish the
 * alarm, and either can first require an arithmetic answer or a confirmation.
 */
package GSW.AddinTimer.Alarm;

import GSW.AddinTimer.DateTime;
import GSW.AddinTimer.Helper;
import GSW.AddinTimer.Logger;
import GSW.AddinTimer.R;
import GSW.AddinTimer.WallpaperHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class AlarmActivity extends Activity
{
	/**重力感应z轴变化的阈值*/
	final static float ZMAXOFGRAVITY = 10;
	/**反转传感器*/
	public static final int MSG_SENSOR_REVERSE = 100;
	/**更新日期、时间、贪睡信息*/
	public static final int MSG_TICK = 101;
	/**贪睡结束*/
	public static final int MSG_ALARM_STOPPED = 102;
	/**提醒结束*/
	public static final int MSG_ALARM_FINISHED = 103;
	
	/** 时间控件 */
	TextView tvDate, tvTime, tvWeekday, tvLunar, tvSnap;
	
	/**
	 * Every view change from broadcasts, the sensor and updateAlarmActivity goes through this
	 * handler. Exceptions are logged here, so one failing message does not escape handleMessage.
	 */
	private Handler alarmHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
					// The listener is removed before stopping, so later tilt readings do not post
					// more stop requests.
					case MSG_SENSOR_REVERSE :
						unregisterSensor();
						stopAlarm();
						break;
					case MSG_TICK :
						updateDateTime();
						break;
					case MSG_ALARM_STOPPED :
						unregisterSensor();
						break;
					// The snooze text is refreshed first. When lockType is 2 the window stays open
					// to show it; otherwise it closes.
					case MSG_ALARM_FINISHED :
						updateSnapTime();
						if (timer.lockType != 2)
							finish();
						unregisterSensor();
						break;
				}
			} catch (Exception e)
			{
				Logger.e(e);
			}

			super.handleMessage(msg);
		}
	};
	// 用于时间更新的广播接收器
	ClockReceiver clockReceiver = new ClockReceiver();

	/** 系统传感器 */
	SensorEventListener sensorListener = null;
	/** 用于倾斜检测的初始z轴重力值 */
	float zInitOfGravity = Float.MAX_VALUE;
	/** 算术题是否已解决 */
	boolean isAnswerProblem = false;
	/**定时器*/
	private static AlarmTimer timer = null;
	/**是否正在报警中*/
	private static boolean isAlarming = false;
	/**报警窗口*/
	private static AlarmActivity alarmActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The wallpaper background is applied before super.onCreate and before the content view is
		// set.
		WallpaperHelper.setWindowBackground(this);
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 显示视图
		setContentView(R.layout.alarm);
		// 初始化Intent
		initIntent(getIntent(), true);
		// 设置广播接收器,监听时间改变
		IntentFilter filter = new IntentFilter();
		// TIME_TICK arrives once a minute, and the other two actions cover jumps of the clock or
		// time zone.
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// 注册广播
		registerReceiver(clockReceiver, filter);
		// 更新时间
		updateDateTime();
		// 注册事件
		ImageButton btnStop = (ImageButton) findViewById(R.id.alarm_bottom);
		btnStop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The problem is required only while alarming, only when the timer asks for one,
				// and only until it is solved. Otherwise the alarm stops, and the pattern {100,
				// 100} with repeat -1 waits 100 ms and then vibrates 100 ms once.
				if (isAlarming && timer.isAnswerProblem == 1 && !isAnswerProblem)
				{
					showArithmeticDlg();
				} else
				{
					stopAlarm();
					// 震动提醒
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					if (vibrator != null)
						vibrator.vibrate(new long[] { 100, 100 }, -1);
				}
			}
		});
		// The static reference lets updateAlarmActivity reach this handler; onDestroy clears it.
		alarmActivity = this;
	}

	/**
	 * 初始化Intent
	 */
	private void initIntent(Intent intent, boolean isOnCreated)
	{
		// timer is static and must already be set by setCurrentTimer, or this line throws. A
		// listener of an earlier intent goes first.
		unregisterSensor();
		// The tilt check is enabled only when the timer's sensorGravity is 1.
		if (timer.sensorGravity == 1)
			registerSensor();
		// 更新标题
		updateTitle();
		// 更新贪睡提醒
		updateSnapTime();
		// 算术题状态
		isAnswerProblem = false;
	}

	/**
	 * 注册传感器
	 */
	private void registerSensor()
	{
		SensorManager sensorMan = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorMan != null)
		{
			Sensor accSensor = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accSensor != null)
			{
				// The first reading after registration becomes the z baseline. Face up, z is about
				// 9.8; turned face down it is about -9.8, a difference of 19.6, which exceeds 10
				// and stops the alarm. Standing the phone upright (z about 0) gives only 9.8 and
				// does not.
				sensorListener = new SensorEventListener()
				{
					@Override
					public void onSensorChanged(SensorEvent event)
					{
						float x = event.values[0];
						float y = event.values[1];
						float z = event.values[2];
						// 记录初始z轴值，变化超过阈值时视为倒转
						if (zInitOfGravity == Float.MAX_VALUE)
							zInitOfGravity = z;
						if (Math.abs(zInitOfGravity - z) > ZMAXOFGRAVITY)
							alarmHandler.sendEmptyMessage(MSG_SENSOR_REVERSE);
					}

					@Override
					public void onAccuracyChanged(Sensor sensor, int accuracy)
					{
						// 检测精度改变
					}
				};
				// SENSOR_DELAY_NORMAL keeps the reading rate low, since a coarse tilt check is
				// enough.
				sensorMan.registerListener(sensorListener, accSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	/**
	 * 卸载传感器
	 */
	private void unregisterSensor()
	{
		if (sensorListener != null)
		{
			SensorManager sensorMan = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			sensorMan.unregisterListener(sensorListener);
			sensorListener = null;
		}
		// The baseline is reset even when no listener exists, so the next registration captures a
		// fresh one.
		zInitOfGravity = Float.MAX_VALUE;
	}

	/**
	 * 显示算数题对话框
	 */
	private void showArithmeticDlg()
	{
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.alarm_arith);
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.alpha = 0.8f;
		dlg.getWindow().setAttributes(lp);
		// 随机生成三个2-9之间的整数
		int a = (int) (Math.random() * 10);
		int c = (int) (Math.random() * 10);
		int b = (int) (Math.random() * 10);
		if (a <= 1) a = 2;
		if (b <= 1) b = 2;
		if (c <= 1) c = 2;
		// Precedence gives a + (b * c); for a=3, b=4, c=5 the expected text is "23".
		final String answer = String.valueOf(a + b * c);
		TextView tvProblem = (TextView) dlg.findViewById(R.id.alarm_arith_problem);
		// a + b * c = ?
		tvProblem.setText(String.format("%d + %d * %d = ", a, b, c));
		EditText edAnswer = (EditText) dlg.findViewById(R.id.alarm_arith_answer);
		edAnswer.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The whole field must equal the answer string exactly, so "023" or a trailing
				// space does not match. A match only marks the problem solved and closes the
				// dialog; the user still presses stop to silence the alarm.
				if (s.toString().equals(answer))
				{
					isAnswerProblem = true;
					dlg.dismiss();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		dlg.show();
	}

	/**
	 * 停止报警
	 */
	private void stopAlarm()
	{
		// Stop is sent only while alarming, whereas finishAlarm below always sends finish.
		if (isAlarming)
			AlarmService.beginStartingService(this, new Intent(AlarmService.ACTION_STOP_ALARM));
	}

	/**
	 * 结束报警
	 */
	private void finishAlarm()
	{
		AlarmService.beginStartingService(this, new Intent(AlarmService.ACTION_FINISH_ALARM));
	}

	/**
	 * 更新时间
	 */
	private void updateDateTime()
	{
		// 获取时间显示控件
		if (tvDate == null)
			tvDate = (TextView) findViewById(R.id.alarm_date);
		// Views are looked up on the first update only, and the Clockopia font is loaded from
		// assets just once.
		if (tvTime == null)
		{
			tvTime = (TextView) findViewById(R.id.alarm_time);
			Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/Clockopia.ttf");
			tvTime.setTypeface(fontFace);
		}
		if (tvWeekday == null)
			tvWeekday = (TextView) findViewById(R.id.alarm_weekday);
		if (tvLunar == null)
		{
			tvLunar = (TextView) findViewById(R.id.alarm_lunar);
			// Outside a China locale the lunar view is hidden, but its text is still updated.
			if (!Helper.isChinaLocale(this))
				tvLunar.setVisibility(View.GONE);
		}
		// 获取当前时间
		DateTime now = DateTime.Now();
		tvDate.setText(now.toDateString(this));
		tvTime.setText(now.toTimeString(this));
		tvWeekday.setText(now.toWeekDay(this));
		tvLunar.setText(now.toLunarDateStringWithoutYear(this));
		// 更新贪睡时间
		updateSnapTime();
	}

	/**
	 * 更新贪睡时间
	 */
	private void updateSnapTime()
	{
		if (tvSnap == null)
			tvSnap = (TextView) findViewById(R.id.alarm_snap);
		// 有贪睡时间且剩余的贪睡次数非-1
		if (!isAlarming && timer.snap > 0 && timer.tmpSnapCount != -1)
		{
			// The value is the minutes between the snooze time and now; 0 is shown as 1, so the
			// text never says zero minutes.
			int mins = DateTime.differMinutes(new DateTime(timer.tmpSnapTime), DateTime.Now());
			if (mins == 0)
				mins = 1;
			// The count shown is snapRepeat + 2 - tmpSnapCount; for example, snapRepeat 3 and
			// tmpSnapCount 2 give 3.
			int rest = timer.snapRepeat + 1 - timer.tmpSnapCount + 1;
			tvSnap.setText(String.format(getResources().getString(R.string.alarm_snap), mins, rest));
		}
		// 剩余的贪睡次数为-1
		else if (!isAlarming && timer.tmpSnapCount == -1)
		{
			// A tmpSnapCount of -1 shows the snooze-over text instead of a countdown.
			tvSnap.setText(R.string.alarm_snap_over);
		} else
			tvSnap.setText("");
	}

	/**
	 * 更新标题
	 */
	private void updateTitle()
	{
		((TextView) findViewById(R.id.alarm_title)).setText(timer.title);
		((TextView) findViewById(R.id.alarm_demo)).setText(timer.demo);
	}

	/**
	 * 菜单创建时
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 100 is the value onOptionsItemSelected checks to finish the alarm.
		menu.add(Menu.NONE, 100, Menu.NONE, R.string.alarm_menu_finish).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 菜单响应
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// 按下停止
		if (item.getItemId() == 100)
		{
			// Same arithmetic gate as the stop button; the menu action is dropped until the
			// problem is solved.
			if (isAlarming && timer.isAnswerProblem == 1 && !isAnswerProblem)
			{
				showArithmeticDlg();
				return super.onOptionsItemSelected(item);
			}
			// With tipClose set to 1, finishing needs confirmation, and Cancel leaves the alarm
			// and window as they are.
			if (isAlarming && timer.tipClose == 1)
			{
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_warning).setMessage(
						R.string.alarm_closetip).setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int whichButton)
							{
								// 停止播放
								finishAlarm();
								// 关闭窗口
								finish();
							}
						}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).create();
				dialog.show();
			} else
			{
				// 停止播放
				finishAlarm();
				// 关闭窗口
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 获取新的Intent
	 */
	protected void onNewIntent(android.content.Intent intent)
	{
		super.onNewIntent(intent);
		// The new intent re-reads the static timer, re-arms the tilt check, refreshes the title
		// and snooze text, and clears the solved flag.
		initIntent(intent, false);
	}

	/**
	 * 实现BroadcastReceiver的类，负责接收广播
	 */
	class ClockReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The receiver only posts a tick, so the view refresh runs in the handler.
			alarmHandler.sendEmptyMessage(MSG_TICK);
		}
	}

	/**
	 * 销毁窗口
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		alarmActivity = null;
		// This matches the registration in onCreate.
		unregisterReceiver(clockReceiver);
		unregisterSensor();
	}

	/**
	 * 设置当前定时器
	 * 
	 * @param alarmTimer 定时器
	 */
	public static void setCurrentTimer(AlarmTimer alarmTimer, boolean alarming)
	{
		// One static AlarmTimer is created once and reused. Its fields are loaded by
		// round-tripping the caller's timer through its timer string.
		if (timer == null)
			timer = new AlarmTimer();
		timer.fromTimerString(alarmTimer.toTimerString());
		isAlarming = alarming;
	}

	/**
	 * 更新Activity
	 * 
	 * @param what 类型
	 */
	public static void updateAlarmActivity(int what, int arg1, int arg2, Object obj)
	{
		try
		{
			// When no alarm window exists, the update is dropped.
			if (alarmActivity != null)
			{
				Handler handler = alarmActivity.alarmHandler;
				if (handler != null)
				{
					Message msg = new Message();
					msg.what = what;
					msg.arg1 = arg1;
					msg.arg2 = arg2;
					msg.obj = obj;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception ex)
		{
			Logger.e(ex);
		}
	}
}
