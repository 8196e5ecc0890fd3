/*
 * Converts timestamps in seconds to display strings and back, multiplying or dividing by 1000 for
 * the millisecond values Date and Calendar use. All formatting goes through format in the default
 * zone, and all parsing goes through parse with a zone argument. Each makes a new SimpleDateFormat
 * per call. getAge also accepts a raw timestamp.
 */
package com.selsavan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间戳（秒）与显示文字之间的转换。
 */
public class TimeStampParser {

	/**
	 * 发布时间的个性化显示：一分钟内"刚刚"，一小时内"N分钟前"，一天内"N小时前"，
	 * 今年内"MM-dd HH:mm"，更早"yyyy-MM-dd"。
	 */
	public static String getTimeDesc(long timeStamp) {
		// A future timestamp gives a negative diff and shows as 刚刚.
		long diff = System.currentTimeMillis() / 1000 - timeStamp;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 60 * 60) {
			// Integer division floors; for example, 150 s gives 2分钟前 and 3,599 s gives 59分钟前.
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 60 * 60) {
			return diff / (60 * 60) + "小时前";
		}
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(timeStamp * 1000);
		if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", timeStamp);
		}
		return format("yyyy-MM-dd", timeStamp);
	}

	/** 当天为"今天"，前一天为"昨天"，其余为"yyyy-MM-dd" */
	public static String getDateDesc(long timeStamp) {
		String date = format("yyyy-MM-dd", timeStamp);
		long now = System.currentTimeMillis() / 1000;
		// Compares formatted dates, so today means the local calendar day; for example, 23:50 last
		// night shows as 昨天 at 00:10.
		if (date.equals(format("yyyy-MM-dd", now))) {
			return "今天";
		} else if (date.equals(format("yyyy-MM-dd", now - 24 * 60 * 60))) {
			return "昨天";
		}
		return date;
	}

	/** 例如"08月15日" */
	public static String getDateDay(long timeStamp) {
		return format("MM月dd日", timeStamp);
	}

	/** "yyyy-MM-dd HH:mm" */
	public static String timeStampToDateParse(long timeStamp) {
		return format("yyyy-MM-dd HH:mm", timeStamp);
	}

	/** "yyyy-MM-dd"，不带时间 */
	public static String timeStampToDateNorTime(long timeStamp) {
		return format("yyyy-MM-dd", timeStamp);
	}

	/** "yyyy-MM-dd HH:mm:ss"（月日时分可为一位）转成本地时区的时间戳（秒），格式不对时返回0 */
	public static long dateToTimeStamp(String date) {
		// Failure returns 0, the same value as 1970-01-01 00:00:00 UTC, so callers cannot tell
		// them apart.
		return parse(date, TimeZone.getDefault());
	}

	/** 同dateToTimeStamp，但按GMT+8解析，与调用方用GMT+8算出的日期一致 */
	public static long dateToTimeStamp2(String date) {
		return parse(date, TimeZone.getTimeZone("GMT+8"));
	}

	/**
	 * 由生日算周岁。生日可以是"yyyy-MM-dd"，也可以是时间戳（秒）的数字串；无法识别时返回"0"。
	 * 例如今天是2024-05-01，生日2000-05-02得到"23"。
	 */
	public static String getAge(String birth) {
		Calendar birthDay = Calendar.getInstance();
		try {
			if (birth.matches("-?\\d+")) {
				birthDay.setTimeInMillis(Long.parseLong(birth) * 1000);
			} else {
				// parse ignores trailing text after the date.
				birthDay.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birth));
			}
		} catch (ParseException e) {
			return "0";
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
		// month*100+day makes one comparable number. With zero-based MONTH, May 1 is 401 and May 2
		// is 402, so the birthday has not come yet and a year is taken off.
		if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
				< birthDay.get(Calendar.MONTH) * 100 + birthDay.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return String.valueOf(age < 0 ? 0 : age);
	}

	private static String format(String pattern, long timeStamp) {
		return new SimpleDateFormat(pattern).format(new Date(timeStamp * 1000));
	}

	private static long parse(String date, TimeZone zone) {
		// Parsing is lenient by default, so out-of-range fields roll over; for example, month 13
		// becomes January of the next year.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(zone);
		try {
			return format.parse(date).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}
}
