/*
 * Checks the lunar calendar conversions and the next run that getNextActionTime finds for each
 * rule type: 0 weekly, 1 once, 2 every N days, 3 monthly, 4 lunar yearly and 5 minutes after a
 * start. Each case builds an FMTimer that runs at 08:00, searches from a given hour, and compares
 * the result as text. A null result, meaning no further run, compares directly as null.
 */
package GSW.AddinTimer;

import static org.junit.Assert.assertEquals;

import GSW.AddinTimer.FM.FMTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerRuleTest {
	/**
	 * Passes null through, so a missing next run can be asserted as null.
	 */
	private static String d(DateTime dt) {
		return dt == null ? null : String.format("%d-%02d-%02d", dt.year, dt.month, dt.day);
	}

	private static String dt(DateTime dt) {
		return dt == null ? null : d(dt) + String.format(" %02d:%02d", dt.hour, dt.min);
	}

	/** A timer of the given rule type at 08:00. */
	private static FMTimer timer(int type) {
		FMTimer t = new FMTimer();
		t.timerRule.type = type;
		t.hour = 8;
		t.minute = 0;
		return t;
	}

	private static String next(BaseTimer t, int year, int month, int day, int hour) {
		return dt(t.getNextActionTime(new DateTime(year, month, day, hour, 0, 0)));
	}

	@Test
	public void lunarConversionMatchesKnownNewYearsAndMonthLengths() {
		assertEquals("1900-01-31", d(LunarHelper.LunarToSolar(1900, 1, 1)));
		assertEquals("2000-02-05", d(LunarHelper.LunarToSolar(2000, 1, 1)));
		assertEquals("2024-02-10", d(LunarHelper.LunarToSolar(2024, 1, 1)));
		assertEquals("2025-01-29", d(LunarHelper.LunarToSolar(2025, 1, 1)));
		assertEquals("2100-02-09", d(LunarHelper.LunarToSolar(2100, 1, 1)));
		assertEquals("2023-12-30", d(LunarHelper.SolarToLunar(new DateTime(2024, 2, 9))));
		assertEquals("2024-01-01", d(LunarHelper.SolarToLunar(new DateTime(2024, 2, 10))));
		// Lunar 2024-01-01 is solar 2024-02-10, and lunar 2023-12-30 is solar 2024-02-09 (the two
		// asserts above), so the 12th month of 2023 has 30 days.
		assertEquals(30, LunarHelper.LastDayOfLunarMonth(2023, 12));
		assertEquals(29, LunarHelper.LastDayOfLunarMonth(2024, 12));
		// 2023 has a leap second month (2023-03-22..04-19): it reads as month 2, and month 3 follows it
		assertEquals("2023-02-01", d(LunarHelper.SolarToLunar(new DateTime(2023, 3, 22))));
		assertEquals("2023-02-20", d(LunarHelper.LunarToSolar(2023, 2, 1)));
		assertEquals("2023-04-20", d(LunarHelper.LunarToSolar(2023, 3, 1)));
	}

	@Test
	public void weeklyRuleTakesLaterTodayOrTheNextChosenWeekday() {
		FMTimer t = timer(0);
		t.timerRule.w_days = "1,3"; // Monday, Wednesday; 2024-01-01 is a Monday
		// From 07:00 on the Monday, today's 08:00 run is still ahead. From 09:00 it has passed, so
		// the next chosen day, Wednesday, wins.
		assertEquals("2024-01-01 08:00", next(t, 2024, 1, 1, 7));
		assertEquals("2024-01-03 08:00", next(t, 2024, 1, 1, 9));
		// The search starts exactly at the Wednesday 08:00 run, and that run does not count, so
		// the next Monday is taken.
		assertEquals("2024-01-08 08:00", next(t, 2024, 1, 3, 8));
	}

	@Test
	public void onceAndMinutesFromStartRulesRunOnlyOnTheirDay() {
		FMTimer once = timer(1);
		once.timerRule.o_year = 2024;
		once.timerRule.o_month = 1;
		once.timerRule.o_day = 5;
		assertEquals("2024-01-05 08:00", next(once, 2024, 1, 1, 9));
		assertEquals("2024-01-05 08:00", next(once, 2024, 1, 5, 7));
		// After the run on its own date, the once rule has no later run.
		assertEquals(null, next(once, 2024, 1, 5, 9));

		FMTimer mins = timer(5);
		mins.timerRule.b_year = 2024;
		mins.timerRule.b_month = 1;
		mins.timerRule.b_day = 31;
		mins.timerRule.b_mins = 990;
		mins.hour = 10;
		mins.enable = 0;
		mins.onBeforeEnableChanged(); // switched on: the run is b_mins after the start
		// 990 minutes are 16 h 30 min. Added to 2024-01-31 10:00 they give 02:30 the next day, so
		// the run crosses midnight and a month end.
		assertEquals("2024-02-01 02:30", next(mins, 2024, 1, 31, 9));
		// From 03:00 the single run has passed.
		assertEquals(null, next(mins, 2024, 2, 1, 3));
	}

	@Test
	public void everyNDaysRuleCountsFromItsStartAndSkipsExcludedDays() {
		FMTimer t = timer(2);
		t.timerRule.e_year = 2024;
		t.timerRule.e_month = 1;
		t.timerRule.e_day = 1;
		t.timerRule.e_days = 3;
		t.timerRule.e_exstr = "3"; // the 4th of each month
		assertEquals("2024-01-01 08:00", next(t, 2023, 12, 1, 0));
		// Counting every 3 days from Jan 1 gives Jan 1, 4, 7 and so on. Jan 4 is excluded, so from
		// Jan 2 the next run is Jan 7.
		assertEquals("2024-01-07 08:00", next(t, 2024, 1, 2, 0));
		t.timerRule.e_day = 28;
		t.timerRule.e_exstr = "31"; // the last day of each month
		// From Jan 28 the run days are Jan 28, Jan 31 and Feb 3. Jan 31 is the month's last day
		// and is excluded, so Feb 3 follows.
		assertEquals("2024-02-03 08:00", next(t, 2024, 1, 29, 0));
	}

	@Test
	public void monthlyRuleByDayAndByNthWeekday() {
		FMTimer t = timer(3);
		t.timerRule.m_type = 0;
		t.timerRule.m_months = "1"; // February
		t.timerRule.m_days = "31"; // its last day
		// "31" maps to February's actual last day, the 29th in 2024.
		assertEquals("2024-02-29 08:00", next(t, 2024, 1, 10, 0));
		// The Feb 29 run has passed by 09:00, so the next run is Feb 28, 2025.
		assertEquals("2025-02-28 08:00", next(t, 2024, 2, 29, 9));

		t.timerRule.m_type = 1;
		t.timerRule.m_months = "4"; // May
		t.timerRule.m_wdays = "0"; // Sunday
		t.timerRule.m_weeks = "1"; // the second one
		// May 1, 2024 is a Wednesday, so its Sundays fall on the 5th, 12th, 19th and 26th.
		assertEquals("2024-05-12 08:00", next(t, 2024, 1, 1, 0));
		t.timerRule.m_weeks = "4"; // the last one
		assertEquals("2024-05-26 08:00", next(t, 2024, 1, 1, 0));
	}

	@Test
	public void lunarYearlyRuleAcrossALunarNewYear() {
		FMTimer t = timer(4);
		t.timerRule.y_month = 1;
		t.timerRule.y_day = 1;
		assertEquals("2024-02-10 08:00", next(t, 2024, 1, 20, 0));
		// From after the 2024 lunar new year, the next 1-1 is the 2025 lunar new year.
		assertEquals("2025-01-29 08:00", next(t, 2024, 2, 10, 9));
		// the 25th of the 12th month of the lunar year that began in 2023 falls in 2024
		t.timerRule.y_month = 12;
		t.timerRule.y_day = 25;
		// Lunar 2023's 12th month has 30 days and ends on Feb 9, so its 25th day is five days
		// earlier.
		assertEquals("2024-02-04 08:00", next(t, 2024, 1, 20, 0));
		// 31: the month's last day, the 29th in the lunar year that began in 2024
		t.timerRule.y_day = 31;
		// The 12th month of lunar 2024 has 29 days. Lunar 2025 begins on 2025-01-29, so that
		// month's last day is Jan 28.
		assertEquals("2025-01-28 08:00", next(t, 2024, 3, 1, 0));
	}

	@Test
	public void aSkipStartsTheSearchAfterTheSkippedTime() {
		FMTimer t = timer(0);
		t.timerRule.w_days = "0,1,2,3,4,5,6";
		// The skip holds the millisecond value of the 2100-01-01 08:00 run. With every weekday
		// chosen, the run after it is 08:00 the next day.
		t.skipStr = String.valueOf(new DateTime(2100, 1, 1, 8, 0, 0).toMi());
		assertEquals("2100-01-02 08:00", dt(t.getNextActionTime()));
	}
}
