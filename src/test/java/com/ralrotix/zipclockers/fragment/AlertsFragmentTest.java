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

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlertsFragmentTest {
    StandInServer server;
    TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void setUp() {
        server = StandInServer.start(0);
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(deviceZone);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(deviceZone));
    }

    @Test
    public void explore() {
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_ALERTS", false);
        AppDriver.awaitHttp();
        ListView list = main.findViewById(R.id.alertList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) System.out.println(AppDriver.describe(list.getAdapter().getView(i, null, list)));
        main.findViewById(R.id.alertFilterIcon).performClick();
        AppDriver.idle();
        System.out.println(AppDriver.describe(main.getWindow().getDecorView()));
    }
}
