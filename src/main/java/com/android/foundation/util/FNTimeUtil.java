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

	/** A server timestamp ("yyyy-MM-dd HH:mm:ss" in the default zone); null for an empty one. */
	public static FNTimestamp getTimestamp(String time) {
		if (FNObjectUtil.isEmptyStr(time)) {
			return null;
		}
		try {
			return new FNTimestamp(formatter("yyyy-MM-dd HH:mm:ss").parse(time));
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	/** Minutes of the day as a time in the user's format, e.g. 510 gives "08:30 AM"; "" for null. */
	public static String getTimeStrFromMnts(Integer minutes) {
		if (minutes == null) {
			return "";
		}
		java.util.Calendar c = java.util.Calendar.getInstance(defaultTimezone().toTimeZone());
		c.clear();
		c.set(2000, 0, 1, (minutes / 60) % 24, minutes % 60);
		return userFormattedTime(c.getTime());
	}

	/** E.g. "08:30 AM - 05:00 PM". */
	public static String getTimeRangeFromMnts(Integer start, Integer end) {
		return getTimeStrFromMnts(start) + " - " + getTimeStrFromMnts(end);
	}

	/** Whole minutes from start to end, a started minute counting as one. */
	public static int minsCeilDifference(FNTimestamp end, FNTimestamp start) {
		return (int) Math.ceil((end.getTime() - start.getTime()) / 60000d);
	}

	public static int minsCeilDifference(java.sql.Timestamp end, java.sql.Timestamp start) {
		return (int) Math.ceil((end.getTime() - start.getTime()) / 60000d);
	}

	/** Minutes as hours and minutes, e.g. 135 gives "2:15". */
	public static String getDurationString(int minutes) {
		return (minutes < 0 ? "-" : "") + Math.abs(minutes) / 60 + ":" + String.format(Locale.US, "%02d", Math.abs(minutes) % 60);
	}

	public static String getDurationFromDifference(FNTimestamp end, FNTimestamp start) {
		return getDurationString(minsCeilDifference(end, start));
	}

	/** A quarter-hour slot of the day as a time, e.g. 34 gives "08:30 AM". */
	public static String getTimeStrFromIndex(int index) {
		return getTimeStrFromMnts(index * 15);
	}

	/** A range of slots counted from the store's opening, e.g. "08:30 AM - 05:00 PM". */
	public static String getTimeRangeFromIndex(int start, int end) {
		int open = com.android.foundation.FNApplicationHelper.application().storeOpenIndex();
		return getTimeRangeFromMnts((start + open) * 15, (end + open) * 15);
	}

	/** With padHours, two-digit hours, e.g. "02:15" for 135; else as getDurationString(int). */
	public static String getDurationString(int minutes, boolean padHours) {
		return padHours ? (minutes < 0 ? "-" : "") + String.format(Locale.US, "%02d:%02d", Math.abs(minutes) / 60, Math.abs(minutes) % 60) : getDurationString(minutes);
	}

	/** "H:MM" as minutes; 0 for an empty string. */
	public static int getMntsFromDurationStr(String duration) {
		if (duration == null || duration.trim().isEmpty()) return 0;
		String[] parts = duration.trim().replaceFirst("^-", "").split(":");
		int mnts = Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
		return duration.trim().startsWith("-") ? -mnts : mnts;
	}

	/** The moment minutesOfDay after midnight of date, in the app's time zone. */
	public static FNTimestamp timestampForAppTimezone(java.util.Date date, int minutesOfDay) {
		return new FNTimestamp(new org.joda.time.LocalDate(date, defaultTimezone()).toDateTimeAtStartOfDay(defaultTimezone()).plusMinutes(minutesOfDay));
	}

	/** The quarter hour of the day the moment falls in, from midnight. */
	public static int timeIndex(FNTimestamp time) {
		return time.getMinuteOfDay() / 15;
	}

	public static String getDurationString(long minutes) {
		return getDurationString((int) minutes);
	}
}
