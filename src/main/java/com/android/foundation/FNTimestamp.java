/*
 * Wraps a Joda DateTime, which holds both an instant and a zone, and adds arithmetic, comparison
 * and display helpers. Each offset, zone and start-of-day method returns a new FNTimestamp and
 * leaves this one unchanged. The row, header, customer and server strings are built on first
 * request and cached in fields, and setDateTime clears them. Display and SQL conversions first
 * rebuild the wall-clock fields in FNTimeUtil.defaultTimezone() through toSqlTimestamp.
 */
package com.android.foundation;

import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNTimeUtil;

import java.sql.Timestamp;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Wraps a Joda {@link DateTime} with formatting and offset helpers.
 */
public class FNTimestamp extends FNObject implements Comparable<FNTimestamp>{

  /**
   * Formatted strings are cached on first use; setDateTime clears them so they follow the new
   * instant.
   */
  private String customerFormat;
  private String headerFormat;
  private String rowFormat;
  private String serverFormat;

  /**
   * Public and mutable: assigning it directly leaves the cached strings in place, while
   * setDateTime clears them.
   */
  public DateTime dateTime;

  /**
   * Set to true only by fromEpochSeconds; the constructors and offset methods leave it false.
   */
  public boolean isEpochTime;

  /**
   * Midnight on 1 January 1970 in UTC, which is millisecond 0; fromEpochSeconds and
   * getEpochSeconds measure from it.
   */
  private static final FNTimestamp EPOCH_BASE = new FNTimestamp(new DateTime(1970, 1, 1, 0, 0, 0, 0, DateTimeZone.UTC));

  public FNTimestamp() {
    dateTime = DateTime.now();
  }

  public FNTimestamp(DateTimeZone dateTimeZone) {
    dateTime = new DateTime(dateTimeZone);
  }

  public FNTimestamp(Date date) {
    dateTime = new DateTime(date);
  }

  public FNTimestamp(DateTime dateTime) {
    this.dateTime = dateTime;
  }

  public FNTimestamp(long timeMillis) {
    dateTime = new DateTime(timeMillis);
  }

  public static FNTimestamp fromEpochSeconds(long epochSeconds) {
    // The seconds are added to the UTC base, so the result stays in UTC; for example, 3600 gives
    // 1970-01-01T01:00Z. The flag is set after the offset because offsetSeconds returns a fresh
    // instance.
    FNTimestamp timestamp = new FNTimestamp(EPOCH_BASE.dateTime).offsetSeconds(FNObjectUtil.intValue(epochSeconds));
    timestamp.isEpochTime = true;
    return timestamp;
  }

  public static FNTimestamp currentTime() {
    return new FNTimestamp();
  }

  public static FNTimestamp currentTimeUTC() {
    return new FNTimestamp(DateTimeZone.UTC);
  }

  public static java.sql.Timestamp currentTimestampUTC() {
    FNTimestamp value = currentTimeUTC();
    // Keeps the UTC wall-clock fields and reinterprets them in the default zone, so 12:00 UTC
    // becomes the instant of 12:00 in that zone.
    return new Timestamp(value.withZoneRetainFields(FNTimeUtil.defaultTimezone()).getTime());
  }

  public static Timestamp currentTimeStamp() {
    return currentTime().toSqlTimestamp();
  }

  public void setDateTime(DateTime dateTime) {
    this.dateTime = dateTime;
    customerFormat = null;
    headerFormat = null;
    rowFormat = null;
    serverFormat = null;
  }

  public FNTimestamp offsetDay(int days) {
    return new FNTimestamp(this.dateTime.plusDays(days));
  }

  public FNTimestamp offsetWeek(int week) {
    return new FNTimestamp(this.dateTime.plusWeeks(week));
  }

  public FNTimestamp offsetMonth(int months) {
    return new FNTimestamp(this.dateTime.plusMonths(months));
  }

  public FNTimestamp offsetYear(int year) {
    return new FNTimestamp(this.dateTime.plusYears(year));
  }

  public FNTimestamp offsetMinutes(int minutes) {
    return new FNTimestamp(this.dateTime.plusMinutes(minutes));
  }

  public FNTimestamp offsetMillis(int millis) {
    return new FNTimestamp(this.dateTime.plusMillis(millis));
  }

  public FNTimestamp offsetSeconds(int seconds) {
    return new FNTimestamp(this.dateTime.plusSeconds(seconds));
  }

  public FNTimestamp offsetHours(int hours) {
    return new FNTimestamp(this.dateTime.plusHours(hours));
  }

  public int compareTo(FNTimestamp fnTimestamp) {
    // Compares instants only and ignores the zone, so 10:00Z and 05:00-05:00 compare as 0; a null
    // argument throws NullPointerException.
    return dateTime.compareTo(fnTimestamp.dateTime);
  }

  public Timestamp toSqlTimestamp() {
    // Takes this value's local fields, for example 09:30 in its own zone, and reads them as 09:30
    // in the default zone before converting to milliseconds.
    return new Timestamp(withZoneRetainFields(FNTimeUtil.defaultTimezone()).getTime());
  }

  public Date toDate() {
    return this.dateTime.toDate();
  }

  public boolean equals(Object that) {
    if (that instanceof FNTimestamp) {
      // Joda DateTime equality also compares chronology and zone, so two values for the same
      // instant in different zones are unequal here, although same() returns true for them.
      if (this.dateTime != null && this.dateTime.equals(((FNTimestamp) that).dateTime)) {
        return true;
      }
    }
    return false;
  }

  public boolean before(FNTimestamp that) {
    // A null argument yields false instead of reaching compareTo.
    return (that != null && this.compareTo(that) < 0);
  }

  public boolean after(FNTimestamp that) {
    return (that != null && this.compareTo(that) > 0);
  }

  public boolean same(FNTimestamp that) {
    return (that != null && this.compareTo(that) == 0);
  }

  public int hashCode() {
    // Consistent with equals: equal DateTime values give equal hash codes.
    return this.dateTime != null ? this.dateTime.hashCode() : super.hashCode();
  }

  public long getEpochSeconds() {
    // Integer division truncates toward zero, so 90,500 ms gives 90 and -1,500 ms gives -1.
    return (getTime() - EPOCH_BASE.getTime()) / 1000;  // Ensures seconds start from zero and increase in seconds
  }

  public long getTime() {
    return this.dateTime.getMillis();
  }

  public int getMinuteOfDay() {
    return this.dateTime.getMinuteOfDay();
  }

  public int getSecondOfMinute() {
    return this.dateTime.getSecondOfMinute();
  }

  public int getHoursOfDay() {
    return this.dateTime.getHourOfDay();
  }

  public FNTimestamp busiDate() {
    // The start of the day in this timestamp's own zone.
    return new FNTimestamp(this.dateTime.withTimeAtStartOfDay());
  }

  public FNTimestamp withZoneRetainFields(DateTimeZone dateTimeZone) {
    // Unlike withZone, this keeps the local fields and moves the instant, so 10:00 in UTC becomes
    // 10:00 in the new zone.
    return new FNTimestamp(this.dateTime.withZoneRetainFields(dateTimeZone));
  }

  public FNTimestamp offSetMinutesWithZoneRetainFields(DateTimeZone dateTimeZone, int minutes) {
    // The zone is swapped before the minutes are added, so the minutes count from the retained
    // wall-clock time.
    return withZoneRetainFields(dateTimeZone).offsetMinutes(minutes);
  }

  public String toRowFormat() {
    if (rowFormat == null) {
      Timestamp timestamp = toSqlTimestamp();
      // The cached text is the date formatter's output, a comma and a space, then the
      // user-formatted time, both taken from the same SQL timestamp.
      rowFormat = FNDateUtil.defaultRowFormatter().format(timestamp) + ", " + FNTimeUtil.userFormattedTime(timestamp);
    }
    return rowFormat;
  }

  public String toHeaderFormat() {
    if (headerFormat == null) {
      Timestamp timestamp = toSqlTimestamp();
      headerFormat = FNDateUtil.headerDateFormatter().format(timestamp) + ", " +  FNTimeUtil.userFormattedTime(timestamp);
    }
    return headerFormat;
  }


  public String toCustomerFormat() {
    return toCustomerFormat(false);
  }

  public String toCustomerFormat(boolean showSecond) {
    if (showSecond) {
      Timestamp timestamp = toSqlTimestamp();
      // With seconds, the text is rebuilt on each call and never stored.
      return FNDateUtil.customerDateFormatter().format(timestamp) + " " + FNTimeUtil.userFormattedTime(timestamp, true);
    }
    if (customerFormat == null) {
      Timestamp timestamp = toSqlTimestamp();
      // Only the text without seconds is cached.
      customerFormat = FNDateUtil.customerDateFormatter().format(timestamp) + " " + FNTimeUtil.userFormattedTime(timestamp, showSecond);
    }
    return customerFormat;
  }

  public String timeString() {
    return FNTimeUtil.userFormattedTime(this.toSqlTimestamp());
  }

  public String timeString(boolean showSecond) {
    return FNTimeUtil.userFormattedTime(this.toSqlTimestamp(), showSecond);
  }

  public String toDateFormat() {
    return FNDateUtil.mailFormatter().format(this.toSqlTimestamp());
  }

  public String toServerFormat() {
    if (serverFormat == null) {
      // The pattern comes from the application's integration date-time format, and the result
      // stays cached until setDateTime runs.
      this.serverFormat = FNTimeUtil.formatedTimeStamp(this, FNApplicationHelper.application().intgDateTimeFormat());
    }
    return this.serverFormat;
  }

  public String toString() {
    return dateTime.toString();
  }

  public FNTimestamp withZone(String timeZoneId) {
    DateTimeZone timeZone;
    if (FNObjectUtil.isNonEmptyStr(timeZoneId)) {
      // TimeZone.getTimeZone falls back to GMT for an unknown id; a null or empty id uses Joda's
      // default zone instead.
      timeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZoneId));
    } else {
      timeZone = DateTimeZone.getDefault();
    }
    // Keeps the instant and recomputes the fields for the new zone.
    return new FNTimestamp(dateTime.withZone(timeZone));
  }

  public FNTimestamp withZone(DateTimeZone dateTimeZone) {
    return new FNTimestamp(dateTime.withZone(dateTimeZone));
  }

  public int getYear() {
    return this.dateTime.getYear();
  }

  public int getMonth() {
    // Joda months run from 1 to 12.
    return this.dateTime.getMonthOfYear();
  }

  public int getDay() {
    return this.dateTime.getDayOfMonth();
  }

  public FNDate toFnDate() {
    // Year, month and day come from this value's own zone, not from the default zone.
    return new FNDate(getYear(), getMonth(), getDay());
  }
}
