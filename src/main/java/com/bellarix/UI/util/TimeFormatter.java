package com.bellarix.UI.util;

import android.content.Context;

import com.xlt.bbg.library.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times from the server are unix seconds. The date forms give "yyyy-MM-dd", which callers cut
 * into month (first 7 characters) and day (from index 8).
 */
public class TimeFormatter {

	private static final long MINUTE = 60;
	private static final long HOUR = 60 * MINUTE;

	/** "yyyy-MM-dd" of a time in seconds. */
	public static String formatDate(long seconds) {
		return format("yyyy-MM-dd", seconds * 1000L);
	}

	/** "yyyy-MM-dd HH:mm" of a date. */
	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * Time in seconds relative to now: under a minute (or in the future) "just now", then minutes
	 * and hours ago within today, "昨天 HH:mm", "MM-dd HH:mm" within this year, else the date.
	 */
	public static String formatTime(Context context, long seconds) {
		long millis = seconds * 1000L;
		long now = System.currentTimeMillis();
		long diff = (now - millis) / 1000L;
		if (diff < MINUTE) {
			return context.getString(R.string.just_now);
		}

		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		if (diff < HOUR) {
			return (diff / MINUTE) + "分钟前";
		}
		if (isSameDay(then, today)) {
			return (diff / HOUR) + "小时前";
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(now);
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (isSameDay(then, yesterday)) {
			return "昨天 " + format("HH:mm", millis);
		}
		if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return format("MM-dd HH:mm", millis);
		}
		return format("yyyy-MM-dd", millis);
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}
}
