package com.bellarix.UI.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Formats a time in milliseconds with a SimpleDateFormat pattern, e.g. "yyyyMMdd".
	 */
	public static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}
}
