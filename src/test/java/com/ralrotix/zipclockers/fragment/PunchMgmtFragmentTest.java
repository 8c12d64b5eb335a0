/*
 * Covers the manager's punch management list and an employee's week opened from it, on a fresh
 * StandInServer for each test. A punch for a coworker, found by name in ManagerActions.people, is
 * built with PunchDetailFragmentTest.punch and added to the manager's punches. The test then opens
 * the list and that coworker's row. One test adds a punch on the week and checks the row count and
 * hours. The other deletes a punch, then checks that a week chosen on the list carries over to the
 * coworker's page. tearDown returns Joda to the system clock, which atThreePM may have fixed.
 */
package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.android.foundation.ui.activities.FNMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.ClockActions;
import standin.ManagerActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PunchMgmtFragmentTest {
    StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        org.joda.time.DateTimeUtils.setCurrentMillisSystem();
        server.stop();
    }

    /** Casey's week, opened from the punch management list, with a punch of today. */
    private Activity openCaseysWeek(ManagerActions manager, ClockActions.Punch punch) {
        // The punch must be among the manager's punches before navigation, when the page loads its
        // data.
        manager.punches.add(punch);
        Activity main = PunchDetailFragmentTest.open(server, "MENU_PUNCH_MGMT");
        openWeek(main, "Casey Kim");
        return main;
    }

    /** On the punch management list: opens the named employee's week. */
    static void openWeek(Activity main, String name) {
        ListView list = main.findViewById(R.id.list_view);
        View row = null;
        // Every row is checked, and the last one with a matching name is kept. If no row matches,
        // row stays null and the click throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = list.getAdapter().getView(i, null, list);
            if (((TextView) r.findViewById(R.id.empNameView)).getText().toString().equals(name)) row = r;
        }
        row.performClick();
        AppDriver.awaitHttp();
    }

    /** The employee of the manager's people who bears the name. */
    static long person(ManagerActions manager, String name) {
        // people maps an employee pk to a string array whose first element is the display name.
        for (Map.Entry<Long, String[]> e : manager.people.entrySet()) {
            if (e.getValue()[0].equals(name)) return e.getKey();
        }
        // An unknown name fails the test instead of returning a default pk.
        throw new AssertionError("no " + name);
    }

    /** At 3 PM, a punch added on Casey's week from 1 to 2 PM shows there at once, with the week's hours. */
    @Test
    public void weekShowsAnAddedPunch() {
        ManagerActions manager = ManagerActions.of(server.state());
        // The punch starts at the business day's midnight and lasts up to an hour, clamped by
        // punch to end before now.
        ClockActions.Punch punch = PunchDetailFragmentTest.punch(server, ClockActions.of(server.state()), person(manager, "Casey Kim"), 0, 60);
        // Fixes the clocks at 3 PM of the punch's day before the page opens, so the 13:00–14:00
        // punch added below lies in the past.
        PunchDetailFragmentTest.atThreePM(server, punch);
        Activity main = openCaseysWeek(manager, punch);
        // The row count and hours before the addition, used as the baseline for the checks after
        // saving.
        int count = ((ListView) main.findViewById(R.id.punchList)).getAdapter().getCount();
        int hours = minutes(main);
        main.findViewById(R.id.addPunch).performClick();
        AppDriver.idle();
        main.findViewById(R.id.empjobcodes).performClick();
        PunchDetailFragmentTest.choose(0);
        main.findViewById(R.id.reasonviewdropdown).performClick();
        PunchDetailFragmentTest.choose(0);
        PunchDetailFragmentTest.pick(main.findViewById(R.id.startTimePicker), 13, 0);
        PunchDetailFragmentTest.pick(main.findViewById(R.id.endTimePicker), 14, 0);
        main.findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        // Dismisses the server's reply, which returns to the coworker's week.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals("Casey Kim", ((TextView) main.findViewById(R.id.ContactPersonName)).getText().toString());
        assertEquals(count + 1, ((ListView) main.findViewById(R.id.punchList)).getAdapter().getCount());
        // The new hour adds exactly 60 minutes to the week's total.
        assertEquals(hours + 60, minutes(main));
    }

    /** The week's hours ("h:mm") on Casey's week, in minutes. */
    private static int minutes(Activity main) {
        // "h:mm" becomes minutes: "12:30" gives 12*60 + 30 = 750. Any other format throws
        // NumberFormatException.
        String[] hm = ((TextView) main.findViewById(R.id.labourHrsCount)).getText().toString().split(":");
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    /** A coworker's row opens their week (today's punch first); deleting a punch there removes it from the stand-in. */
    @Test
    public void deletesACoworkersPunch() {
        ManagerActions manager = ManagerActions.of(server.state());
        // No clock is fixed in this test, so the punch is clamped to end before the real time.
        ClockActions.Punch punch = PunchDetailFragmentTest.punch(server, ClockActions.of(server.state()), person(manager, "Casey Kim"), 0, 60);
        Activity main = openCaseysWeek(manager, punch);
        assertEquals("Casey Kim", ((TextView) main.findViewById(R.id.ContactPersonName)).getText().toString());
        int count = ((ListView) main.findViewById(R.id.punchList)).getAdapter().getCount();
        // The row's first action deletes the punch after a confirmation dialog.
        PunchDetailFragmentTest.row(main, 0).findViewById(R.id.actionBttn1Layout).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        // The server has dropped the punch before the second dialog, its reply, is closed.
        assertFalse(manager.punches.contains(punch));
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals(count - 1, ((ListView) main.findViewById(R.id.punchList)).getAdapter().getCount());

        // Back on the list, the week before: Casey's page opened from there shows that week.
        main.onBackPressed();
        AppDriver.awaitHttp();
        // Paging the list back a week before reopening the coworker checks that the list's week
        // carries into the coworker's page.
        main.findViewById(R.id.prevDateIcon).performClick();
        AppDriver.awaitHttp();
        String week = header(main);
        openWeek(main, "Casey Kim");
        assertEquals(week, header(main));
    }

    private static String header(Activity main) {
        return ((TextView) ((FNMainActivity) main).getPageFragment().getView().findViewById(R.id.dateView)).getText().toString();
    }
}
