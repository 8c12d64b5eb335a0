/*
 * Drives the punch approval page against a fresh StandInServer for each test, reading the pending
 * punch changes through ManagerActions, which works on that server's state. The test logs in,
 * picks a site, ticks a row, pages a week ahead and back, then accepts one change and rejects
 * another. After each step it checks both the list and the punches that the changes point to.
 * tearDown stops the server, so answered changes never carry into another test.
 */
package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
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

import standin.ManagerActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PunchApprovalFragmentTest {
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

    /**
     * Looked up on every use rather than kept, because the assertions read the list again after
     * each page change.
     */
    private static ListView list(Activity main) {
        return main.findViewById(R.id.list_view);
    }

    /** Jordan accepts the change to his clock-out, which moves his punch, and rejects the one to his clock-in, which leaves it. */
    @Test
    public void acceptsAndRejectsChangesToHisOwnPunches() {
        Activity main = AppDriver.pick(AppDriver.loginAsJordan(server), "Harbor Foods East");
        ((FNMainActivity) main).navigateToMenu("MENU_PUNCH_APPROVAL", false);
        AppDriver.awaitHttp();
        // Only two rows show, though the seed holds at least three changes: indices 1 and 2 are
        // read below, and one change is left at the end because it is not this user's to answer.
        assertEquals(2, list(main).getAdapter().getCount());
        View page = ((FNMainActivity) main).getPageFragment().getView();
        ((CheckBox) list(main).getAdapter().getView(0, null, list(main)).findViewById(R.id.punch_check_box)).setChecked(true);
        assertTrue(page.findViewById(R.id.submitButton).isEnabled());
        // The arrows move the whole range: next week holds no changes, back again holds the two,
        // none ticked, as the tick went with the range.
        main.findViewById(R.id.nextDateIcon).performClick();
        // Unlike the previous-week arrow on other pages, the arrow here moves the whole date
        // range, and the week after holds no changes.
        AppDriver.awaitHttp();
        assertEquals(0, list(main).getAdapter().getCount());
        main.findViewById(R.id.prevDateIcon).performClick();
        AppDriver.awaitHttp();
        assertEquals(2, list(main).getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertFalse(((CheckBox) list(main).getAdapter().getView(i, null, list(main)).findViewById(R.id.punch_check_box)).isChecked());
        }
        assertFalse("Accept still enabled", page.findViewById(R.id.submitButton).isEnabled());
        assertFalse("Reject still enabled", page.findViewById(R.id.cancelButton).isEnabled());

        // Index 1 is the clock-out change and index 2 the clock-in change. Keeping the change
        // objects lets the test read their punches after the rows are gone.
        ManagerActions.Change clockOut = manager.changes.get(1), clockIn = manager.changes.get(2);
        View row = list(main).getAdapter().getView(0, null, list(main));
        // Row 0 must be the clock-out change, so accepting it touches clockOut's punch.
        assertEquals("-   Clock out", ((TextView) row.findViewById(R.id.shift_type)).getText().toString());
        ((CheckBox) row.findViewById(R.id.punch_check_box)).setChecked(true);
        main.findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        // Accepting applies the proposed end, 21:45, which is 21*60+45 = 1305 minutes. end is an
        // Integer, hence the boxed comparison.
        assertEquals(Integer.valueOf(21 * 60 + 45), clockOut.punch.end);
        // The accepted change leaves the list, so one row remains.
        assertEquals(1, list(main).getAdapter().getCount());

        row = list(main).getAdapter().getView(0, null, list(main));
        ((CheckBox) row.findViewById(R.id.punch_check_box)).setChecked(true);
        ((FNMainActivity) main).getPageFragment().getView().findViewById(R.id.cancelButton).performClick();   // Reject
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();   // Yes
        AppDriver.awaitHttp();
        // Rejecting needs two dialogs: a yes/no confirmation first, then the server's reply.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();   // the server's message
        AppDriver.awaitHttp();
        // Rejecting leaves the start at its original 15:30, which is 930 minutes.
        assertEquals(15 * 60 + 30, clockIn.punch.start);
        assertEquals(0, list(main).getAdapter().getCount());
        // Alex's change is his to answer.
        assertEquals(1, manager.changes.size());
    }
}
