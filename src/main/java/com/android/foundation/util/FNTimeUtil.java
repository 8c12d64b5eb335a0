package com.android.foundation.util;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNTimestamp;

import org.joda.time.DateTimeZone;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time zone and time formatting helpers.
 */
public final class FNTimeUtil {

	private static DateTimeZone defaultTimezone;

	private FNTimeUtil() {
	}

	/**
	 * The zone in which java.sql.Timestamp values are read and formatted: the one set with
	 * setDefaultTimezone, else the device's.
	 */
	public static DateTimeZone defaultTimezone() {
		return defaultTimezone != null ? defaultTimezone : DateTimeZone.getDefault();
	}

	/**
	 * null goes back to the device's zone.
	 */
	public static void setDefaultTimezone(DateTimeZone timezone) {
		defaultTimezone = timezone;
	}

	public static FNTimestamp currentTime() {
		return FNTimestamp.currentTime();
	}

	public static String userFormattedTime(Date time) {
		return userFormattedTime(time, false);
	}

	/**
	 * The time in the logged-in user's time pattern ("hh:mm a" when none), with seconds added
	 * after the minutes when showSecond is set.
	 */
	public static String userFormattedTime(Date time, boolean showSecond) {
		if (time == null) {
			return "";
		}
		String pattern = FNApplicationHelper.application().loggedInUserTimeFormat();
		if (FNObjectUtil.isEmptyStr(pattern)) {
			pattern = "hh:mm a";
		}
		if (showSecond && !pattern.contains("ss")) {
			pattern = pattern.replaceFirst("mm", "mm:ss");
		}
		return formatter(pattern).format(time);
	}

	public static String formatedTimeStamp(FNTimestamp timestamp, String pattern) {
		return timestamp == null ? null : formatter(pattern).format(timestamp.toSqlTimestamp());
	}

	/**
	 * Milliseconds from the second timestamp to the first.
	 */
	public static long millisDifference(FNTimestamp end, FNTimestamp start) {
		return end.getTime() - start.getTime();
	}

	/**
	 * A formatter in the default zone, so that it prints the wall-clock fields of timestamps made
	 * with FNTimestamp.toSqlTimestamp.
	 */
	public static SimpleDateFormat formatter(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(defaultTimezone().toTimeZone());
		return format;
	}
}
