package com.android.foundation;

import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNTimeUtil;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

import java.util.Date;

/**
 * A calendar date without time or zone. Every offset method returns a new FNDate.
 */
public class FNDate extends FNObject implements Comparable<FNDate> {

	public int year;

	/**
	 * 1 to 12.
	 */
	public int month;

	public int day;

	public FNDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public FNDate(LocalDate date) {
		this(date.getYear(), date.getMonthOfYear(), date.getDayOfMonth());
	}

	public LocalDate toLocalDate() {
		return new LocalDate(year, month, day);
	}

	public FNDate offSetDay(int days) {
		return new FNDate(toLocalDate().plusDays(days));
	}

	/**
	 * weekStartOffset counts days after Sunday: 0 starts weeks on Sunday, 1 on Monday.
	 */
	public FNDate startOfWeek(int weekStartOffset) {
		LocalDate date = toLocalDate();
		// Joda numbers Monday 1 to Sunday 7; Sunday becomes 0 here.
		int dayIndex = date.getDayOfWeek() % DateTimeConstants.DAYS_PER_WEEK;
		int back = ((dayIndex - weekStartOffset) % 7 + 7) % 7;
		return new FNDate(date.minusDays(back));
	}

	public FNDate startOfWeek() {
		return startOfWeek(FNApplicationHelper.application().weekStartOffset());
	}

	public FNDate endOfWeek(int weekStartOffset) {
		return startOfWeek(weekStartOffset).offSetDay(6);
	}

	public FNDate endOfWeek() {
		return startOfWeek().offSetDay(6);
	}

	public FNDate nextWeek() {
		return offSetDay(7);
	}

	public FNDate startOfMonth() {
		return new FNDate(year, month, 1);
	}

	public FNDate endOfMonth() {
		return new FNDate(toLocalDate().dayOfMonth().withMaximumValue());
	}

	public int dayOfMonth() {
		return day;
	}

	public boolean after(FNDate that) {
		return that != null && compareTo(that) > 0;
	}

	public boolean before(FNDate that) {
		return that != null && compareTo(that) < 0;
	}

	@Override
	public int compareTo(FNDate that) {
		return toLocalDate().compareTo(that.toLocalDate());
	}

	/**
	 * Midnight of this date in the default time zone of FNTimeUtil.
	 */
	public Date toDate() {
		return toLocalDate().toDateTimeAtStartOfDay(FNTimeUtil.defaultTimezone()).toDate();
	}

	public long getTime() {
		return toDate().getTime();
	}

	public String toServerFormat() {
		return FNTimeUtil.formatter(FNApplicationHelper.application().intgDateFormat()).format(toDate());
	}

	@Override
	public boolean equals(Object that) {
		return that instanceof FNDate && ((FNDate) that).year == year && ((FNDate) that).month == month
				&& ((FNDate) that).day == day;
	}

	@Override
	public int hashCode() {
		return (year * 12 + month) * 31 + day;
	}

	@Override
	public String toString() {
		return toLocalDate().toString();
	}

	/** As in list rows, e.g. "Thu, Dec 17". */
	public String toRowFormat() {
		return FNDateUtil.defaultRowFormatter().format(toDate());
	}

	/** As in headers, e.g. "Thursday, December 17". */
	public String toHeaderFormat() {
		return FNDateUtil.headerDateFormatter().format(toDate());
	}

	/** The date as customers read it, as in rows. */
	public String toCustFormat() {
		return toRowFormat();
	}
}
