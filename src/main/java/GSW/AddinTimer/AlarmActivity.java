/*
 * Shows the full-screen alarm: date, time, weekday, lunar date and a snooze countdown, plus a
 * button panel or slide panel whose layout depends on a three-valued state taken from the static
 * settings. Callers must fill those settings through setAlarmData before the activity starts,
 * because getState and initContent read them without a null check. User actions (back key,
 * buttons, shake, arithmetic answer, snooze picker) become intents sent to AlarmService through
 * beginStartingService to stop, snooze or finish the alarm. A static instance reference lets
 * sendMessage post to this activity's handler while it is alive. The time receiver and an optional
 * accelerometer listener are released in onDestroy.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.Alarm.AlarmService;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AlarmActivity extends Activity
{
	/**
	 * Shared by every instance; setAlarmData fills it and almost every method reads it, so it must
	 * be non-null before onCreate.
	 */
	static AlarmSettings settings = null;
	/**
	 * While true, getState returns 0 whatever tmpSnapTime holds; it is set from setAlarmData's
	 * backExitMode.
	 */
	private static boolean stateOverride = false;
	/**
	 * Assigned at the end of onCreate and cleared in onDestroy; sendMessage does nothing while it
	 * is null.
	 */
	private static AlarmActivity instance = null;
	
	TextView dateView;
	TextView timeView;
	TextView weekdayView;
	TextView lunarView;
	TextView snapView;
	ImageView button1;
	ImageView button2;
	ImageView button3;
	View bottomPanel;
	ImageView slideButton;
	ImageView dotView1;
	ImageView dotView2;
	/**
	 * Reset to 0 each time the snooze-interval picker opens.
	 */
	int pendingSnapResult;
	
	Handler handler = new ActivityHandler(this);
	
	TimeChangeReceiver timeReceiver = new TimeChangeReceiver(this);
	
	SensorEventListener shakeListener = null;
	/**
	 * stopSensor resets this to Float.MAX_VALUE each time the shake listener is released.
	 */
	float lastAcceleration = Float.MAX_VALUE;
	boolean arithShown = false;
	int pendingAction = -1;
	/**
	 * Drawable alpha on the 0 to 255 scale, applied once to the bottom panel background on the
	 * first updateButtons call.
	 */
	int panelAlpha = 150;
	/**
	 * updateButtons resets this to -1 on every call.
	 */
	float touchStartX = -1.0f;
	
	/**
	 * Static, so callers with no reference to the activity can reach it; the message is queued on
	 * the handler rather than run inline, and any exception is logged and swallowed.
	 */
	public static void sendMessage(int what) {
		try{
			if( instance != null )
				if( instance.handler != null ) {
					Message msg = new Message();
					msg.what = what;
					msg.arg1 = 0;
					msg.arg2 = 0;
					msg.obj = null;
					
					instance.handler.sendMessage(msg);
				}
		}catch(Exception ex) {Logger.e(ex);}
	}

	
	/**
	 * Copies data into the shared settings through its timer-string form instead of keeping the
	 * passed reference; the settings object is created on the first call and reused afterwards.
	 */
	public static void setAlarmData(AlarmSettings data, boolean backExitMode) {
		if(settings == null)
			settings = new AlarmSettings();
		
		settings.fromTimerString(data.toTimerString());
		AlarmActivity.stateOverride = backExitMode;
	}
	
	/**
	 * Acts only in state 0; in states 1 and 2 it returns without contacting the service.
	 */
	private void stopAlarm(boolean exitScreenLock) {
		if(getState() != 0)
			return;
		
		Intent intent = new Intent(AlarmService.ACTION_STOP_ALARM);
		intent.putExtra("exitScreenLock", exitScreenLock);
		AlarmService.beginStartingService(this, intent);
	}
	
	/**
	 * snapInterval is a count of minutes, passed to the service as the snapMins extra.
	 */
	final void startSnap(int snapInterval) {
		Intent intent = new Intent(AlarmService.ACTION_START_SNAP);
		intent.putExtra("snapMins", snapInterval);
		AlarmService.beginStartingService(this, intent);
	}
	
	// moves the slide button to an absolute left offset; negative values are ignored
	final void moveSlideButton(int leftMargin) {
		if(leftMargin < 0)
			return;
		
		// The centering and parent-alignment rules are cleared (a rule value of 0 removes it) so
		// that leftMargin alone places the button.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)slideButton.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		params.rightMargin = 0;
		params.leftMargin = leftMargin;
		slideButton.setLayoutParams(params);
	}
	
	private void initContent() {
		stopSensor(); // one left from earlier content is released first
		// Shake detection runs only when sensorGravity is positive and the device reports an
		// accelerometer; otherwise shakeListener stays null.
		if(settings.sensorGravity > 0) {
	    	SensorManager sensorMgr = (SensorManager)getSystemService(SENSOR_SERVICE);
	    	if(sensorMgr != null) {
	    		Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    		if(sensor != null) {
		    		this.shakeListener = new ShakeListener(this);
		    		sensorMgr.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		    	}
	    	}
		}
		
		updateButtons();
		
		TextView title = (TextView)findViewById(R.id.alarm_title);
		title.setText(settings.title);
		
		final TextView demoText = (TextView)findViewById(R.id.alarm_demo);
		demoText.setText(settings.demo);
		
		updateSnapText();
		
		// Reset so that each new alarm intent asks the arithmetic problem again before dismissal.
		arithShown = false;
	}
	
	final void updateButtons() {
		// panelType 0 shows the button panel and 1 the slide panel; any other value hides both.
		findViewById(R.id.alarm_bottom_panel).setVisibility(settings.panelType == 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.alarm_bottom_panel1).setVisibility(settings.panelType == 1 ? View.VISIBLE : View.GONE);
		
		// Views are looked up and listeners attached only once, so later calls from onNewIntent
		// reuse them rather than stacking listeners.
		if(button1 == null) {
			button1 = (ImageView)findViewById(R.id.alarm_bbtn1);
			
			button1.setOnClickListener(new ButtonOneClickListener(this));
		}
		if(button2 == null) {
			button2 = (ImageView)findViewById(R.id.alarm_bbtn2);
			
			button2.setOnClickListener(new ButtonTwoClickListener(this));
		}
		if(button3 == null) {
			button3 = (ImageView)findViewById(R.id.alarm_bbtn3);
			
			button3.setOnClickListener(new ButtonThreeClickListener(this));
		}
		
		if(slideButton == null)
			slideButton = (ImageView)findViewById(R.id.alarm_bottom_b);
		if(dotView1 == null)
			dotView1 = (ImageView)findViewById(R.id.alarm_bottom_o1);
		if(dotView2 == null)
			dotView2 = (ImageView)findViewById(R.id.alarm_bottom_o2);
		
		// The alpha values and the touch listener are applied only on the first call, when
		// bottomPanel is still null.
		if(bottomPanel == null) {
			bottomPanel = findViewById(R.id.alarm_bottom1);
			bottomPanel.getBackground().setAlpha(panelAlpha);
			
			slideButton.getDrawable().setAlpha(180);
			dotView1.getDrawable().setAlpha(70);
			dotView2.getDrawable().setAlpha(70);
			
			bottomPanel.setOnTouchListener(new BottomPanelTouchListener(this));
		}
		
		// Clears any drag in progress so a touch begun before this refresh is not continued.
		this.touchStartX = -1;
		// State 0 shows all three buttons with the slide button centered, state 1 hides button1,
		// and state 2 shows only button3 with the slide button pinned to the right.
		if( getState() == 0 ) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)slideButton.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.rightMargin = 0;
			slideButton.setLayoutParams(params);
			
			Logger.f("enter with state = 0");
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button3.setVisibility(View.VISIBLE);
		}
		else if(getState() == 1) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)slideButton.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.rightMargin = 0;
			slideButton.setLayoutParams(params);
			
			Logger.f("enter with state = 1");
			
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.VISIBLE);
			button3.setVisibility(View.VISIBLE);
		}
		else if(getState() == 2) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)slideButton.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
			// Converts 16.5 dp to pixels; at a density of 2.0 the margin is 33 px.
			params.rightMargin = (int)(16.5f * this.getResources().getDisplayMetrics().density);
			slideButton.setLayoutParams(params);
			
			Logger.f("enter with state = 2");
			button1.setVisibility(View.GONE);
			button2.setVisibility(View.GONE);
			button3.setVisibility(View.VISIBLE);
		}
	}
	
	// 0 - alam begin (关闭提示闹钟), 1 - alarm end(关闭闹钟), 2 - snap end(关闭连续提醒)
	static int getState() {
		// Requires settings to have been set through setAlarmData first. stateOverride forces
		// state 0; otherwise tmpSnapTime of 0 means 1 and any other value means 2.
		return stateOverride ? 0 : (settings.tmpSnapTime == 0 ? 1 : 2);
	}
	
	/**
	 * Can be called repeatedly; when no listener is held it leaves the sensor manager alone and
	 * only resets lastAcceleration.
	 */
	final void stopSensor() {
		if(shakeListener != null) {
			SensorManager sensorMgr = (SensorManager)getSystemService(SENSOR_SERVICE);
			sensorMgr.unregisterListener(shakeListener);
			
			shakeListener = null;
		}
		
		this.lastAcceleration = Float.MAX_VALUE;
	}
	
	// short single vibration pulse
	final void vibrateShort() {
		Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		if(vibrator != null) {
			// The pattern is {0, 40}: no initial delay, then 40 ms of vibration, and a repeat
			// index of -1 plays it once.
			long[] pattern = new long[2];
			pattern[1] = 40L;
			vibrator.vibrate(pattern, -1);
		}
	}
	
	final void showArithDialog() {
		Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dlg.setContentView(R.layout.alarm_arith);
		
		android.view.WindowManager.LayoutParams attrs = dlg.getWindow().getAttributes();
		attrs.alpha = 0.8f;
		dlg.getWindow().setAttributes(attrs);
		
		String problem;
		String answer;
		
		int n1;
		int n2;
		int n3;
		
		// isAnswerProblem 1 gives operands from 1 to 4 (a random 0 is raised to 1); any other
		// value gives operands from 5 to 9.
		if(settings.isAnswerProblem == 1) {
			n1 = (int)(Math.random() * 5);
			n2 = (int)(Math.random() * 5);
			n3 = (int)(Math.random() * 5);
			if(n1 <= 0)
				n1 = 1;
			if(n3 <= 0)
				n3 = 1;
			if(n2 <= 0)
				n2 = 1;
			
			answer = String.valueOf(n3 * n2 + n1);
		}
		else {
			n1 = (int)(Math.random() * 5) + 5;
			n2 = (int)(Math.random() * 5) + 5;
			n3 = (int)(Math.random() * 5) + 5;
			
			answer = String.valueOf(n3 * n2 + n1);
		}
		
		// The expected answer follows operator precedence: n1 = 7, n3 = 6, n2 = 8 shows "7 + 6 * 8
		// = " and expects 55.
		problem = String.format("%d + %d * %d = ", n1, n3, n2);
		
		TextView prob = (TextView)dlg.findViewById(R.id.alarm_arith_problem);
		prob.setText(problem);
		
		EditText answerText = (EditText)dlg.findViewById(R.id.alarm_arith_answer);
		// Answer checking is done in the text watcher, which is given the expected answer string
		// and the dialog.
		answerText.addTextChangedListener(new AnswerTextWatcher(this, answer, dlg));
		
		dlg.show();
	}
	
	/**
	 * Unlike stopAlarm, this sends its request whatever the current state.
	 */
	final void finishAlarm() {
		Intent intent = new Intent(AlarmService.ACTION_FINISH_ALARM);
		AlarmService.beginStartingService(this, intent);
	}
	
	// snaps directly in quick mode, otherwise lets the user pick the snap interval
	final void requestSnap() {
		if(settings.quickSnap == 1) {
			stopAlarm(false);
			startSnap(AlarmService.getSnapMins(settings.snap));
		}
		else {
			pendingSnapResult = 0;
			
			Dialog dlg = new Dialog(this);
			dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dlg.setContentView(R.layout.alarm_snap_wait);
			dlg.setTitle(R.string.alarm_snap_wait_title);
			
			WindowManager.LayoutParams attrs = dlg.getWindow().getAttributes();
			attrs.alpha = 0.7f;
			attrs.x = 1000;
			attrs.y = 1000;
			dlg.getWindow().setAttributes(attrs);
			
			// A single listener handles all six interval choices, and it is given the dialog.
			SnapWaitClickListener listener = new SnapWaitClickListener(this, dlg);
			dlg.findViewById(R.id.alarm_snap_wait_1).setOnClickListener(listener);
			dlg.findViewById(R.id.alarm_snap_wait_2).setOnClickListener(listener);
			dlg.findViewById(R.id.alarm_snap_wait_3).setOnClickListener(listener);
			dlg.findViewById(R.id.alarm_snap_wait_4).setOnClickListener(listener);
			dlg.findViewById(R.id.alarm_snap_wait_5).setOnClickListener(listener);
			dlg.findViewById(R.id.alarm_snap_wait_6).setOnClickListener(listener);
			dlg.setOnDismissListener(new SnapWaitDismissListener(this));
			
			dlg.show();
		}
	}
	
	final void updateDateTime() {
		if(dateView == null)
			dateView = (TextView)findViewById(R.id.alarm_date);
		
		// The typeface is loaded from assets only once, when timeView is first looked up.
		if(timeView == null) {
			timeView = (TextView)findViewById(R.id.alarm_time);
			Typeface fontface = Typeface.createFromAsset(getAssets()
					, "fonts/Clockopia.ttf");
			{
				timeView.setTypeface(fontface);
			}
		}
		
		if(weekdayView == null)
			weekdayView = (TextView)findViewById(R.id.alarm_weekday);
		if(lunarView == null) {
			lunarView = (TextView)findViewById(R.id.alarm_lunar);
			
			// Outside a China locale the lunar line is hidden, but its text is still computed and
			// set below.
			if(!Helper.isChinaLocale(this))
				lunarView.setVisibility(View.GONE);
		}
		
		DateTime today = DateTime.Now();
		this.dateView.setText(today.toDateString(this));
		this.timeView.setText(today.toTimeString(this));
		
		String[] weekDays = this.getResources().getStringArray(R.array.array_timerrule_week_days);
		// getWeekDay is used directly as an index, so it must stay within the string array's
		// bounds.
		this.weekdayView.setText(weekDays[today.getWeekDay()]);
		
		TextView lunarText = this.lunarView;
		DateTime lunar = LunarHelper.SolarToLunar(today);
		String[] lunarMonths = getResources().getStringArray(R.array.array_timerrule_chmonths);
		String[] lunarDays = getResources().getStringArray(R.array.array_timerrule_chmonth_days);
		// Lunar month and day are 1-based; month 1, day 15 picks lunarMonths[0] and lunarDays[14].
		lunarText.setText(String.format(getResources().getString(R.string.lunardateformat)
				, lunarMonths[lunar.month - 1], lunarDays[lunar.day - 1]));
		
		// Refreshing the countdown here keeps it in step with every date and time update.
		this.updateSnapText();
	}
	
	final void updateSnapText() {
		if( snapView == null )
			snapView = (TextView)findViewById(R.id.alarm_snap);
		
		if( getState() == 2 ) {
			DateTime snapStart = new DateTime(settings.tmpSnapTime);
			DateTime today = DateTime.Now();
			int mins = DateTime.differMinutes(snapStart, today);
			// A snooze due within the current minute reads as 1 minute, not 0.
			if(mins == 0)
				mins = 1;
		
			// A snapRepeat of 0 or a tmpSnapCount of -1 uses the format without the snoozes left.
			if(settings.snapRepeat > 0 && settings.tmpSnapCount != -1) {
				// Snoozes still allowed. With snapRepeat 5 after 3 snoozes (tmpSnapCount 3),
				// 3 are left.
				int snapIdx = settings.snapRepeat - settings.tmpSnapCount + 1;
			
				snapView.setText(String.format(getResources().getString(R.string.alarm_snap)
						, mins, snapIdx));
			}
			else {
				snapView.setText(String.format(getResources().getString(R.string.alarm_snap1)
						, mins));
			}
		}
		else
		{
			snapView.setText("");
		}
		
		// Empty text hides the view, so in states 0 and 1 the snooze line takes no space.
		snapView.setVisibility(Helper.IsNullOrEmpty(snapView.getText().toString()) ? View.GONE : View.VISIBLE);
	}
	
	final void requestDismiss() {
		// In state 0 with arithmetic enabled, each call shows the problem and returns until
		// arithShown becomes true; only then does dismissal proceed.
		if(this.getState() == 0 && this.settings.isAnswerProblem > 0 && !arithShown) {
			showArithDialog();
			
			return;
		}
		
		// tipClose 1 asks for confirmation and leaves the outcome to the dialog's listeners; any
		// other value finishes at once.
		if(settings.tipClose == 1){
			AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.dialog_warning)
			.setMessage(R.string.alarm_closetip)
			.setPositiveButton(R.string.dialog_ok, new ConfirmOkListener(this))
			.setNegativeButton(R.string.dialog_cancel, new ConfirmCancelListener(this))
			.create();				
			dlg.setOnDismissListener(new ConfirmDismissListener(this));
			
			dlg.show();
		}
		else{
			// The service is told to finish the alarm before the activity closes.
			finishAlarm();
			finish();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is looked up by name through reflection; if that fails, themeOk stays false
		// and the fallback sets a cropped wallpaper bitmap as the window background, and any
		// failure there is ignored, leaving the default background.
		boolean themeOk = false;
		try {
			int themeId = android.R.style.class.getField("Theme_Wallpaper_NoTitleBar").getInt(null);
			setTheme( themeId );
			
			themeOk = true;
		}catch(Exception ex) {}
		if(!themeOk) {
			try {
				final Window win = getWindow();  
				Display display = win.getWindowManager().getDefaultDisplay(); 
				int screenHeight = display.getHeight();
				int screenWidth = display.getWidth();
				 
				Drawable drawable = getWallpaper();
				int dHeight = drawable.getIntrinsicHeight();
				int dWidth = drawable.getIntrinsicWidth();
				
				Bitmap bgBm = ((BitmapDrawable)drawable).getBitmap();
				Bitmap bk = Bitmap.createBitmap(bgBm, 240, 0, screenWidth, screenHeight);
				
				win.setBackgroundDrawable(new BitmapDrawable(bk));
			}catch(Exception ex) {}
		}
		
	    // The theme is set before super.onCreate, and the no-title feature is requested before
	    // setContentView, because Android requires both before the content is created.
	    super.onCreate(savedInstanceState);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.alarm);
 
	    Intent intent = getIntent();
	    
	    // Content, receiver and the first time display are set up before instance is published, so
	    // sendMessage only reaches a fully initialized activity.
	    initContent();
	    
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_TIME_TICK);
	    filter.addAction(Intent.ACTION_TIME_CHANGED);
	    filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	    
		registerReceiver(this.timeReceiver, filter);
		
		updateDateTime();
	    
	    instance = this;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cleared here so sendMessage stops posting to a destroyed activity.
		instance = null;
		
		unregisterReceiver(this.timeReceiver);
		
		stopSensor();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: state 0 stops the alarm but keeps the screen open, state 1 goes
		// through the dismissal flow, and state 2 just closes the screen.
		boolean dealt = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			int state = getState();
			if(state == 0)
				stopAlarm(false);
			else if(state == 1)
				this.requestDismiss();
			else if(state == 2) {
				finish();
			}
		}
		else {
			dealt = super.onKeyDown(keyCode, event);
		}

		return dealt;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Only the content is reapplied from the current settings; updateDateTime is not called
		// here.
		this.initContent();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Item id 100 triggers dismissal, and the call still falls through to the superclass.
	    if(item.getItemId() == 100) {
	    	this.requestDismiss();
	    }
	    
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// In state 1, leaving the screen without finishing it finishes the alarm and closes the
		// activity; in states 0 and 2 the screen is kept.
		if(!isFinishing() && getState() == 1)
		{
			finishAlarm();
			finish();
		}
	}
}
