package com.ralrotix.zipschedulesers.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNFragment;
import com.ralrotix.AppDriver;
import com.ralrotix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ScheduleActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {
    StandInServer server;
    ScheduleActions schedule;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
        schedule = ScheduleActions.of(server.state());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private FNMainActivity open(String menuId) {
        FNMainActivity main = (FNMainActivity) AppDriver.login(server);
        main.navigateToMenu(menuId, false);
        AppDriver.awaitHttp();
        return main;
    }

    @Test
    public void weekSchedule() {
        FNMainActivity main = open("MENU_ZS_SCHEDULE");
        main.findViewById(R.id.fn_date_next).performClick();
        AppDriver.awaitHttp();
        System.out.println(AppDriver.describe(main.getPageFragment().getView()));
    }
}
