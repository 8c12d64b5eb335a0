package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;



import standin.ClockActions;
import standin.ManagerActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShiftMgmtFragmentTest {
    StandInServer server;
    ManagerActions manager;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
        manager = ManagerActions.of(server.state());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Activity openDashboard() {
        Activity main = AppDriver.login(server);
        AppDriver.awaitHttp();
        ((FNMainActivity) main).navigateToMenu("MENU_SHIFT_MGMT", false);
        AppDriver.awaitHttp();
        return main;
    }

    /** Three coworkers are on the clock, one of them on a break. */
    @Test
    public void dashboardShowsCountsAndTiles() {
        Activity main = openDashboard();
        assertEquals("3", text(main.getWindow().getDecorView(), R.id.onClockCount));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.onBreakCount));
        assertTrue(text(main.getWindow().getDecorView(), R.id.lbrPercent).endsWith("%"));
        // Jordan nears five hours without a break and Sam is past them; Sam's shift ends soon.
        assertEquals(2, (int) main.findViewById(R.id.tile1).getTag());
        assertEquals(1, (int) main.findViewById(R.id.tile2).getTag());
        assertTrue((int) main.findViewById(R.id.tile3).getTag() >= 1);
        // Casey (scheduled, not in) and Riley are off the clock and can be called.
        assertEquals(2, (int) main.findViewById(R.id.tile4).getTag());
    }

    /** Suggesting a break marks the punch in the stand-in. */
    @Test
    public void suggestsABreak() {
        Activity main = openDashboard();
        main.findViewById(R.id.tile1).performClick();
        AppDriver.idle();
        ListView list = main.findViewById(R.id.list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Jordan Lee", text(row, R.id.empNameView));
        row.findViewById(R.id.actionBttn).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals(1, manager.brkSuggested.size());
    }

    /**
     * A break is due five hours into the punch: Jordan, 20 minutes before it, is inside the
     * 60-minute approaching window (orange); Sam, past it, has violated the rule (red).
     */
    @Test
    public void breakStatusFollowsTheThresholds() {
        Activity main = openDashboard();
        main.findViewById(R.id.tile1).performClick();
        AppDriver.idle();
        ListView list = main.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView desc = row.findViewById(R.id.missingEmp1);
            boolean jordan = text(row, R.id.empNameView).equals("Jordan Lee");
            assertTrue(desc.getText().toString().startsWith(jordan ? "Break due in" : "Break was due at"));
            assertEquals(main.getColor(jordan ? R.color.orange : R.color.red_color), desc.getCurrentTextColor());
        }
    }

    /** The missing employee's row opens the coworkers to call, with their week's hours, counted from the week's Sunday. */
    @Test
    public void missingEmployeeLeadsToCallList() {
        long riley = PunchMgmtFragmentTest.person(manager, "Riley Chen");
        ClockActions.Punch sunday = PunchDetailFragmentTest.punch(server, ClockActions.of(server.state()), riley, 0, 0);
        sunday.busiDate = sunday.busiDate.minusDays(sunday.busiDate.getDayOfWeek().getValue() % 7);
        sunday.start = 10 * 60;
        sunday.end = 14 * 60 + 30;
        manager.punches.add(sunday);
        int weekMnts = manager.punches.stream().filter(p -> p.empPk == riley && !p.busiDate.isBefore(sunday.busiDate)).mapToInt(p -> p.end - p.start).sum();
        Activity main = openDashboard();
        main.findViewById(R.id.tile3).performClick();
        AppDriver.awaitHttp();
        ListView list = main.findViewById(R.id.list_view);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = list.getAdapter().getView(i, null, list);
            if (text(r, R.id.ContactPersonName).equals("Casey Kim")) row = r;
        }
        row.findViewById(R.id.rowContainer).performClick();
        AppDriver.idle();
        list = main.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());
        View call = list.getAdapter().getView(0, null, list);
        assertEquals("Casey Kim", text(call, R.id.ContactPersonName));
        View rileyRow = list.getAdapter().getView(1, null, list);
        assertEquals("Riley Chen", text(rileyRow, R.id.ContactPersonName));
        assertEquals(weekMnts / 60 + ":" + String.format("%02d", weekMnts % 60), text(rileyRow, R.id.weeklyHoursView));
        // Calling her opens the dialler once the phone permission is granted.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.findViewById(R.id.callLayout).performClick();
        AppDriver.idle();
        Intent dial = Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:2025550104", dial.getDataString());

        // The header's search keeps Riley's row, and its clear brings Casey's back.
        AppDriver.search(main, "ril");
        AppDriver.awaitRows(list, 1);
        assertEquals("Riley Chen", text(list.getAdapter().getView(0, null, list), R.id.ContactPersonName));
        AppDriver.clearSearch(main, false);
        AppDriver.awaitRows(list, 2);
        assertEquals(2, list.getAdapter().getCount());
    }
}
