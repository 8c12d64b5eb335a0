package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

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

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;

import standin.AccountActions;
import standin.ClockActions;
import standin.ManagerActions;
import standin.ScheduleActions;
import standin.StandInServer;
import standin.StandInState;

@RunWith(RobolectricTestRunner.class)
public class ClockFragmentTest {
    StandInServer server;
    ClockActions clock;
    static final ZoneId NEW_YORK = ZoneId.of("America/New_York");
    // Noon today in the sites' zone: a clock-in and its clock-out hours later are of one business day.
    long base = LocalDate.now(NEW_YORK).atTime(12, 0).atZone(NEW_YORK).toInstant().toEpochMilli(), offset;
    static final String NOTE = "Fire drill at noon.";

    @Before
    public void setUp() {
        server = StandInServer.start(0);
        clock = ClockActions.of(server.state());
        PunchDetailFragmentTest.ownPunchesOnly(server);
        // A clock-in opens the payroll page where payroll acceptance or punch approval is on (the last test).
        server.state().customers.values().forEach(c -> c.settings.put("enablePayrollAcceptance", false));
        server.state().sites.values().forEach(s -> s.timePunchChangeApproval = false);
        // A manager's note for today at the home site, so that every clock-in shows its notes.
        later(0);
        long home = server.state().employees.values().iterator().next().homeSitePk;
        ScheduleActions.of(server.state()).dayNotes.put(home + " "
                + LocalDate.ofInstant(Instant.ofEpochMilli(base), ZoneId.of(server.state().sites.get(home).timezone)), NOTE);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
        server.stop();
    }

    /** Stops the app's and the stand-in's clocks together, then moves them on by the minutes. */
    private void later(int minutes) {
        offset += minutes * 60000L;
        DateTimeUtils.setCurrentMillisFixed(base + offset);
        server.state().clock = Clock.fixed(Instant.ofEpochMilli(base + offset), ZoneOffset.UTC);
    }

    private static void tap(Activity main, int id) {
        main.findViewById(id).performClick();
        AppDriver.awaitHttp();
    }

    /** Closes the server's message (or a dialog of the screen) with its main button. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static View firstTile(Activity main) {
        ViewGroup tiles = main.findViewById(R.id.jobCodeContainer);
        return tiles.getChildAt(0).findViewById(R.id.tile1);
    }

    @Test
    public void clocksInTakesAMealBreakAndClocksOut() {
        Activity main = AppDriver.login(server);
        AppDriver.awaitHttp();
        assertEquals("0:00", text(main, R.id.ttlHoursView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.clockInJobCodeView).getVisibility());

        firstTile(main).performClick();
        AppDriver.awaitHttp();
        confirm();                      // "You are clocked in."
        confirm();                      // the clock-in notes
        assertEquals(1, clock.punches.size());
        assertNull(clock.punches.get(0).end);
        assertEquals(View.VISIBLE, main.findViewById(R.id.clock_out_view).getVisibility());

        later(120);
        tap(main, R.id.startMealBrkText);
        confirm();
        assertEquals(0, clock.punches.get(0).openBreak().type);
        assertEquals(View.VISIBLE, main.findViewById(R.id.breakViewLayout).getVisibility());
        assertEquals("End Meal Break", text(main, R.id.breakText));

        tap(main, R.id.breakText);      // within the minute: refused
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.fn_alert_message).contains("more than a minute"));
        confirm();

        later(30);
        tap(main, R.id.breakText);
        confirm();
        assertNull(clock.punches.get(0).openBreak());

        later(60);
        tap(main, R.id.clock_out_btn);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.nextShift).contains("Downtown Market"));
        confirm();                      // the clock-out dialog
        confirm();                      // "You are clocked out."
        assertNotNull(clock.punches.get(0).end);
        assertEquals(View.VISIBLE, main.findViewById(R.id.clockInJobCodeView).getVisibility());
        assertEquals("3:00", text(main, R.id.ttlHoursView));   // 210 minutes less the 30-minute meal break
    }

    /**
     * Jordan, one of Alex's seeded coworkers, clocks in at 01:40 on a Sunday, before the week's first
     * opening at 06:00: the punch is Saturday's (25:40), whose notes the clock-in shows. It lists in
     * his My Punches and in Alex's Punch Management week for him, and counts in Alex's labour
     * figure at 04:50.
     */
    @Test
    public void jordansClockInBeforeTheOpeningReachesThePunchViews() {
        LocalDate today = LocalDate.ofInstant(Instant.ofEpochMilli(base), NEW_YORK);
        // The night before the next week's first opening: its business day is the week before's.
        LocalDate day = today.with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
        base = day.atTime(1, 40).atZone(NEW_YORK).toInstant().toEpochMilli();
        offset = 0;
        later(0);
        ManagerActions.of(server.state()).punches.forEach(p -> p.end = p.end == null ? p.start + 60 : p.end);
        StandInState.Employee alex = server.state().employees.values().iterator().next();
        ScheduleActions.of(server.state()).dayNotes.put(alex.homeSitePk + " " + day.minusDays(1), NOTE);
        long jordan = AccountActions.jordan(server.state(), alex.customerPk).employeePk;
        FNMainActivity main = (FNMainActivity) AppDriver.pick(AppDriver.loginAsJordan(server), "Harbor Foods East");
        AppDriver.awaitHttp();
        tap(main, R.id.clock_in_btn);   // his one job
        confirm();                      // "You are clocked in."
        assertEquals(NOTE, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.managerNote));
        confirm();                      // the clock-in notes
        ClockActions.Punch punch = clock.punches.get(0);
        assertEquals(jordan, punch.empPk);
        assertEquals(day.minusDays(1), punch.busiDate);
        assertEquals(25 * 60 + 40, punch.start);

        main.navigateToMenu("MENU_MY_PUNCHES", false);
        AppDriver.awaitHttp();
        String mine = AppDriver.describe(main.findViewById(R.id.punchList));
        assertTrue(mine, mine.contains("01:40 AM"));

        main = (FNMainActivity) AppDriver.login(AppDriver.logout(main));
        main.navigateToMenu("MENU_PUNCH_MGMT", false);
        AppDriver.awaitHttp();
        PunchMgmtFragmentTest.openWeek(main, "Jordan Lee");
        String week = AppDriver.describe(main.findViewById(R.id.punchList));
        assertTrue(week, week.contains("01:40 AM"));

        later(190);
        main.navigateToMenu("MENU_SHIFT_MGMT", false);
        AppDriver.awaitHttp();
        assertNotEquals("0 %", text(main, R.id.lbrPercent));
    }

    @Test
    public void clockInDialogShowsTheDaysManagerNote() {
        Activity main = AppDriver.login(server);
        AppDriver.awaitHttp();
        firstTile(main).performClick();
        AppDriver.awaitHttp();
        confirm();                      // "You are clocked in."
        assertEquals(NOTE, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.managerNote));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The map part comes from a background task (LoadMapTask); until it is there, no distance is known. */
    private static void awaitMap(Activity main) throws InterruptedException {
        androidx.fragment.app.FragmentManager children = ((com.android.foundation.ui.activities.FNMainActivity) main).getPageFragment().getChildFragmentManager();
        for (int i = 0; i < 1000 && children.findFragmentById(R.id.clockMapLayout) == null; i++) {
            Thread.sleep(10);
            AppDriver.idle();
        }
        assertNotNull(children.findFragmentById(R.id.clockMapLayout));
    }

    private static void moveTo(double latitude, double longitude) {
        Location at = new Location(LocationManager.NETWORK_PROVIDER);
        at.setLatitude(latitude);
        at.setLongitude(longitude);
        at.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(at);
        AppDriver.idle();
    }

    @Test
    public void flagsAPunchOutsideTheSiteCircle() throws InterruptedException {
        server.state().employees.values().iterator().next().manager = false;
        moveTo(40.7131, -74.0062);      // about 40 m from the site, whose radius is 150 m
        Activity main = AppDriver.login(server);
        AppDriver.awaitHttp();
        awaitMap(main);
        firstTile(main).performClick();
        AppDriver.awaitHttp();
        confirm();
        confirm();
        assertFalse(clock.punches.get(0).outGeo);

        later(5);
        moveTo(40.7306, -73.9866);      // about 2 km away
        tap(main, R.id.clock_out_btn);
        confirm();
        confirm();
        assertTrue(clock.punches.get(0).outGeo);
    }

    @Test
    public void refusesAPunchOutsideTheSiteWhereTheOrganisationSaysSo() {
        server.state().employees.values().iterator().next().manager = false;
        server.state().customers.values().iterator().next().settings.put("doNotAllowEmpClockInOutGeoLoc", true);
        moveTo(40.7306, -73.9866);      // about 2 km from the site
        Activity main = AppDriver.login(server);
        AppDriver.awaitHttp();
        firstTile(main).performClick();
        AppDriver.awaitHttp();
        assertEquals("You are outside the site's area, so you may not Clock In.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.fn_alert_message));
        assertTrue(clock.punches.isEmpty());
    }

    @Test
    public void clockingInWithPayrollAcceptanceOpensThePayrollPage() {
        server.state().customers.values().forEach(c -> c.settings.put("enablePayrollAcceptance", true));
        Activity main = AppDriver.login(server);
        AppDriver.awaitHttp();
        firstTile(main).performClick();
        AppDriver.awaitHttp();
        confirm();                      // "You are clocked in."
        assertEquals(1, clock.punches.size());
        assertTrue(((com.android.foundation.ui.activities.FNMainActivity) main).getPageFragment() instanceof PayrollAcceptanceFragment);
    }
}
