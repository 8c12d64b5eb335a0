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
import org.robolectric.shadows.ShadowDialog;


import standin.AlertActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RequestFragmentTest {
    StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Yesterday's punches of Jordan and Sam, made outside the store's circle, wait for approval;
     * approving one takes its row off the list and the stand-in's queue, and so does deleting one.
     */
    @Test
    public void approvingOrDeletingAPunchRemovesItsRow() {
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_CLOCK_REQUESTS", false);
        AppDriver.awaitHttp();
        String tile = AppDriver.describe(main.findViewById(R.id.tile1));
        assertTrue(tile, tile.contains("\"2\"") && tile.contains("Punch Approval"));
        main.findViewById(R.id.tile1).performClick();
        AppDriver.awaitHttp();
        assertEquals(main.getString(R.string.needing_action) + " - Punch Approval", ((TextView) main.findViewById(R.id.actionName)).getText().toString());
        ListView list = main.findViewById(R.id.detailList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String approved = ((TextView) row.findViewById(R.id.empNameView)).getText().toString();
        row.findViewById(R.id.actionBttn2Layout).performClick();
        AppDriver.awaitHttp();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.idle();
        assertEquals(1, list.getAdapter().getCount());
        View left = list.getAdapter().getView(0, null, list);
        assertEquals(approved.equals("Sam Ortiz") ? "Jordan Lee" : "Sam Ortiz", ((TextView) left.findViewById(R.id.empNameView)).getText().toString());
        assertEquals(1, server.handlers(AlertActions.class).toApprove.size());

        // Deleting the other asks first; the stand-in then drops the punch and the list its row.
        long other = server.handlers(AlertActions.class).toApprove.iterator().next();
        left.findViewById(R.id.actionBttn1Layout).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(standin.ManagerActions.of(server.state()).punches.stream().noneMatch(p -> p.pk == other));
    }
}
