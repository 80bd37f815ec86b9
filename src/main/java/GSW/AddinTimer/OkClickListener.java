/*
 * Builds a one-time AlarmTimer from the quick alarm screen's choices, adds it, saves those
 * choices, reschedules and closes the screen.
 */
package GSW.AddinTimer;

import GSW.AddinTimer.Alarm.AlarmTimer;

import android.view.View;

/**
 * Adds the QuickAlarmActivity's alarm: a one-time alarm, a copy of the template alarm if one was
 * picked, ringing in the picked minutes or at the picked time, with its note and voice note. The
 * choices are kept in the settings for next time.
 */
public class OkClickListener implements View.OnClickListener
{
	private QuickAlarmActivity act;

	public OkClickListener(QuickAlarmActivity act)
	{
		this.act = act;
	}

	@Override
	public void onClick(View v)
	{
		TheApp app = TheApp.getApp();
		// Stops any voice recording first, so the file named in pendingName is complete before the
		// alarm refers to it.
		TaskHolder.stop(act);
		AlarmTimer timer = new AlarmTimer();
		BaseTimer template = app.getTimerById(act.templateId);
		// When no template is picked, or the template is not an alarm, the alarm keeps the
		// defaults of a new AlarmTimer.
		if (template instanceof AlarmTimer) {
			timer.fromTimerString(template.toTimerString());
			// The copy is given id -1 and enabled, so it is added as a new timer and rings even if
			// the template was disabled.
			timer.id = -1;
			timer.enable = 1;
		}
		// quickAlarmIntervals is a comma-separated list of minutes. For example, "5, 10, 30" with
		// intervalIndex 2 gives "30", trimmed to 30 minutes from now.
		String[] mins = app.setting.quickAlarmIntervals.split("\\,");
		DateTime at = act.timeType == 0 ? DateTime.Now().addMins(Integer.parseInt(mins[act.intervalIndex].trim()))
				: act.alarmTime;
		timer.hour = at.hour;
		timer.minute = at.min;
		// Whatever rule a template carried is replaced, so the alarm always rings once, on the
		// date of at.
		timer.timerRule = new TimerRule();
		timer.timerRule.type = 1;
		timer.timerRule.o_year = at.year;
		timer.timerRule.o_month = at.month;
		timer.timerRule.o_day = at.day;
		if (act.demoField.getText().length() > 0)
			timer.demo = act.demoField.getText().toString();
		if (act.pendingName != null) {
			timer.ringType = 0;
			timer.ringPath = act.pendingName;
		}
		// The alarm goes to the first page, or to -1 when there are no pages.
		timer.pageId = app.setting.pages.isEmpty() ? -1 : app.setting.pages.get(0).id;
		app.appendTimer(timer);

		app.setting.quickAlarmTimeType = act.timeType;
		app.setting.quickAlarmTemplateId = act.templateId;
		app.setting.quickAlarmIntervalIndex = act.intervalIndex;
		app.setting.isDelOnceOfActed = act.autoDelete ? 1 : 0;
		app.saveSetting();
		app.setScheduleNextTimer();
		act.finish();
	}
}
