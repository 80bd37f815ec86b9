/*
 * Shows a small window for one timer named by the "timerid" extra. It is either an action panel
 * or, when "isConfirm" is nonzero, a run confirmation. Every button click goes through onClick,
 * which acts on the timer and then closes the window. Actions that change the timer pass it to
 * modifyTimer or disableTimer, then call setScheduleNextTimer.
 */
package GSW.AddinTimer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class WidgetTimerPanelActivity extends Activity implements Button.OnClickListener
{
	/**
	 * Looked up in onCreate; when the id is missing or unknown the activity finishes before any
	 * layout is set.
	 */
	BaseTimer timer;
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.widget_panel_skip://跳过周期
			DateTime date = this.timer.getNextActionTime();
			// Stores the next action time in toMi form as the skip value. With no next time it
			// stores "", the same value unskip writes.
			timer.skipStr = (date == null) ? "" : String.valueOf(date.toMi());
			TheApp.getApp().modifyTimer(timer);
			TheApp.getApp().setScheduleNextTimer();
			break;
		case R.id.widget_panel_quickalarm://快速闹钟
			startActivity(new Intent(this, QuickAlarmActivity.class));
			break;
		case R.id.widget_panel_disable://禁用当前任务
			MainAct.disableTimer(timer);
			TheApp.getApp().setScheduleNextTimer();
			break;
		case R.id.widget_panel_unskip://取消跳过
			timer.skipStr = "";
			TheApp.getApp().modifyTimer(timer);
			TheApp.getApp().setScheduleNextTimer();
			break;
		case R.id.widget_panel_home://进入首页
			Intent intent = new Intent(this, MainAct.class);
			// NEW_TASK with CLEAR_TOP brings MainAct to the front, closing any activities stacked
			// above an existing instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
			
		case R.id.widget_panel_test://测试执行
		// Test on the panel and OK on the confirmation both run the timer.
		case R.id.widget_confirm_ok://确定
			MainAct.runTimer(this, timer);
			break;
		default://关闭
			break;
		}
		// Runs for every id, including close, cancel and unknown ones, so each click ends the
		// window.
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which this method calls later, or the feature request
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// -1 marks a missing extra; isConfirm defaults to 0, which selects the action panel.
		long id = intent.getLongExtra("timerid", -1);
		int isConfirm = intent.getIntExtra("isConfirm", 0);
		if (id == -1)
			finish();
		else{
			timer = TheApp.getApp().getTimerById(id);
			if (timer == null)
				finish();
			else{
				if (isConfirm == 0){
					setContentView(R.layout.widget_panel1);
					((Button)findViewById(R.id.widget_panel_test)).setOnClickListener(this);
					((Button)findViewById(R.id.widget_panel_disable)).setOnClickListener(this);
					((Button)findViewById(R.id.widget_panel_home)).setOnClickListener(this);
					((Button)findViewById(R.id.widget_panel_close)).setOnClickListener(this);
					((Button)findViewById(R.id.widget_panel_quickalarm)).setOnClickListener(this);
					Button btnSkip = (Button)findViewById(R.id.widget_panel_skip);
					btnSkip.setOnClickListener(this);
					Button btnUnskip = (Button)findViewById(R.id.widget_panel_unskip);
					btnUnskip.setOnClickListener(this);
					
					btnSkip.setVisibility(timer.canSkip() ? View.VISIBLE : View.GONE);
					btnUnskip.setVisibility(timer.canUnskip() ? View.VISIBLE : View.GONE);
					boolean isTimedRemind = timer.timerRule.type == 1;
					// The divider shows only when the timer is enabled, a skip value is set, and the
					// remind type is neither 1 nor 5.
					findViewById(R.id.widget_panel_unskip_div).setVisibility(
							isTimedRemind || timer.timerRule.type == 5 || timer.enable != 1 || Helper.IsNullOrEmpty(timer.skipStr) ? View.GONE : View.VISIBLE);
				}
				else{//执行确认
					setContentView(R.layout.widget_confirm);
					((Button)findViewById(R.id.widget_confirm_ok)).setOnClickListener(this);
					((Button)findViewById(R.id.widget_confirm_cancel)).setOnClickListener(this);
					((TextView)findViewById(R.id.widget_confirm_content)).setText(
							String.format(getResources().getString(R.string.widget_confirm_content), this.timer.title));
				}
			}
		}
	}

}
