/*
 * Logs in at Northwind against a fresh StandInServer, opens the Schedule menu, and checks the
 * week's list and one employee's day detail. Each action that loads data is followed by
 * AppDriver.awaitHttp, so the list and the detail are filled in before they are read.
 */
package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.android.foundation.ui.activities.FNMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {
    StandInServer server;

    @Before
    public void setUp() {
        // Each test starts its own server and tearDown stops it, so no state carries from one test
        // to the next.
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheSitesWeekAndOpensAnEmployeesDay() {
        // The clock's Schedule shows where the schedule module is not in the clock: Alex's at Northwind Central.
        Activity main = AppDriver.loginAtNorthwind(server);
        AppDriver.awaitHttp();
        ((FNMainActivity) main).navigateToMenu("MENU_SCHEDULE", false);
        AppDriver.awaitHttp();
        ListView list = main.findViewById(R.id.list_view);
        StringBuilder shown = new StringBuilder();
        View empRow = null;
        // Rows are built directly from the adapter rather than read from the ListView's children,
        // so every position is covered whatever is on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.append(AppDriver.describe(row));
            // Rows with a visible rowContainer are taken as employee rows, and the first one is
            // kept for the click below; if there is none, empRow stays null and performClick
            // throws.
            if (empRow == null && row.findViewById(R.id.rowContainer).getVisibility() == View.VISIBLE) empRow = row.findViewById(R.id.empRow);
        }
        // 7 day headers, Alex's 5 weekday shifts and 7 day closers
        assertEquals(19, list.getAdapter().getCount());
        assertTrue(shown.toString(), shown.toString().contains("Alex Morgan"));
        assertTrue(shown.toString(), shown.toString().contains("7:20 Hrs"));

        // The click loads the day's detail over HTTP, so awaitHttp must finish before
        // info_detail_container is described.
        empRow.performClick();
        AppDriver.awaitHttp();
        String details = AppDriver.describe(main.findViewById(R.id.info_detail_container));
        assertTrue(details, details.contains("Cashier"));
        assertTrue(details, details.contains("03:00 PM - 03:10 PM"));
    }
}
