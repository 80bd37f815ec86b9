/*
 * Abstract base for schedulable timers: it holds the shared schedule (hour, minute, a TimerRule)
 * and flags, turns them to and from a "flag|field$field…" string, and finds the next run time.
 * createTimer picks the registered TheApp.TimerDef whose flag matches the text before the first
 * '|', and that definition builds the concrete timer from the whole string. Subclasses write their
 * string through toBaseTimerString and read it back through fromBaseTimerString, which returns the
 * extra '|' segments for them to parse. getNextActionTime walks forward day by day under the rule
 * type and uses getNextTimeInThisDay for the starting day.
 */
package GSW.AddinTimer;

import android.content.Context;

public abstract class BaseTimer {
	/**
	 * Taken from the application singleton when the timer is built, so TheApp must exist before
	 * any timer is created.
	 */
	public Context context = TheApp.getApp().getApplicationContext();
	public Object tag = null;
	public long nextTime = 0;
	
	public long id = -1;
	public long pageId = -1;
	public int sort = -1;
	
	public int hour = 0;
	public int minute = 0;
	public String title = "BaseTimer";
	public TimerRule timerRule = null;
	
	/**
	 * Stored as int flags (1 on, 0 off) so they serialize as plain numbers in the base string.
	 */
	public int enable = 1;
	/**
	 * Empty when no run is skipped; otherwise a millisecond timestamp that getNextActionTime
	 * searches after.
	 */
	public String skipStr = "";
	public int isAutoPowerMgrWhenAction = 1;
	public int isTipActionDialog = 0;
	public int canShowInWidget = 1;
	
	/**
	 * A new timer defaults to five minutes from now, e.g. created at 23:58 it gets 0:03; only hour
	 * and minute are kept, not the date.
	 */
	public BaseTimer(){
		DateTime dt = DateTime.Now();
		dt.addMinutes(5);
		hour = dt.hour;
		minute = dt.min;
		enable = 1;
		skipStr = "";
		timerRule = new TimerRule();
	}	
	
	public static BaseTimer createTimer(String strTimerDef){
		if(strTimerDef==null)
			return null;
		
		int divide = strTimerDef.indexOf("|");
		// Returns null both when there is no '|' (-1) and when the flag is empty ('|' at index 0).
		if(divide <= 0)
			return null;
		
		String strFlag =  strTimerDef.substring(0, divide);
		for (TheApp.TimerDef td : TheApp.getApp().timerDefs) {
			if(td.timerFlag.equals(strFlag))
				return td.getTimer(strTimerDef);
		}
		return null;
	}
	
	public static StringBuilder appendLogActionStart(Context c,	StringBuilder sbLog){
		return BaseTimer.appendLogLine(c, sbLog, "Action start...", 0, false, true);
	}
	public static StringBuilder appendLogActionEnd(Context c,
			StringBuilder sbLog) {
		return BaseTimer.appendLogLine(c, sbLog, "Action finished...", 0, false, false);
	}
	/**
	 * timetype 0 writes a full date and time stamp, 1 writes only the time, and any other value
	 * writes no stamp; ispand adds a trailing newline.
	 */
	public static StringBuilder appendLogLine(Context c, StringBuilder sbLog, String log, int timetype, boolean isindent, boolean ispand) {
		
		if(isindent)
			sbLog.append("   ");
		
		DateTime dt = DateTime.Now();
		if(timetype == 0)
			sbLog.append(String.format("%d/%02d/%02d %02d:%02d:%02d", dt.year, dt.month, dt.day, dt.hour, dt.min,dt.sec)).append(" ");
		else if(timetype == 1)
			sbLog.append(String.format("%02d:%02d:%02d", dt.hour, dt.min,dt.sec)).append(" ");
		
		sbLog.append(log).append(ispand?"\n":"");
		
		return sbLog;
	}

	/**
	 * Matches on canonical class name, so a subclass resolves its flag only if its class is listed
	 * in TheApp's timerDefs; otherwise it shows a toast and returns null.
	 */
	public String getTimerFlag(){
		for (TheApp.TimerDef td : TheApp.getApp().timerDefs) {
			if(td.timerClass.getCanonicalName().equals(this.getClass().getCanonicalName()))
				return td.timerFlag;
		}
		Helper.toastMessage(TheApp.getApp(), "firstly add the timerDef...");
		return null;
	}
	
	public abstract int getImageFlagResID();
	public abstract int getImageResID();
	public abstract void Action(StringBuilder sbLog);
	public abstract void fromTimerString(String strTimer);
	public abstract String toTimerString();
	
	protected void onBeforeEnableChanged(){
		// Runs while the timer is still disabled; for a type 5 rule it fixes the start as (now, or
		// the stored b date at hour:minute) plus b_mins and writes date and time back. Example:
		// from now at 23:50 with b_mins 20 gives the next day at 0:10.
		if(enable == 0)
			if(timerRule.type == 5){//begin mins
				DateTime dt = null;
				if(timerRule.b_fromnow == 1)
					dt = DateTime.Now();
				else
					dt = new DateTime(timerRule.b_year, timerRule.b_month, timerRule.b_day, hour, minute, 0);
				dt.addMins(timerRule.b_mins);
				
				timerRule.b_year = dt.year;
				timerRule.b_month = dt.month;
				timerRule.b_day = dt.day;
				hour = dt.hour;
				minute = dt.min;				
			}
	}
	
	/**
	 * Field order here must match the read order in setBaseTimerString; enable and canShowInWidget
	 * come last because older strings may stop before them.
	 */
	protected String toBaseTimerString(){
		return String.format("%s|%d$%d$%s$%d$%d$%s$%s$%d$%d$%d$%d$%d", 
				this.getTimerFlag(),
				id,
				pageId,
				title,
				hour,
				minute,
				timerRule.toTimerRuleString(),
				skipStr,
				isAutoPowerMgrWhenAction,
				isTipActionDialog,
				sort,
				enable,
				canShowInWidget);
	}
	
	
	private void setBaseTimerString(String strBaseTimerString){
		String[] arr = strBaseTimerString.split("\\$");
		int index = 0;
		
		id = Long.parseLong(arr[index++]);
		pageId = Long.parseLong(arr[index++]);
		title = arr[index++];
		hour = Integer.parseInt(arr[index++]);
		minute = Integer.parseInt(arr[index++]);
		timerRule.fromTimerRuleString(arr[index++]);
		skipStr = arr[index++];
		isAutoPowerMgrWhenAction = Integer.parseInt(arr[index++]);
		isTipActionDialog = Integer.parseInt(arr[index++]);
		sort = Integer.parseInt(arr[index++]);
		// older strings may lack the trailing fields
		try {
			// A missing field throws an index exception caught below, so that field and any after
			// it keep their current values.
			enable = Integer.parseInt(arr[index++]);
			canShowInWidget = Integer.parseInt(arr[index++]);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns null for an empty string, a different flag, or when only the base segment exists.
	 * Example: "F|base|a|b" applies "base" and returns {"a","b"}.
	 */
	protected String[] fromBaseTimerString(String strBaseTimer){
		if(strBaseTimer==null || strBaseTimer.length()==0)
			return null;

		String[] retArr = null;
		String[] arr = strBaseTimer.split("\\|");			
		if(!arr[0].equals(this.getTimerFlag()))
			return null;
		
		int i = 1;
		this.setBaseTimerString(arr[i++]);
		
		if(arr.length-i>0){
			retArr = new String[arr.length-i];
			for (int j = i; j < arr.length; j++) {
				retArr[j-i] = arr[j];
			}
		}
		
		return retArr;
	}
	
	@Override
	public BaseTimer clone(){
		// Copies by round-tripping through the subclass string, so the copy is null when the class
		// has no registered flag.
		return BaseTimer.createTimer(this.toTimerString());
	}

	/**
	 * An enabled timer with a next run and no skip set can skip that run; one with a skip set can
	 * cancel it.
	 */
	public boolean canSkip(){
		return enable == 1 && Helper.IsNullOrEmpty(skipStr) && getNextActionTime() != null;
	}

	public boolean canUnskip(){
		return !Helper.IsNullOrEmpty(skipStr);
	}

	public DateTime getNextActionTime(){
		DateTime now = DateTime.Now();
		DateTime skip = null;
		// When the skip moment lies in the future the search starts from it; since same-day runs
		// must be strictly later, a run at or before the skip moment is passed over.
		if (!Helper.IsNullOrEmpty(skipStr)) {			
			skip = new DateTime(Long.parseLong(skipStr));
			if (skip.compare(now) > 0) {
				now = skip;
			}				
		}
		
		return getNextActionTime(now);
	}
	
	public DateTime getNextActionTime(DateTime thisDay){	
		DateTime dt = null;
		
		if(this.timerRule.type == 0){//week
			// Indexed by getWeekDay, 0 for Sunday through 6 for Saturday.
			boolean[] arr = new boolean[7];
			TimerRule.setBoolArray(timerRule.w_days, arr);

			dt = new DateTime(thisDay);
			while(true){
				// On a later day the run is that day at hour:minute; on the start day only if the
				// time is still ahead. Example: start Monday 09:00, run 08:00 Mondays only gives
				// next Monday 08:00.
				if(arr[dt.getWeekDay()]){
					if(!dt.isSameDay(thisDay)){
						dt = new DateTime(dt.year, dt.month, dt.day, this.hour, this.minute, 0);
						break;
					}else{
						DateTime next = getNextTimeInThisDay(thisDay);
						if(next!=null){
							dt = next;
							break;
						}
					}
				}
				
				dt.addDays(1);
			}
			
		}else if(this.timerRule.type == 1){//onetime
			dt = new DateTime(this.timerRule.o_year, this.timerRule.o_month, this.timerRule.o_day, this.hour, this.minute, 0 );
			// Same day keeps the run only if its time is still ahead; a later date keeps dt as
			// built (the empty branch); an earlier date yields null.
			if(dt.isSameDay(thisDay))
				dt = getNextTimeInThisDay(thisDay);
			else if(dt.compare(thisDay) > 0);
			else dt = null;
			
		}else if(this.timerRule.type == 2){//n days
			// A non-positive interval leaves dt null, so the timer has no next run.
			if(this.timerRule.e_days > 0){
				DateTime s = new DateTime(this.timerRule.e_year, this.timerRule.e_month, this.timerRule.e_day);
								
				// Starts at the later of the search moment and the anchor date, so runs never
				// precede the anchor.
				dt = new DateTime(DateTime.max(thisDay, s));
				while(true){
					// differDays truncates, so 3.6 days from the anchor counts as 3. Example:
					// anchor the 1st, interval 3 gives the 1st, 4th, 7th and so on.
					int n = DateTime.differDays(dt, s) % this.timerRule.e_days;
					// e_exstr excludes days: state 31 means the last day of the month, states 0–30
					// mean day-of-month minus one.
					if(n == 0 &&
							!(TimerRule.isStateInFormatStr(31, this.timerRule.e_exstr) && dt.isLastDayOfMonth()) &&
							!TimerRule.isStateInFormatStr(dt.day-1, this.timerRule.e_exstr)){
						
						if(!dt.isSameDay(thisDay)){
							dt = new DateTime(dt.year, dt.month, dt.day, this.hour, this.minute, 0);
							break;
						}else{
							DateTime next = getNextTimeInThisDay(thisDay);
							if(next!=null){
								dt = next;
								break;
							}
						}
						
					}
			
					dt.addDays(1);
				}
			}
		}else if(this.timerRule.type == 3){//monthn
			if(this.timerRule.m_type == 0){

				boolean[] marr = new boolean[12];
				TimerRule.setBoolArray(timerRule.m_months, marr);
				// Index 31 stands for the last day of the month, indexes 0–30 for days 1–31.
				boolean[] darr = new boolean[32];
				TimerRule.setBoolArray(timerRule.m_days, darr);
				
				dt = new DateTime(thisDay);
				while(true){
					if(marr[dt.month-1] && (darr[31]&&dt.isLastDayOfMonth() || darr[dt.day-1])){
						if(!dt.isSameDay(thisDay)){
							dt = new DateTime(dt.year, dt.month, dt.day, this.hour, this.minute, 0);
							break;
						}else{
							DateTime next = getNextTimeInThisDay(thisDay);
							if(next!=null){
								dt = next;
								break;
							}
						}
					}
					
					dt.addDays(1);
				}
				
			}else{			
				//m_months,1-12,bool
				//m_weeks,1-5(5-lastweek),bool
				//m_wdays zero-base, bool	
				boolean[] marr = new boolean[12];
				TimerRule.setBoolArray(timerRule.m_months, marr);			
				boolean[] warr = new boolean[5];
				TimerRule.setBoolArray(timerRule.m_weeks, warr);
				boolean[] wdarr = new boolean[7];
				TimerRule.setBoolArray(timerRule.m_wdays, wdarr);
				
				dt = new DateTime(thisDay);
				while(true){
					// Index 4 of warr matches either the last occurrence of the weekday or its
					// fifth. Example: the second Tuesday needs wdarr[2] and warr[1].
					if(marr[dt.month-1] && wdarr[dt.getWeekDay()] && (warr[4]&&dt.isLastOfWeekDayOfMonth() || warr[dt.sortOfWeekDayOfMonth()-1])){
						if(!dt.isSameDay(thisDay)){
							dt = new DateTime(dt.year, dt.month, dt.day, this.hour, this.minute, 0);
							break;
						}else{
							DateTime next = getNextTimeInThisDay(thisDay);
							if(next!=null){
								dt = next;
								break;
							}
						}
					}				
					dt.addDays(1);
				}
					
			}
			
		}
		else if(this.timerRule.type == 4){//moontime
			// the lunar year that began the year before can still have days ahead (its late months)
			int y = thisDay.year - 1;
			
			while(true){
				int maxDay = LunarHelper.LastDayOfLunarMonth(y, this.timerRule.y_month);
				
				// A month with only 29 days cannot hold day 30, so that year is skipped.
				if(maxDay == 29 && this.timerRule.y_day == 30){
					y++;
					continue;
				}
					
				// y_day 31 means the last day of the lunar month.
				int day = this.timerRule.y_day==31? maxDay : this.timerRule.y_day;				
				
				dt = LunarHelper.LunarToSolar(y, this.timerRule.y_month, day);
				if(dt.isSameDay(thisDay)){
					dt = getNextTimeInThisDay(thisDay);	
					if(dt!=null)
						break;
				}
				else if(dt.compare(new DateTime(thisDay.year, thisDay.month, thisDay.day))>0){
					dt = new DateTime(dt.year, dt.month, dt.day, this.hour, this.minute, 0);
					break;
				}
				y++;
			}
		}
		else if(this.timerRule.type == 5){//begin mins
			// Handled like the one-time rule but on the b date computed in onBeforeEnableChanged.
			dt = new DateTime(this.timerRule.b_year, this.timerRule.b_month, this.timerRule.b_day, this.hour, this.minute, 0 );
			Logger.f(dt.toDateTimeString(this.context));
			if(dt.isSameDay(thisDay))
				dt = getNextTimeInThisDay(thisDay);
			else if(dt.compare(thisDay) > 0);
			else dt = null;
		}
		
		// Null when no run is left, including for any rule type not handled above.
		return dt;		
	}
			
	protected DateTime getNextTimeInThisDay(DateTime thisDay){
		// Returns a time only when strictly later than thisDay; an equal time counts as passed.
		DateTime dt = new DateTime(thisDay.year, thisDay.month, thisDay.day, this.hour, this.minute, 0);

		if(dt.compare(thisDay) > 0){//greater
			return dt;
		}
		return null;
	}

}
