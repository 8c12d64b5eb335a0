/*
 * Checks how a punch parsed from JSON turns its minute fields into timestamps in the punch's own
 * zone, and how its breaks report being open, typed and overlapping. at converts a New York
 * wall-clock time to epoch milliseconds, and the timestamps are compared against its results.
 */
package com.ralrotix.zipclockers.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.foundation.FNTimestamp;
import com.android.foundation.json.FNGson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZoneId;
import java.time.ZonedDateTime;

@RunWith(RobolectricTestRunner.class)
public class ZCObjectTest {

    private static EOTdyEmpPunDetail punch(String json) {
        return FNGson.store().fromJson(EOTdyEmpPunDetail.class, json);
    }

    private static long at(String local) {
        return ZonedDateTime.of(java.time.LocalDateTime.parse(local), ZoneId.of("America/New_York")).toInstant().toEpochMilli();
    }

    /** Minutes are the time elapsed since midnight of busiDate in the punch's zone: on the day the
     *  clocks go forward, 600 is 11:00. */
    @Test
    public void placesMinutesFromTheBusinessDateMidnightInThePunchZone() {
        EOTdyEmpPunDetail p = punch("{\"busiDate\":\"2026-03-08\",\"startTime\":600,\"endTime\":1590,\"fullTimeZone\":\"America/New_York\"}");
        assertEquals(at("2026-03-08T11:00"), p.startDateTime().getTime());
        // 1590 minutes is 26.5 hours after midnight of the business date; that day lost an hour,
        // so the local time is 03:30 the next day, not 02:30.
        assertEquals(at("2026-03-09T03:30"), p.endDateTime().getTime());    // past the next midnight
    }

    /** A punch or break with no end is open, and runs until now. */
    @Test
    public void anOpenBreakIsTheOneWithoutAnEnd() {
        EOTdyEmpPunDetail p = punch("{\"busiDate\":\"2026-03-10\",\"startTime\":540,\"fullTimeZone\":\"America/New_York\","
                + "\"eoTdyEmpBrkDetailArray\":[{\"breakType\":0,\"busiDate\":\"2026-03-10\",\"startTime\":720,\"endTime\":750,\"fullTimeZone\":\"America/New_York\"},"
                + "{\"breakType\":1,\"busiDate\":\"2026-03-10\",\"startTime\":900,\"fullTimeZone\":\"America/New_York\"}]}");
        EOTdyEmpBrkDetail open = p.openBreak();
        // The break without an end is the second one, type 1, which reports being a rest break.
        assertTrue(open.isRestBreak());
        assertFalse(open.isMealBreak());
        // An open break ends at the current time, checked here to within one second.
        assertTrue(FNTimestamp.currentTime().getTime() - open.endDateTime().getTime() < 1000);
        assertTrue(p.getEoTdyEmpBrkDetailArray().get(0).isOverlapping(new FNTimestamp(at("2026-03-10T12:15")), new FNTimestamp(at("2026-03-10T13:00"))));
        // The first break runs from minute 720 to 750, that is 12:00 to 12:30; a window from 12:15
        // overlaps it, but one starting exactly at 12:30 only touches its end and does not.
        assertFalse(p.getEoTdyEmpBrkDetailArray().get(0).isOverlapping(new FNTimestamp(at("2026-03-10T12:30")), new FNTimestamp(at("2026-03-10T13:00"))));
    }
}
