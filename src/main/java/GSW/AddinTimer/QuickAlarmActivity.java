/*
 * Builds the quick-alarm screen: it loads saved quick-alarm settings from the app, fills each
 * field with a starting value, and attaches a listener to each control. Every listener is given
 * this activity, so the listeners and the activity share its fields (timeType, intervalIndex,
 * templateId, autoDelete, alarmTime). The alarm list that feeds the template choice is collected
 * once, here, from the app's timers. The OK and Cancel buttons at the end hand control to their
 * listeners.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.Alarm.AlarmTimer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class QuickAlarmActivity extends Activity {

	/**
	 * The listeners need these four fields, so they are kept on the activity rather than as
	 * locals.
	 */
	EditText timeField, templateField, recordField, demoField;

	DateTime alarmTime;

	/**
	 * Position in intervalLabels of the chosen interval, seeded from settings in onCreate.
	 */
	int intervalIndex = 0;

	// 闹钟模板
	long templateId = -1;

	String pendingName = null;

	// 自动删除
	boolean autoDelete = true;

	// 时间种类
	int timeType = 0;

	// 闹钟模板
	ArrayList adList = new ArrayList<AlarmTimer>();

	// 时间间隔
	String[] intervalLabels = null;

	int count;

	TaskHolder taskHolder = null;

	boolean busy = false;

	// 取路径的最后一段
	static String lastSegment(String path) {
		// Uses >= 0, so "/a" yields "a" and a string with no slash is returned whole.
		int index = path.lastIndexOf("/");
		if (index >= 0)
			return path.substring(index + 1);
		return path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so that the inflated
		// views pick it up.
		this.setTheme(R.style.theme_ablue);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickalarm);
		setTitle(R.string.quickalarm_title);

		timeType = TheApp.getApp().setting.quickAlarmTimeType;
		RadioGroup timeTypeGroup = (RadioGroup) this
				.findViewById(R.id.quickalarm_timetype);
		timeTypeGroup.setOnCheckedChangeListener(new TimeTypeChangeListener(
				this));
		// timeType 0 selects the first radio button and shows the cpanel; any other value selects
		// the second, and only 1 shows the spanel.
		timeTypeGroup.check(timeType == 0 ? R.id.quickalarm_rad1
				: R.id.quickalarm_rad2);
		findViewById(R.id.quickalarm_cpanel).setVisibility(
				timeType == 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.quickalarm_spanel).setVisibility(
				timeType == 1 ? View.VISIBLE : View.GONE);

		// 第一个时间控件
		alarmTime = DateTime.Now().addMins(10);
		EditText editText = (EditText) this.findViewById(R.id.quickalarm_stime);
		// The time starts ten minutes after now and is zero-padded, e.g. 9:05 becomes "09:05".
		editText.setText(String.format("%02d:%02d", alarmTime.hour, alarmTime.min));
		editText.setOnClickListener(new StartTimeClickListener(this));

		// 第二个时间控件
		editText = (EditText) this.findViewById(R.id.quickalarm_sdate);
		editText.setText(String.format(this.getResources().getString(
				R.string.dateformat), alarmTime.year, alarmTime.month, alarmTime.day));
		editText.setOnClickListener(new StartDateClickListener(this));

		templateId = TheApp.getApp().setting.quickAlarmTemplateId;
		// The setting is a comma list such as "5,10,30", and each entry becomes "5 " followed by
		// the localized minutes word.
		String[] rawInts = TheApp.getApp().setting.quickAlarmIntervals.split("\\,");
		intervalLabels = new String[rawInts.length];
		for (int i = 0; i < rawInts.length; i++) {
			intervalLabels[i] = String.format("%s %s", rawInts[i], this
					.getResources().getString(R.string.quickalarm_mins));
		}

		intervalIndex = TheApp.getApp().setting.quickAlarmIntervalIndex;
		timeField = (EditText) findViewById(R.id.quickalarm_time);
		// This relies on the saved index being less than the number of comma-separated entries
		// read just above.
		timeField.setText(intervalLabels[intervalIndex]);
		timeField.setOnClickListener(new IntervalClickListener(this));

		// 闹钟模板
		for (BaseTimer item : TheApp.getApp().timers) {
			// Only AlarmTimer instances are kept, so other timer types can never be offered as a
			// template.
			if (item instanceof AlarmTimer) {
				adList.add((AlarmTimer) item);
			}
		}

		templateField = (EditText) findViewById(R.id.quickalarm_template);
		// The field stays empty when the saved template id no longer matches a timer.
		if (TheApp.getApp().getTimerById(templateId) != null)
			templateField.setText(TheApp.getApp().getTimerById(templateId).title);
		templateField.setOnClickListener(new TemplateClickListener(this));

		recordField = (EditText) findViewById(R.id.quickalarm_record);
		recordField.setOnClickListener(new RecordClickListener(this));

		// 演示模式
		demoField = (EditText) findViewById(R.id.quickalarm_demo);
		demoField.setText("");
		demoField.setOnClickListener(new DemoClickListener(this));

		// 自动删除
		CheckBox autoDel = (CheckBox) findViewById(R.id.quickalarm_autodel);
		// autoDelete always starts true here; it is not read from settings.
		autoDel.setChecked(autoDelete);
		autoDel.setOnCheckedChangeListener(new AutoDeleteCheckListener(this));

		// 确定按钮
		View btn = findViewById(R.id.dialog_noti_ok);
		btn.setOnClickListener(new OkClickListener(this));

		// 取消按钮
		btn = findViewById(R.id.dialog_noti_cancel);
		btn.setOnClickListener(new CancelClickListener(this));
	}
}
