/*
 * Parses a small posted week from JSON through FNGson, runs init with ZSUIConstants.SCHEDULE, and
 * checks how init distributes the shifts. Shifts go to employees by empPk and to days by dayIndex,
 * and are ordered by start within a day. Shifts without an employee are kept as the day's
 * unassigned ones, a closed day's shifts are read-only, and a second init does not add them again.
 * ZSUIConstants.fromID is checked separately.
 */
package com.ralrotix.zipschedulesers.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.foundation.json.FNGson;
import com.ralrotix.zipschedulesers.util.ZSUIConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a loaded week becomes employee rows and day shifts, and the request-type ids. */
@RunWith(RobolectricTestRunner.class)
public class EOSchWeekMainTest {

    private static EOSchWeekMain week() {
        // The week has Sunday open and Monday closed, and one employee, 7, who holds three shifts.
        // Shift 14 has no empPk, so it is unassigned. Shift 11 is listed before 12 although it
        // starts later, so the order the test sees must come from init.
        String json = "{\"primaryKey\":1,\"isPosted\":true,"
                + "\"eoSchDayMainArray\":[{\"dayIndex\":0,\"busiDate\":\"2026-12-20\"},{\"dayIndex\":1,\"busiDate\":\"2026-12-21\",\"isClosedDay\":true}],"
                + "\"eoEmpMainArray\":[{\"primaryKey\":7,\"title\":\"Jordan Lee\"}],"
                + "\"eoEmpShiftArray\":[{\"primaryKey\":11,\"empPk\":7,\"dayIndex\":0,\"startIndex\":64,\"endIndex\":80},"
                + "{\"primaryKey\":12,\"empPk\":7,\"dayIndex\":0,\"startIndex\":32,\"endIndex\":48},"
                + "{\"primaryKey\":13,\"empPk\":7,\"dayIndex\":1,\"startIndex\":32,\"endIndex\":48},"
                + "{\"primaryKey\":14,\"dayIndex\":0,\"startIndex\":40,\"endIndex\":60}]}";
        EOSchWeekMain week = FNGson.store().fromJson(EOSchWeekMain.class, json);
        week.init(ZSUIConstants.SCHEDULE);
        return week;
    }

    @Test
    public void initHandsShiftsToTheirEmployeesAndDays() {
        EOSchWeekMain week = week();
        ZSEmpMain jordan = week.empMainArray(null).get(0);
        // Two shifts on Sunday, in time order, each dated by its day.
        assertEquals(12, jordan.firstShiftForDay(0).primaryKey);
        // Shift 12 starts at index 32 and shift 11 at 64, so 12 is first and 11 second, whatever
        // the JSON order.
        assertEquals(11, jordan.secondShiftForDay(0).primaryKey);
        assertEquals("2026-12-20", jordan.firstShiftForDay(0).busiDate);
        assertNull(jordan.secondShiftForDay(1));
        // The shift without an employee is Sunday's unassigned one.
        assertEquals(1, week.unassignedShiftArrayForDayIndex(0).size());
        assertTrue(week.unassignedShiftArrayForDayIndex(1).isEmpty());
        // Day 1 has no unassigned shift but does hold Jordan's shift 13, so a shift still exists
        // there.
        assertTrue(week.isShiftExistForDay(1, null));
        // A closed day makes its shifts read-only.
        assertTrue(week.isReadOnly(jordan.firstShiftForDay(1)));
        assertFalse(week.isReadOnly(jordan.firstShiftForDay(0)));
    }

    @Test
    public void initAgainDoesNotDoubleTheShifts() {
        EOSchWeekMain week = week();
        // A second init on the same week must leave Sunday with two shifts, not four.
        week.init(ZSUIConstants.SCHEDULE);
        assertEquals(2, week.empMainArray(null).get(0).shiftArrayForDayIndex(0).size());
    }

    @Test
    public void fromIdMatchesServerIdsIgnoringCase() {
        // A lower-case id matches, a constant's own toString comes back as that constant, and an
        // unknown id gives null rather than throwing.
        assertSame(ZSUIConstants.NEEDING_SWAP_SHIFT, ZSUIConstants.fromID("needingswapshift"));
        assertSame(ZSUIConstants.AWAIT_SWAPT_SHIFT, ZSUIConstants.fromID(ZSUIConstants.AWAIT_SWAPT_SHIFT.toString()));
        assertNull(ZSUIConstants.fromID("unknown"));
    }
}
