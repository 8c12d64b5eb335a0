/*
 * Robolectric test of the clock's My Schedule page. It signs in as Jordan at ORG_WEST, opens
 * MENU_MYSCH and reads every list row through the adapter. Day headers, shifts, time off and empty
 * days all appear in one list. It then opens the first shift row and checks the details page:
 * position, paid hours, break times and the shift's time range.
 */
package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import standin.AccountActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyScheduleFragmentTest {
    StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheWeeksShiftsAndOpensAShift() {
        // The clock's My Schedule shows where the schedule module is not in the clock: Jordan's at Harbor Foods West.
        Activity main = AppDriver.secondUser(AppDriver.pick(AppDriver.loginAsJordan(server), AccountActions.ORG_WEST), 0, AccountActions.USER_PASSWORD_JORDAN);
        AppDriver.awaitHttp();
        ((FNMainActivity) main).navigateToMenu("MENU_MYSCH", false);
        AppDriver.awaitHttp();
        ListView list = main.findViewById(R.id.list_view);
        StringBuilder shown = new StringBuilder();
        View shiftRow = null;
        // Collects the text of every row for the failure messages. The first row with both
        // dataContainer and rowDataContainer visible is kept as the shift to open.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.append(AppDriver.describe(row));
            if (shiftRow == null && row.findViewById(R.id.dataContainer).getVisibility() == View.VISIBLE
                    && row.findViewById(R.id.rowDataContainer).getVisibility() == View.VISIBLE) shiftRow = row;
        }
        // 7 day headers, 5 weekday shifts, Saturday's time off and Sunday's empty day
        assertEquals(14, list.getAdapter().getCount());
        // Each check passes the collected text as its message, so a failure shows what was listed.
        assertTrue(shown.toString(), shown.toString().contains("Cashier"));
        assertTrue(shown.toString(), shown.toString().contains("Time off : All day"));
        assertTrue(shown.toString(), shown.toString().contains("No shift"));

        // Throws NullPointerException if no row had both containers visible.
        shiftRow.performClick();
        AppDriver.awaitHttp();
        assertEquals("Cashier", ((TextView) main.findViewById(R.id.selectPositionLbl)).getText().toString());
        String details = AppDriver.describe(main.findViewById(R.id.info_detail_container));
        assertTrue(details, details.contains("7:20"));          // 8 hours less 40 minutes of breaks
        assertTrue(details, details.contains("12:00 PM - 12:30 PM"));
        String picker = AppDriver.describe(main.findViewById(R.id.dateTimePicker));
        // The picker shows the shift's full 9-to-5 span, the 8 hours from which the 7:20 above is
        // derived.
        assertTrue(picker, picker.contains("09:00 AM - 05:00 PM"));
    }
}
