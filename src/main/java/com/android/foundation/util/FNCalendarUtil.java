package com.android.foundation.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Events in the device's calendars.
 */
public final class FNCalendarUtil {

    /** A calendar of the device. */
    public static class CalendarID {
        public long calendarID;
    }

    private FNCalendarUtil() {
    }

    /** Number of events deleted. */
    public static int deleteEvent(Context context, long eventId) {
        return context.getContentResolver().delete(
                android.content.ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
    }

    /** Adds the event (begin and end in epoch ms) to the calendar; null when it could not be added. */
    public static Uri addEventToCal(Context context, String title, long begin, long end, String timeZone, long offerID, long calendarId) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, begin);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone);
        try {
            return context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
