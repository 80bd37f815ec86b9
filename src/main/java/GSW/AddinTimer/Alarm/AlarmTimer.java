package GSW.AddinTimer.Alarm;

import GSW.AddinTimer.BaseTimer;
import GSW.AddinTimer.R;

import android.content.Intent;
import android.os.Bundle;

/**
 * An alarm timer. Its settings are stored after the base fields as one string joined by '|'.
 */
public class AlarmTimer extends BaseTimer
{
	// 铃声
	public int timeRing = 0; // 0 / 1 没有
	public int timeRingSort = 1; // 1 24 小时
	public int timeRingMode = 0; // 0 长响 / 1循环
	public int timeRingDelay = 1;
	public int timeRingInterval = 1;
	public int ringType = 1; // 0 指定任意音乐文件 / 1 指定默认标准Ring
	public String ringPath = "";
	public int ringRepeat = 0; // -1 无限
	// 音量
	public int vol = 5;
	public int volStep = 1; // 1 ~ 5
	public int isForceSpeaker = 0; // 0 不 / 1 需要
	// 振动
	public int vibrate = 1;
	// 重复
	public int snap = 3; // 0 无 / 1 3分以上 / 2 5分以上 / 3 10分以上 / 4 15分以上 / 5 30分以上
	public int snapRepeat = 0; // 0 无 / 1 1次 / ...次
	// 锁屏
	public int lockType = 2; // 0 不解锁 / 1 解锁屏幕 / 2 解锁
	// 其他
	public int tipClose = 0; // 0 不 / 1 需要
	public int sensorLight = 0; // 0 不 / 1 需要
	public int sensorGravity = 0; // 0 不 / 1 需要
	// 应答题
	public int isAnswerProblem = 0; // 0 不 / 1 需要
	// 自定义信息
	public String demo = "";

	// temp snap count
	public int tmpSnapCount = 0;
	/**
	 * Wall-clock time in milliseconds of the next snooze ring, or 0 when none is set. After a
	 * finish, tmpSnapCount is -1.
	 */
	public long tmpSnapTime = 0;

	public AlarmTimer()
	{
		// Reads the inherited context, so the context must be set before any AlarmTimer is
		// created.
		this.title = context.getResources().getString(R.string.prop_alarm_title);
	}

	@Override
	public int getImageResID()
	{
		return enable == 1 ? R.drawable.alarmer : R.drawable.alarmer1;
	}

	@Override
	public int getImageFlagResID()
	{
		return -1;
	}

	@Override
	public void fromTimerString(String constructString)
	{
		// Fields are read in the same order toTimerString writes them. Any field except the last
		// one throws if it is missing or not a number.
		String[] strs = fromBaseTimerString(constructString);
		int n = 0;
		demo = strs[n++];
		timeRing = Integer.parseInt(strs[n++]); // 0 / 1 / 2（精确移动）没有
		timeRingSort = Integer.parseInt(strs[n++]); // 1 24 小时
		timeRingMode = Integer.parseInt(strs[n++]); // 0 长响 / 1循环
		timeRingDelay = Integer.parseInt(strs[n++]);
		timeRingInterval = Integer.parseInt(strs[n++]);

		ringType = Integer.parseInt(strs[n++]); // 0 指定任意音乐文件 / 1 指定默认标准Ring
		ringPath = strs[n++];
		ringRepeat = Integer.parseInt(strs[n++]); // -1 无限

		vol = Integer.parseInt(strs[n++]);
		volStep = Integer.parseInt(strs[n++]); // 1 ~ 5
		isForceSpeaker = Integer.parseInt(strs[n++]); // 0 不 / 1 需要

		vibrate = Integer.parseInt(strs[n++]);

		snap = Integer.parseInt(strs[n++]); // 0 无 / 1 3分以上 / 2 5分以上 / 3 10分以上 / 4 15分以上 /
											// 5 30分以上
		snapRepeat = Integer.parseInt(strs[n++]); // 0 无 / 1 1次 /...次

		lockType = Integer.parseInt(strs[n++]); // 0 不解锁 / 1 解锁屏幕 / 2 解锁

		tipClose = Integer.parseInt(strs[n++]); // 0 不 / 1 需要

		sensorLight = Integer.parseInt(strs[n++]); // 0 / 1 / 2
		sensorGravity = Integer.parseInt(strs[n++]); // 0 / 1 / 2

		tmpSnapCount = Integer.parseInt(strs[n++]);
		tmpSnapTime = Long.parseLong(strs[n++]);
		try
		{
			// The last field is optional. Strings written without it keep the default 0.
			isAnswerProblem = Integer.parseInt(strs[n++]); // 0 不 / 1 需要
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public String toTimerString()
	{
		String format = "%s|%s|%d|%d|%d|%d|%d|%d|%s|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d";
		return String
				.format(format, toBaseTimerString(), demo, timeRing, timeRingSort, timeRingMode, timeRingDelay,
						timeRingInterval, ringType, ringPath, ringRepeat, vol, volStep, isForceSpeaker, vibrate, snap,
						snapRepeat, lockType, tipClose, sensorLight, sensorGravity, tmpSnapCount, tmpSnapTime,
						isAnswerProblem);
	}

	@Override
	public void Action(StringBuilder log)
	{
		// Every firing starts with a fresh snooze count and no pending snooze time, so the snooze
		// limit counts from zero again.
		tmpSnapTime = 0;
		tmpSnapCount = 0;
		Intent intent = new Intent(context, AlarmService.class);
		Bundle data = new Bundle();
		data.putLong("timerid", id);
		intent.putExtras(data);

		intent.setAction(AlarmService.ACTION_START_ALARM);

		// 发送Intent列表中的Action
		context.startService(intent);
	}
}
