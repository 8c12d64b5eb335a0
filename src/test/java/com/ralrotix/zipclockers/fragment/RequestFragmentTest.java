/*
 * Checks the manager's clock requests page against a StandInServer whose seeded open punches are
 * redated. The test fixes the Joda clock and the server's Clock to an early hour, opens the
 * requests page, and reads its tiles. It then approves one pending punch and deletes the other.
 * Each step is compared with AlertActions' approval queue and ManagerActions' punches. tearDown
 * restores Joda's system clock.
 */
package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.List;

import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.android.foundation.ui.activities.FNMainActivity;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import standin.AlertActions;
import standin.ClockActions;
import standin.ManagerActions;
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
        DateTimeUtils.setCurrentMillisSystem();
        server.stop();
    }

    /**
     * Yesterday's punches of Jordan and Sam, made outside the store's circle, wait for approval;
     * approving one takes its row off the list and the stand-in's queue, and so does deleting one.
     */
    @Test
    public void approvingOrDeletingAPunchRemovesItsRow() {
        // At 05:30, before the store opens at 06:00: the shifts running since the evening are still
        // in their business day; only a punch open since the day before is left open.
        ZoneId newYork = ZoneId.of("America/New_York");
        LocalDate today = LocalDate.now(newYork);
        // Collected into a list first so the business dates can be set before any page loads.
        List<ClockActions.Punch> open = ManagerActions.of(server.state()).punches.stream().filter(p -> p.end == null).toList();
        open.forEach(p -> p.busiDate = today);
        // Only the first open punch is moved back a day, which makes it the one open since the day
        // before.
        open.get(0).busiDate = today.minusDays(1);
        // 05:30 of tomorrow in the site's zone. Joda's clock and the server's Clock get the same
        // instant.
        long at = today.plusDays(1).atTime(5, 30).atZone(newYork).toInstant().toEpochMilli();
        DateTimeUtils.setCurrentMillisFixed(at);
        server.state().clock = Clock.fixed(Instant.ofEpochMilli(at), ZoneOffset.UTC);
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_CLOCK_REQUESTS", false);
        AppDriver.awaitHttp();
        // Tile 2 shows a count of 1 and tile 1 a count of 2, found as quoted numbers in each
        // tile's description.
        assertTrue(AppDriver.describe(main.findViewById(R.id.tile2)).contains("\"1\""));
        String tile = AppDriver.describe(main.findViewById(R.id.tile1));
        assertTrue(tile, tile.contains("\"2\"") && tile.contains("Punch Approval"));
        main.findViewById(R.id.tile1).performClick();
        AppDriver.awaitHttp();
        assertEquals(main.getString(R.string.needing_action) + " - Punch Approval", ((TextView) main.findViewById(R.id.actionName)).getText().toString());
        ListView list = main.findViewById(R.id.detailList);
        // Two punches made outside the store's circle wait for approval.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String approved = ((TextView) row.findViewById(R.id.empNameView)).getText().toString();
        // The row's second action approves the punch, and the dialog that follows is then
        // answered.
        row.findViewById(R.id.actionBttn2Layout).performClick();
        AppDriver.awaitHttp();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.idle();
        assertEquals(1, list.getAdapter().getCount());
        View left = list.getAdapter().getView(0, null, list);
        // Either employee may come first in the list, so the remaining name is whichever one was
        // not approved.
        assertEquals(approved.equals("Sam Ortiz") ? "Jordan Lee" : "Sam Ortiz", ((TextView) left.findViewById(R.id.empNameView)).getText().toString());
        // Approving takes the punch off the server's queue, leaving one pk.
        assertEquals(1, server.handlers(AlertActions.class).toApprove.size());

        // Deleting the other asks first; the stand-in then drops the punch and the list its row.
        long other = server.handlers(AlertActions.class).toApprove.iterator().next();
        left.findViewById(R.id.actionBttn1Layout).performClick();
        AppDriver.idle();
        // The first dialog asks for confirmation. After the HTTP call, a second dialog shows the
        // server's reply.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.idle();
        assertEquals(0, list.getAdapter().getCount());
        // The deleted punch is gone from the manager's punches on the server.
        assertTrue(standin.ManagerActions.of(server.state()).punches.stream().noneMatch(p -> p.pk == other));
    }
}
