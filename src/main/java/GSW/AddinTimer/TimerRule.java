/*
 * Holds one alarm schedule rule as public fields grouped by prefix: w_ weekdays, o_ one date, e_
 * day interval, m_ months, y_ yearly date and b_ periodic chime. The rule converts to and from a
 * '#'-separated string of 23 fields in a fixed order. getDisplayString builds a label from only
 * the fields the current type uses, taking text from string array resources. The static helpers
 * convert between comma lists of indices such as "0,2" and boolean arrays or resource labels.
 */
package GSW.AddinTimer;

import android.content.Context;

/**
 * 闹钟时间调度规则
 */
public class TimerRule {
    /**
     * 类型[0 当星期 1 当日期 2 当日 3 当月 4 当年 5 报时]
     */
    public int type = 0;
    /**
     * 当星期时，以','号分隔
     */
    public String w_days = "1,2,3,4,5";
    /**
     * 开始年份
     */
    public int o_year;
    /**
     * 开始月份
     */
    public int o_month;
    /**
     * 开始日期
     */
    public int o_day;
    /**
     * 当日时，间隔天数
     */
    public int e_days = 1;
    /**
     * 当日时，扩展参数字段，以','号分隔
     */
    public String e_exstr = "";
    /**
     * 开始年份
     */
    public int e_year;
    /**
     * 开始月份
     */
    public int e_month;
    /**
     * 开始日期
     */
    public int e_day;
    /**
     * 当月时，以','号分隔
     */
    public String m_months = "0,1,2";
    /**
     * 编辑类型
     */
    public int m_type = 0;
    /**
     * 当月时，以','号分隔
     */
    public String m_days = "0,1,2";
    /**
     * 当月时，周次，以','号分隔
     */
    public String m_weeks = "0";
    /**
     * 当月时，以','号分隔【0,星期天,1,星期一...】
     */
    public String m_wdays = "0";
    /**
     * 当年时，月
     */
    public int y_month = 1;
    /**
     * 当年时，日
     */
    public int y_day = 1;
    /**
     * 当年时，是否包含闰年
     */
    public int y_includeLeap = 0;
    /**
     * 报时时段(分)
     */
    public int b_mins = 30;
    /**
     * 报时时，是否从当前时间起算
     */
    public int b_fromnow = 0;
    /**
     * 开始年份
     */
    public int b_year;
    /**
     * 开始月份
     */
    public int b_month;
    /**
     * 开始日期
     */
    public int b_day;

    /**
     * The default rule is type 0 (weekdays), and the one-date, interval and chime start dates all
     * begin as today.
     */
    public TimerRule() {
        this.type = 0;
        DateTime dt = DateTime.Now();
        this.o_day = dt.day;
        this.o_month = dt.month;
        this.o_year = dt.year;
        this.e_day = dt.day;
        this.e_month = dt.month;
        this.e_year = dt.year;
        this.b_day = dt.day;
        this.b_month = dt.month;
        this.b_year = dt.year;
    }

    /**
     * With null or empty data nothing is parsed, so the date fields stay 0, because the no-arg
     * constructor's date setup does not run.
     */
    public TimerRule(String rule_data) {
        fromTimerRuleString(rule_data);
    }

    /**
     * 转成闹钟时间规则字符串，以#分隔
     */
    public String toTimerRuleString() {
        // The field order must match fromTimerRuleString, and the string fields must not contain
        // '#' or the split shifts every later field; the b_ group is written as year, month, day,
        // mins, fromnow.
        return String.format("%d#%s#%d#%d#%d#%d#%d#%d#%d#%s#%s#%d#%s#%s#%s#%d#%d#%d#%d#%d#%d#%d#%d", type, w_days, o_year, o_month, o_day, e_days, e_year, e_month, e_day, e_exstr, m_months, m_type, m_days, m_weeks, m_wdays, y_month, y_day, y_includeLeap, b_year, b_month, b_day, b_mins, b_fromnow);
    }

    /**
     * 从闹钟时间规则字符串实例化对象
     */
    public void fromTimerRuleString(String rule_data) {
        if (rule_data == null || rule_data.length() == 0) {
            return;
        }
        // split keeps empty fields in the middle, so an empty e_exstr between two '#' round-trips
        // as an empty string.
        String[] array_rule = rule_data.split("\\#");
        int i = 0;
        // The first 18 fields are required: a missing one throws ArrayIndexOutOfBoundsException
        // and a non-number throws NumberFormatException to the caller.
        type = Integer.parseInt(array_rule[i++]);
        w_days = array_rule[i++];
        o_year = Integer.parseInt(array_rule[i++]);
        o_month = Integer.parseInt(array_rule[i++]);
        o_day = Integer.parseInt(array_rule[i++]);
        e_days = Integer.parseInt(array_rule[i++]);
        e_year = Integer.parseInt(array_rule[i++]);
        e_month = Integer.parseInt(array_rule[i++]);
        e_day = Integer.parseInt(array_rule[i++]);
        e_exstr = array_rule[i++];
        m_months = array_rule[i++];
        m_type = Integer.parseInt(array_rule[i++]);
        m_days = array_rule[i++];
        m_weeks = array_rule[i++];
        m_wdays = array_rule[i++];
        y_month = Integer.parseInt(array_rule[i++]);
        y_day = Integer.parseInt(array_rule[i++]);
        y_includeLeap = Integer.parseInt(array_rule[i++]);
        // The last five chime fields are optional; a shorter string stops at the first missing one
        // and keeps the values read so far, with the defaults (b_mins 30, b_fromnow 0) for the
        // rest.
        try {
            b_year = Integer.parseInt(array_rule[i++]);
            b_month = Integer.parseInt(array_rule[i++]);
            b_day = Integer.parseInt(array_rule[i++]);
            b_mins = Integer.parseInt(array_rule[i++]);
            b_fromnow = Integer.parseInt(array_rule[i++]);
        } catch (Exception ex) {}
    }

    /**
     * 获取规则的描述信息
     */
    public String getDisplayString(Context context) {
        String[] val_type = context.getResources().getStringArray(R.array.array_timerrule_type_des);
        StringBuilder sb = new StringBuilder();
        // type indexes the label array directly, so it must be within that array's length.
        String type_des = val_type[this.type];
        sb.append("[").append(type_des).append("] ");
        switch (this.type) {
        case 0:
            sb.append(getFormatDesString(context.getResources().getStringArray(R.array.array_timerrule_week_days_des), this.w_days));
            break;
        case 1:
            DateTime dt1 = new DateTime(this.o_year, this.o_month, this.o_day);
            sb.append(dt1.toDateString(context));
            break;
        case 2:
            // An e_days of 1 picks the every-day text; any other value goes into the every-N-days
            // text through %d.
            sb.append(String.format(context.getResources().getString(this.e_days == 1 ? R.string.misc_everyday_des : R.string.misc_every_day_des), this.e_days));
            break;
        case 3:
            sb.append(getFormatDesString(context.getResources().getStringArray(R.array.array_timerrule_months_des), this.m_months));
            break;
        case 4:
            // y_month and y_day are 1-based, so 3 and 15 read array entries 2 and 14.
            sb.append(context.getResources().getStringArray(R.array.array_timerrule_chmonths)[this.y_month - 1]).append(context.getResources().getStringArray(R.array.array_timerrule_chmonth_days)[this.y_day - 1]);
            break;
        case 5:
            // For example, b_mins 30 with b_fromnow 0 shows 30 followed by the minutes text and no
            // suffix.
            sb.append(String.format("%d%s%s", this.b_mins, context.getResources().getString(R.string.misc_minutes), (this.b_fromnow == 0 ? "" : " (" + context.getResources().getString(R.string.prop_timerule_back_fromnow) + ")")));
            break;
        }
        return sb.toString();
    }

    /**
     * 判断数字是否在范围的字符串中。范围字符串格式：0,1,2
     */
    public static boolean isStateInFormatStr(int sort, String format_str) {
        // Compares text, not numbers, so entries such as 01, or 1 with a space, do not match 1; 2
        // in 0,1,2 gives true.
        if (format_str == null || format_str.length() == 0) {
            return false;
        }
        String[] array_days = format_str.split("\\,");
        String s_sort = String.valueOf(sort);
        for (String s : array_days) {
            if (s.equals(s_sort)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据格式字符串将布尔数组中对应位置设为true
     */
    public static void setBoolArray(String format_str, boolean[] states) {
        // Only sets entries to true; indices absent from the list keep whatever value states
        // already had.
        for (boolean b : states) {
        }
        if (format_str == null || format_str.length() == 0) {
            return;
        }
        String[] array_days = format_str.split("\\,");
        for (String s : array_days) {
            // Each entry must parse as an int within the array bounds, or the call throws.
            int at = Integer.parseInt(s);
            states[at] = true;
        }
        return;
    }

    /**
     * 布尔数组转成格式字符串
     */
    public static String getFormatString(boolean[] states) {
        StringBuilder sb = new StringBuilder();
        // For example, true,false,true gives 0,2, and an all-false array gives an empty string,
        // which setBoolArray reads back as no indices.
        for (int h = 0; h < states.length; h++) {
            if (states[h]) {
                sb.append(h).append(",");
            }
        }
        return sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : "";
    }

    /**
     * 根据格式字符串返回对应的描述，以','号连接
     */
    public static String getFormatDesString(String[] values, String format_str) {
        StringBuilder sb = new StringBuilder();
        // Null or empty input returns "", so an empty list shows no text.
        if (format_str == null || format_str.length() == 0) {
            return "";
        }
        String[] array_days = format_str.split("\\,");
        // Each index picks its label, so labels Sun, Mon, Tue with 0,2 give Sun,Tue; an index past
        // the array throws.
        for (String s : array_days) {
            int at = Integer.parseInt(s);
            sb.append(values[at]).append(",");
        }
        return sb.length() > 0 ? sb.deleteCharAt(sb.length() - 1).toString() : "";
    }
}
