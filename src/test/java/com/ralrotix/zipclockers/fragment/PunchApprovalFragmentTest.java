package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertEquals;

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

    /** Approving Riley's changed clock-in moves the punch and leaves two changes listed. */
    @Test
    public void approvesAChangedPunch() {
        Activity main = AppDriver.login(server);
        AppDriver.awaitHttp();
        ((FNMainActivity) main).navigateToMenu("MENU_PUNCH_APPROVAL", false);
        AppDriver.awaitHttp();
        ListView list = main.findViewById(R.id.list_view);
        assertEquals(3, list.getAdapter().getCount());
        ManagerActions.Change first = manager.changes.get(0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("-   Riley Chen, clock in", ((TextView) row.findViewById(R.id.shift_type)).getText().toString());
        ((CheckBox) row.findViewById(R.id.punch_check_box)).setChecked(true);
        main.findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals(8 * 60 + 45, first.punch.start);
        assertEquals(2, manager.changes.size());
        list = main.findViewById(R.id.list_view);
        assertEquals(2, list.getAdapter().getCount());

        // The arrows move the whole range: next week holds no changes, back again holds the two.
        main.findViewById(R.id.nextDateIcon).performClick();
        AppDriver.awaitHttp();
        assertEquals(0, ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount());
        main.findViewById(R.id.prevDateIcon).performClick();
        AppDriver.awaitHttp();
        assertEquals(2, ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount());
    }
}
