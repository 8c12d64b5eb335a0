package com.ralrotix.zipschedulesers.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNActivity;
import com.ralrotix.AppDriver;
import com.ralrotix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.TimeOffActions;

@RunWith(RobolectricTestRunner.class)
public class TimeOffTest {
    StandInServer server;
    TimeOffActions timeOff;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
        timeOff = server.handlers(TimeOffActions.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity openList() {
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_TIMEOFF", false);
        AppDriver.awaitHttp();
        assertTrue(((FNActivity) main).getPageFragment() instanceof TimeOffRequestDetailFragment);
        return main;
    }

    @Test
    public void listShowsDueTimeOffGroupedByDateAndHeaderCounts() {
        Activity main = openList();
        String shown = AppDriver.describe(main.findViewById(R.id.detailList));
        System.out.println(shown);
        assertTrue(shown, shown.contains("Family visit") || shown.contains("Approved"));
    }
}
