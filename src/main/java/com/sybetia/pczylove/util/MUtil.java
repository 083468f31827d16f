/*
 * Every helper passes its text through parse, which replaces "T" with a space and then tries the
 * PATTERNS in order. The display helpers then format the parsed Date, or return the input
 * unchanged when nothing matched. Each call creates its own SimpleDateFormat, so no format
 * instance is shared between calls or threads.
 */
package com.sybetia.pczylove.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers. Times are stored locally as "yyyy-MM-dd HH:mm:ss"; the server sends
 * "yyyy-MM-ddTHH:mm:ss". Text that cannot be read as a time is shown as it is.
 */
public class MUtil {
	/**
	 * The order matters. parse(String) does not have to use up the whole text, so "yyyy-MM-dd"
	 * would accept a full timestamp and drop its time. Longer patterns therefore come first, and
	 * "10:20" with no seconds fails the first pattern and matches the second.
	 */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd" };

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getNoewStringTime() {
		return getNowDate("yyyy-MM-dd HH:mm:ss");
	}

	public static String getNowDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}

	/** 今天的显示 HH:mm，其他日子显示日期 */
	public static String getTimeHour(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		String day = format(date, "yyyy-MM-dd");
		// The date is compared as text with today's date in the default time zone.
		if (day.equals(getNowDate("yyyy-MM-dd"))) {
			return format(date, "HH:mm");
		}
		return day;
	}

	/** 两个时间相差超过5分钟 */
	public static boolean ifTime5Minute(String pre, String now) {
		Date d1 = parse(pre);
		Date d2 = parse(now);
		if (d1 == null || d2 == null) {
			// If either time cannot be parsed, the result is treated as more than five minutes
			// apart.
			return true;
		}
		// The comparison is strict: 10:00:00 and 10:05:00 differ by exactly 300000 ms and give
		// false.
		return Math.abs(d2.getTime() - d1.getTime()) > 5 * 60 * 1000;
	}

	/** 动态、回答、活动的显示时间 yyyy-MM-dd HH:mm */
	public static String getStringDyTime(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		return format(date, "yyyy-MM-dd HH:mm");
	}

	public static String getStringNewsTime(String time) {
		// Produces the same output as getStringDyTime.
		return getStringDyTime(time);
	}

	/** 由出生日期 yyyy-M-d 计算周岁 */
	public static String getAge(String birthDate) {
		Date date;
		try {
			// This format is lenient by default and takes "1990-1-5" as well as "1990-01-05".
			// Unreadable text gives "" rather than an age.
			date = new SimpleDateFormat("yyyy-M-d", Locale.getDefault()).parse(birthDate);
		} catch (ParseException e) {
			return "";
		}
		Calendar birth = Calendar.getInstance();
		birth.setTime(date);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Subtracts one if this year's birthday is still to come. For example, a birthday on the
		// 15th of month 6 with today the 14th of month 6, and a year difference of 34, gives 33.
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return String.valueOf(age);
	}

	/** 1990-01-01T00:00:00 显示为 1990-01-01 */
	public static String getBirthDate(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		return format(date, "yyyy-MM-dd");
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	private static Date parse(String time) {
		if (time == null) {
			return null;
		}
		// The server's "T" separator becomes a space so that its timestamps match the local
		// patterns.
		String s = time.trim().replace('T', ' ');
		for (String pattern : PATTERNS) {
			SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.getDefault());
			// Strict parsing rejects out-of-range values such as month 13 instead of rolling them
			// into the next year.
			f.setLenient(false);
			try {
				return f.parse(s);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		// null tells the callers to show the original text.
		return null;
	}
}
