package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrotix.AppDriver;
import com.ralrotix.R;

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
        server.stop();
    }

    /** A coworker's row opens their week (today's punch first); deleting a punch there removes it from the stand-in. */
    @Test
    public void deletesACoworkersPunch() {
        ManagerActions manager = ManagerActions.of(server.state());
        long casey = 0;
        for (Map.Entry<Long, String[]> e : manager.people.entrySet()) {
            if (e.getValue()[0].equals("Casey Kim")) casey = e.getKey();
        }
        ClockActions.Punch punch = PunchDetailFragmentTest.punch(server, ClockActions.of(server.state()), casey, 0, 60);
        manager.punches.add(punch);
        Activity main = PunchDetailFragmentTest.open(server, "MENU_PUNCH_MGMT");
        ListView list = main.findViewById(R.id.list_view);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = list.getAdapter().getView(i, null, list);
            if (((TextView) r.findViewById(R.id.empNameView)).getText().toString().equals("Casey Kim")) row = r;
        }
        row.performClick();
        AppDriver.awaitHttp();
        assertEquals("Casey Kim", ((TextView) main.findViewById(R.id.ContactPersonName)).getText().toString());
        int count = ((ListView) main.findViewById(R.id.punchList)).getAdapter().getCount();
        PunchDetailFragmentTest.row(main, 0).findViewById(R.id.actionBttn1Layout).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertFalse(manager.punches.contains(punch));
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals(count - 1, ((ListView) main.findViewById(R.id.punchList)).getAdapter().getCount());
    }
}
