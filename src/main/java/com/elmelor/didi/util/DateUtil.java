/*
 * Formats the current day for screen headers, as a Chinese year-month-day string and as a weekday
 * name from a fixed table.
 */
package com.elmelor.didi.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date and weekday as the screens' headers show them.
 */
public class DateUtil {

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四",
			"星期五", "星期六" };

	/** Today as e.g. "2024年01月05日". */
	public static String StringYearMonthDay() {
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date());
	}

	/** Today's weekday as e.g. "星期五". */
	public static String StringDayOfWeek() {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the table
		// index: Friday is 6, which gives index 5.
		return WEEK_DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}
}
