package com.android.foundation.util;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;

import java.text.SimpleDateFormat;

/**
 * Calendar-date helpers and the date formatters of the application.
 */
public final class FNDateUtil {

	private FNDateUtil() {
	}

	/**
	 * Today in the application's time zone.
	 */
	public static FNDate currentDate() {
		return new FNTimestamp(FNApplicationHelper.application().timezone()).toFnDate();
	}

	/**
	 * The first day of the period that holds the date: the date itself for DAILY, the start of
	 * its week (from the application's week start) for WEEKLY and TWO_WEEK, the first of its month
	 * for MONTHLY.
	 */
	public static FNDate dateForIID(FNDate date, FNEnum period) {
		if (date == null || period == null) {
			return date;
		}
		switch (period) {
			case WEEKLY:
			case TWO_WEEK:
				return date.startOfWeek(FNApplicationHelper.application().weekStartOffset());
			case MONTHLY:
				return date.startOfMonth();
			default:
				return date;
		}
	}

	/**
	 * Day and date as in list rows, e.g. "Thu, Dec 17".
	 */
	public static SimpleDateFormat defaultRowFormatter() {
		return FNTimeUtil.formatter("EEE, MMM dd");
	}

	public static SimpleDateFormat headerDateFormatter() {
		return FNTimeUtil.formatter(orDefault(FNApplicationHelper.application().headerDateFormat(), "EEE, MMM dd"));
	}

	public static SimpleDateFormat customerDateFormatter() {
		return FNTimeUtil.formatter(orDefault(FNApplicationHelper.application().loggedInUserDateFormat(), "MM/dd/yyyy"));
	}

	private static String orDefault(String pattern, String fallback) {
		return FNObjectUtil.isNonEmptyStr(pattern) ? pattern : fallback;
	}

	/**
	 * Long date as used in mails, e.g. "December 17, 2026".
	 */
	public static SimpleDateFormat mailFormatter() {
		return FNTimeUtil.formatter("MMMM dd, yyyy");
	}

	/** A server date ("yyyy-MM-dd", any time part ignored); null for an empty one. */
	public static FNDate getDate(String date) {
		return FNObjectUtil.isEmptyStr(date) ? null : new FNDate(org.joda.time.LocalDate.parse(date.trim().substring(0, 10)));
	}

	/** The time-zone id of a server zone name. */
	public static String timeZoneId(String timeZone) {
		return timeZone == null ? null : timeZone.trim();
	}

	public static String formatedDate(FNDate date, String pattern) {
		return date == null ? null : FNTimeUtil.formatter(pattern).format(date.toDate());
	}

	/** Whole days from start to end. */
	public static int dayCount(com.android.foundation.FNTimestamp end, com.android.foundation.FNTimestamp start) {
		return (int) java.util.concurrent.TimeUnit.MILLISECONDS.toDays(end.getTime() - start.getTime());
	}
}
