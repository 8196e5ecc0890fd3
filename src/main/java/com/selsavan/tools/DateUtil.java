/*
 * Formats a Calendar's instant as year-month-day in the device's default time zone, not the
 * calendar's own zone.
 */
package com.selsavan.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

	/** "yyyy-MM-dd" */
	public static String getDateFormat(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}
}
