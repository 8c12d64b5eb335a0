/*
 * Drives the schedule module's punches menu against a StandInServer, seeding punches through
 * ClockActions before the screen opens. Setup, punch building and opening the menu reuse static
 * helpers from the clock module's PunchDetailFragmentTest. The tests cover a read-only detail page
 * with its job, break and tips, the list's date order on first load, and an adjustment reason
 * looked up through PunchActions.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.zipschedulesers.entity.EOTdyEmpPunDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ClockActions;
import standin.PunchActions;
import standin.StandInServer;

/** The schedule module's week of punches and a punch shown read-only. */
@RunWith(RobolectricTestRunner.class)
public class PunchDetailFragmentTest {
    StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
        // This runs in setUp, so it holds for every test before any punches are seeded.
        com.ralrotix.zipclockers.fragment.PunchDetailFragmentTest.ownPunchesOnly(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A tipped punch with a meal break and no adjustment reason opens read-only with its job, break and tips. */
    @Test
    public void showsAPunchReadOnly() {
        ClockActions clock = ClockActions.of(server.state());
        // The helper builds the punch, and the fields are changed before it is added to
        // clock.punches; open comes last, so the screen loads the finished punch.
        ClockActions.Punch punch = com.ralrotix.zipclockers.fragment.PunchDetailFragmentTest.punch(server, clock,
                server.state().employees.values().iterator().next().pk, 0, 60);
        ClockActions.Break brk = new ClockActions.Break();
        brk.pk = server.state().nextPk();
        // The break begins at the punch's start and ends one unit later, so it lies inside the
        // punch.
        brk.start = punch.start;
        brk.end = punch.start + 1;
        punch.breaks.add(brk);
        // Position index 1 of the employee's positions is used; its title must read Server, as
        // asserted below.
        punch.jobCodePk = clock.positions.get(punch.empPk).get(1).pk;
        punch.cashTips = 12.5;
        punch.ccTips = 4.0;
        clock.punches.add(punch);
        Activity main = com.ralrotix.zipclockers.fragment.PunchDetailFragmentTest.open(server, "MENU_ZS_PUNCHES");
        ListView list = main.findViewById(R.id.punchList);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        AppDriver.idle();
        // A hidden footer means there are no action buttons, which is how the page shows the punch
        // as read-only.
        assertEquals(View.GONE, main.findViewById(R.id.footerLayout).getVisibility());
        assertEquals("Server", ((TextView) main.findViewById(R.id.empjobcodes)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tipLayout).getVisibility());
        // Tips are shown with two decimals: 12.5 becomes 12.50 and 4.0 becomes 4.00.
        assertEquals("12.50", ((TextView) main.findViewById(R.id.cashTipView)).getText().toString());
        assertEquals("4.00", ((TextView) main.findViewById(R.id.creditTipView)).getText().toString());
        assertEquals(1, ((android.view.ViewGroup) main.findViewById(R.id.mealbreakList)).getChildCount());
        // No reason is stored for this punch, so the reason field stays empty.
        assertEquals("", ((TextView) main.findViewById(R.id.reasonviewdropdown)).getText().toString());
    }

    /** On the first load the week's punches read in date order, whatever their time of day. */
    @Test
    public void listsTheWeekInDateOrder() {
        ClockActions clock = ClockActions.of(server.state());
        long emp = server.state().employees.values().iterator().next().pk;
        for (int day = 0; day < 3; day++) {
            ClockActions.Punch punch = com.ralrotix.zipclockers.fragment.PunchDetailFragmentTest.punch(server, clock, emp, 0, 60);
            // getValue gives 1 for Monday through 7 for Sunday, so % 7 counts the days since
            // Sunday. A Wednesday (3), for example, moves back 3 days; adding day then places the
            // punches on that week's Sunday, Monday and Tuesday.
            punch.busiDate = punch.busiDate.minusDays(punch.busiDate.getDayOfWeek().getValue() % 7).plusDays(day);
            // Start is in minutes from midnight, so the starts are 480, 540 and 600, and each
            // punch lasts 30 minutes.
            punch.start = (8 + day) * 60;
            punch.end = punch.start + 30;
            clock.punches.add(punch);
        }
        Activity main = com.ralrotix.zipclockers.fragment.PunchDetailFragmentTest.open(server, "MENU_ZS_PUNCHES");
        ListView list = main.findViewById(R.id.punchList);
        assertEquals(3, list.getAdapter().getCount());
        // Each neighbouring pair must be strictly earlier then later, so two punches on one date
        // would fail this check.
        for (int i = 1; i < 3; i++) {
            assertTrue(((EOTdyEmpPunDetail) list.getAdapter().getItem(i - 1)).fnBusiDate()
                    .before(((EOTdyEmpPunDetail) list.getAdapter().getItem(i)).fnBusiDate()));
        }
    }

    /** A punch's adjustment reason shows on its page. */
    @Test
    public void showsAPunchsReason() {
        ClockActions clock = ClockActions.of(server.state());
        ClockActions.Punch punch = com.ralrotix.zipclockers.fragment.PunchDetailFragmentTest.punch(server, clock,
                server.state().employees.values().iterator().next().pk, 0, 60);
        clock.punches.add(punch);
        PunchActions punches = server.handlers(PunchActions.class);
        // Any reason the handler knows will do, since its text is read back from the same map at
        // the end.
        Long reason = punches.reasons.keySet().iterator().next();
        // punchReasons links the punch's pk to that reason id, which is how the punch gets an
        // adjustment reason.
        punches.punchReasons.put(punch.pk, reason);
        Activity main = com.ralrotix.zipclockers.fragment.PunchDetailFragmentTest.open(server, "MENU_ZS_PUNCHES");
        ListView list = main.findViewById(R.id.punchList);
        list.getAdapter().getView(0, null, list).performClick();
        AppDriver.idle();
        // The reason layout shows only when a reason exists; the read-only test above finds the
        // field empty instead.
        assertEquals(View.VISIBLE, main.findViewById(R.id.selctreasonlayout).getVisibility());
        assertEquals(punches.reasons.get(reason), ((TextView) main.findViewById(R.id.reasonviewdropdown)).getText().toString());
    }
}
