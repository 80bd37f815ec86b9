/*
 * Mutable calendar value with 1-based months, converted to and from milliseconds through Calendar
 * in the default time zone. Arithmetic goes through Calendar or millis and writes the normalized
 * fields back, so rollovers such as the 31st plus one day land in the next month. Higher-level
 * helpers give weekday positions and localized strings.
 */
package GSW.AddinTimer;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime {
	public int year = 2000;
	public int month = 1;
	public int day = 1;
	public int hour = 0;
	public int min = 0;
	public int sec = 0;
	
	public DateTime(){
		
	}
	
	public DateTime(int y, int m, int d){
		year = y;
		month = m;
		day = d;
	}
	
	public DateTime(int y, int m, int d, int h, int min, int s){
		year = y;
		month = m;
		day = d;
		hour = h;
		this.min = min;
		sec = s;
	}
		
	public DateTime(long dateMi){
		fromMi(dateMi);		
	}
	
	/**
	 * Copies through milliseconds, so out-of-range fields in the source come out normalized.
	 */
	public DateTime(DateTime dt){
		fromMi(dt.toMi());		
	}
		
	public static DateTime Now(){
		Calendar  cal = Calendar.getInstance();  
		DateTime  dt = new DateTime();
		dt.year = cal.get(Calendar.YEAR);
		dt.month = cal.get(Calendar.MONTH) + 1;
		dt.day = cal.get(Calendar.DAY_OF_MONTH);
		dt.hour = cal.get(Calendar.HOUR_OF_DAY);
		dt.min = cal.get(Calendar.MINUTE);
		dt.sec = cal.get(Calendar.SECOND);
		return dt;
	}
	
	public static DateTime max(DateTime a, DateTime b)
	{
		// On a tie max returns b and min returns a.
		return a.compare(b) > 0? a:b;  
	} 
	
	public static DateTime min(DateTime a, DateTime b)
	{
		return a.compare(b) > 0? b:a;
	}
	
	public static int differDays(DateTime a, DateTime b)
	{
		long adt = a.toMi();
		long bdt = b.toMi();
		long dn = adt - bdt;
		// Integer division truncates toward zero: 36 hours gives 1, minus 36 hours gives -1.
		return (int)(dn/(24*60*60*1000));
	}
	
	public static int differMinutes(DateTime a, DateTime b)
	{
		long adt = a.toMi();
		long bdt = b.toMi();
		long dn = adt - bdt;
		return (int)(dn/(60*1000));
	}
	
	public static String getDifferShortFormatString(Context c, DateTime a, DateTime b)
	{
		int mins = differMinutes(a,b);
		
		if(mins==0){
			return c.getResources().getString(R.string.format_rest_om);
		}else if(mins<60){
			return String.format(c.getResources().getString(R.string.format_rest_m), mins);
		}else if(mins<60*24){
			return String.format(c.getResources().getString(R.string.format_rest_hm), mins/60, mins%60);
		}
			
		// Example: 1500 minutes gives 1 day, 1 hour, 0 minutes.
		return String.format(c.getResources().getString(R.string.format_rest_dhm), mins/(60*24), mins%(60*24)/60, (mins%(60*24))%60);
	}
	
    public void addMinutes(int minutes) {
    	// Adds elapsed milliseconds, whereas addMins below adds a wall-clock field through
    	// Calendar.
    	fromMi(toMi() + minutes * 60 * 1000);
    }
    
    public void addSecs(int sec) {
    	fromMi(toMi() + sec * 1000);
    }

    public void addHours(int hours) {
    	fromMi(toMi() + hours * 60 * 60 * 1000);
    }
    
    public void setDate(int year, int month, int day){
    	this.year = year;
    	this.month = month;
    	this.day = day;
    }
    
    public void setTime(int hour, int min, int sec){
		this.hour = hour;
		this.min = min;
		this.sec = sec;
    }
	
	public String toDateString(Context c){
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(c);
        Date myDate = new Date(toMi());
        return dateFormat.format(myDate);
	}
	
	public String toLunarDateStringWithoutYear(Context c){
		DateTime dt = LunarHelper.SolarToLunar(this);
		String[] chmonths = c.getResources().getStringArray(R.array.array_timerrule_chmonths);
		String[] chdays = c.getResources().getStringArray(R.array.array_timerrule_chmonth_days);
		return String.format(c.getResources().getString(R.string.lunardateformat), chmonths[dt.month-1], chdays[dt.day-1]);
	}
	
	public String toWeekDay(Context c){
		String[] weekDays = c.getResources().getStringArray(R.array.array_timerrule_week_days);
		return weekDays[getWeekDay()];
	}
	
	public String toTimeString(Context c){
		return String.format(c.getString(R.string.timeformat), hour, min);
	}
	
	public String toTimeStringWithSec(Context c){
		return String.format(c.getString(R.string.timeformats), hour, min, sec);
	}
	
	public String toDateTimeString(Context c){
		return toDateString(c)+" "+toTimeString(c);
	}
	
	public String toDateTimeStringWithSec(Context c){
		return toDateString(c)+" "+toTimeStringWithSec(c);
	}
	
	public String toDateTimeShortString(Context c){
		String datestr =  null;
		// Today, tomorrow and the day after get a word plus the time; other dates fall back to the
		// full date and time.
		if(this.isSameDay(DateTime.Now())){
			datestr = c.getResources().getString(R.string.today);
		}
		else if(this.isSameDay(DateTime.Now().addDays(1))){
			datestr = c.getResources().getString(R.string.tomorrow);
		}
		else if(this.isSameDay(DateTime.Now().addDays(2))){
			datestr = c.getResources().getString(R.string.aftertomorrow);
		}
		
		if(!Helper.IsNullOrEmpty(datestr)){
			return datestr+" "+toTimeString(c);
		}
		return this.toDateTimeString(c);
	}
	
	public long toMi(){
		Calendar cal = Calendar.getInstance();
		cal.set(this.year, this.month-1, this.day, this.hour, this.min, this.sec);
		// Clears the current milliseconds that Calendar.getInstance carries, so equal fields
		// always give equal values in compare.
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
	
	public Calendar toCal(){
		Calendar cal = Calendar.getInstance();
		cal.set(this.year, this.month-1, this.day, this.hour, this.min, this.sec);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public void fromMi(long dateMi){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dateMi);
		this.year = cal.get(Calendar.YEAR);
		this.month = cal.get(Calendar.MONTH) + 1;
		this.day = cal.get(Calendar.DAY_OF_MONTH);
		this.hour = cal.get(Calendar.HOUR_OF_DAY);
		this.min = cal.get(Calendar.MINUTE);
		this.sec = cal.get(Calendar.SECOND);
	}
	
	public void fromCal(Calendar cal){
		this.year = cal.get(Calendar.YEAR);
		this.month = cal.get(Calendar.MONTH) + 1;
		this.day = cal.get(Calendar.DAY_OF_MONTH);
		this.hour = cal.get(Calendar.HOUR_OF_DAY);
		this.min = cal.get(Calendar.MINUTE);
		this.sec = cal.get(Calendar.SECOND);
	}
	
	public int getWeekDay(){
		Calendar cal = Calendar.getInstance();
		cal.set(this.year, this.month-1, this.day, this.hour, this.min, this.sec);
		// Calendar counts Sunday as 1, so the result is 0 for Sunday through 6 for Saturday.
		return cal.get(Calendar.DAY_OF_WEEK)-1;
	}
		
	public boolean isSameDay(DateTime dt){
		return this.year==dt.year && this.month==dt.month && this.day==dt.day; 
	}
	
	public DateTime addYears(int years) {
		Calendar c = this.toCal();
		c.add(Calendar.YEAR, years);
		this.fromCal(c);
		return this;
	}
	
	public DateTime addDays(int days) {
		Calendar c = this.toCal();
		c.add(Calendar.DAY_OF_MONTH, days);
		this.fromCal(c);
		return this;
	}
	
	public DateTime addMins(int mins) {
		Calendar c = this.toCal();
		c.add(Calendar.MINUTE, mins);
		this.fromCal(c);
		return this;
	}
	
	public int compare(DateTime dt){
    	long adt = this.toMi();
    	long bdt = dt.toMi();
    	return adt>bdt?1:adt<bdt?-1:0;
	}
	
	public boolean isLastDayOfMonth(){
		Calendar c = this.toCal();
		int curMon = c.get(Calendar.MONTH);
    	c.add(Calendar.DAY_OF_MONTH, 1);
    	// It is the last day exactly when adding one day changes the month.
    	return curMon != c.get(Calendar.MONTH);
	}
	
	public int lastDayOfMonth(){
		// No month is shorter than 28 days, so the walk starts there. Example: February 2024
		// returns 29.
		DateTime dt = new DateTime(this.year, this.month, 28);
		while(true){
			if(dt.isLastDayOfMonth())
				return dt.day;
			dt.addDays(1);
		}
	}
	/**
	 * Counts earlier days of the month with the same weekday. Example: the 15th when the 1st
	 * shares its weekday returns 3.
	 */
	public int sortOfWeekDayOfMonth(){
		int n = this.getWeekDay();
		
		int i = 1;
		DateTime dt = new DateTime(this.year, this.month, 1);
		while(true){
			if(dt.isSameDay(this))
				return i;
			if(dt.getWeekDay() == n)
				i++;		
			dt.addDays(1);
		}
	}
	/**
	 * Walks back from month end counting same-weekday days after this date; true when there are
	 * none.
	 */
	public boolean isLastOfWeekDayOfMonth(){
		int n = this.getWeekDay();
		int m = this.lastDayOfMonth();
		
		int i = 0;
		DateTime dt = new DateTime(this.year, this.month, m);
		while(true){
			if(dt.isSameDay(this))
				return i==0;
			if(dt.getWeekDay() == n)
				i++;		
			dt.addDays(-1);
		}
	}
}
