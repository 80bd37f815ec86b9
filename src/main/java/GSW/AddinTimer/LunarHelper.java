/*
 * Converts between Gregorian and Chinese lunar dates through ICU's ChineseCalendar, with each
 * lunar year numbered by the Gregorian year in which it begins. SolarToLunar reads the lunar
 * fields of a solar day. LunarToSolar and LastDayOfLunarMonth share lunarDay, which builds a
 * calendar on a given lunar day of a non-leap month.
 */
package GSW.AddinTimer;

import android.icu.util.ChineseCalendar;

import java.util.Date;

/**
 * Chinese lunar calendar conversions, on the platform's ICU ChineseCalendar. A lunar date is a
 * DateTime whose year is the Gregorian year in which that lunar year begins, month 1-12 (a leap
 * month counts as the month it repeats) and day 1-30.
 */
public class LunarHelper {
	// ICU's extended Chinese year 2637 + y begins in Gregorian year y
	private static final int EXTENDED_YEAR_OFFSET = 2637;

	/**
	 * Keeps the solar time of day and replaces only the date part. For example, extended year 4661
	 * gives 4661 - 2637 = 2024, and ICU's zero-based MONTH 0 becomes month 1. IS_LEAP_MONTH is
	 * never read, so a day in a leap month is reported under the month number it repeats.
	 */
	public static DateTime SolarToLunar(DateTime solar) {
		ChineseCalendar cc = new ChineseCalendar();
		// noon keeps the day clear of any daylight-saving shift
		cc.setTime(new Date(new DateTime(solar.year, solar.month, solar.day, 12, 0, 0).toMi()));
		return new DateTime(cc.get(ChineseCalendar.EXTENDED_YEAR) - EXTENDED_YEAR_OFFSET,
				cc.get(ChineseCalendar.MONTH) + 1, cc.get(ChineseCalendar.DAY_OF_MONTH),
				solar.hour, solar.min, solar.sec);
	}

	/**
	 * The solar day (at 00:00) of the given day of the lunar month that is not a leap month.
	 */
	public static DateTime LunarToSolar(int year, int month, int day) {
		// The calendar is set at noon by lunarDay, and the next two lines drop that time so the
		// result falls at 00:00.
		ChineseCalendar cc = lunarDay(year, month, day);
		DateTime dt = new DateTime(cc.getTimeInMillis());
		return new DateTime(dt.year, dt.month, dt.day);
	}

	/**
	 * 29 or 30: the number of days of the lunar month that is not a leap month.
	 */
	public static int LastDayOfLunarMonth(int year, int month) {
		// getActualMaximum reads the real length of this particular month, which is 29 or 30, not
		// a fixed maximum.
		return lunarDay(year, month, 1).getActualMaximum(ChineseCalendar.DAY_OF_MONTH);
	}

	/**
	 * Builds the calendar from the lunar fields; the day is given in the lunar month, not in the
	 * solar one.
	 */
	private static ChineseCalendar lunarDay(int year, int month, int day) {
		ChineseCalendar cc = new ChineseCalendar();
		// clear removes the current time that a new calendar starts with, so no field is left over
		// except the ones set below.
		cc.clear();
		cc.set(ChineseCalendar.EXTENDED_YEAR, year + EXTENDED_YEAR_OFFSET);
		cc.set(ChineseCalendar.MONTH, month - 1);
		// Setting 0 always picks the ordinary month, never the leap month that repeats it.
		cc.set(ChineseCalendar.IS_LEAP_MONTH, 0);
		cc.set(ChineseCalendar.DAY_OF_MONTH, day);
		cc.set(ChineseCalendar.HOUR_OF_DAY, 12);
		return cc;
	}
}
