/*
 * Exercises the user's own week of punches and the punch edit page against a StandInServer.
 * Punches are built through ClockActions, and saved reasons are read through PunchActions. setUp
 * strips this user's seeded changed punches, then adds one closed punch of today's business day.
 * Each test fixes both the app's Joda clock and the server's java.time clock at 3 PM of that
 * punch's day before opening a page, so both sides agree on which punches are over. The static
 * helpers are shared with the payroll and punch management tests. tearDown releases the Joda
 * clock, which otherwise stays frozen for later tests.
 */
package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.android.foundation.ui.activities.FNMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import standin.ClockActions;
import standin.ManagerActions;
import standin.PunchActions;
import standin.ScheduleActions;
import standin.StandInServer;
import standin.StandInState;

/** The user's week of punches (PunchDetailFragment) and a punch's edit page (AddEditPunchN). */
@RunWith(RobolectricTestRunner.class)
public class PunchDetailFragmentTest {
    StandInServer server;
    ClockActions clock;
    /**
     * Tests set this punch's times and breaks before any page opens, so the page loads the punch
     * as changed.
     */
    ClockActions.Punch punch;
    /**
     * The first reason's key. choose(0) in the reason list is expected to pick this reason,
     * because the save assertions compare against it.
     */
    long reasonPk;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
        clock = ClockActions.of(server.state());
        StandInState.Employee me = server.state().employees.values().iterator().next();
        // Runs before the punch is built, so this punch is the only one in the user's week;
        // showsMyWeekAndItsNotes expects exactly one row.
        ownPunchesOnly(server);
        punch = punch(server, clock, me.pk, 0, 60);
        clock.punches.add(punch);
        reasonPk = server.handlers(PunchActions.class).reasons.keySet().iterator().next();
    }

    @After
    public void tearDown() {
        org.joda.time.DateTimeUtils.setCurrentMillisSystem();
        server.stop();
    }

    /** The user's weeks hold only the punches a test gives him: the seed's changed punches (Punch Approval's) go. */
    public static void ownPunchesOnly(StandInServer server) {
        // Takes the first employee as the user, as setUp does.
        long me = server.state().employees.keySet().iterator().next();
        // Drops every punch of that employee from the manager's punch list. Other employees'
        // punches stay.
        ManagerActions.of(server.state()).punches.removeIf(p -> p.empPk == me);
    }

    /** A closed punch of today's business day, from start to end (minutes from its midnight, kept before now), with the employee's first job. */
    public static ClockActions.Punch punch(StandInServer server, ClockActions clock, long empPk, int start, int end) {
        StandInState.Employee emp = server.state().employees.get(empPk);
        // storeOpenIndex times 15 gives the opening time in minutes.
        int open = server.state().sites.get(emp.homeSitePk).storeOpenIndex * 15;
        // Shifting now back by the opening time puts the hours between midnight and opening on the
        // previous date, so busiDate is the business day rather than the calendar day.
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of(server.state().sites.get(emp.homeSitePk).timezone)).minusMinutes(open);
        // Adding the opening back gives minutes from that business day's midnight, which can pass
        // 1440. Example: opening at 06:00 (open = 360) and now at 03:00 shift to 21:00 of
        // yesterday, so mnts = 1260 + 360 = 1620.
        int mnts = now.getHour() * 60 + now.getMinute() + open;
        ClockActions.Punch p = new ClockActions.Punch();
        p.pk = server.state().nextPk();
        p.empPk = empPk;
        p.sitePk = emp.homeSitePk;
        p.jobCodePk = clock.positions.get(empPk).get(0).pk;
        p.busiDate = now.toLocalDate();
        // start is capped at two minutes before now and never goes below 0.
        p.start = Math.min(start, Math.max(0, mnts - 2));
        // end is capped at one minute before now, but always stays at least one minute after
        // start. Example: with start 0, end 60 and mnts 30, start stays 0 and end becomes 29.
        p.end = Math.max(p.start + 1, Math.min(end, mnts - 1));
        return p;
    }

    /**
     * Waits for the HTTP calls after login and again after navigating, so the page's data has
     * loaded before the caller asserts.
     */
    public static Activity open(StandInServer server, String menu) {
        Activity main = AppDriver.login(server);
        AppDriver.awaitHttp();
        ((FNMainActivity) main).navigateToMenu(menu, false);
        AppDriver.awaitHttp();
        return main;
    }

    /**
     * Asks the adapter for a fresh view of the row, which does not rely on the list having been
     * laid out.
     */
    static View row(Activity main, int index) {
        ListView list = main.findViewById(R.id.punchList);
        return list.getAdapter().getView(index, null, list);
    }

    /**
     * Depth-first search through the view tree. Returns the first ListView found, or null if there
     * is none.
     */
    static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks the option at index in the latest popup list (reason, job). */
    static void choose(int index) {
        // The latest dialog is taken to be the popup list that was just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = listIn(dialog.getWindow().getDecorView());
        // Passing the adapter's view with index as both position and id fires the list's item
        // listener as a tap would.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // Runs the tasks the choice posted, so its effects show before the next assertion.
        AppDriver.idle();
    }

    static String lastError() {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // An error shows either as a popup window or as a toast. A popup, if one exists, wins, and
        // its content view is taken to be a TextView.
        return popup != null ? ((TextView) popup.getContentView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * The week lists the punch; the notes button shows the managers' notes of the week's first day,
     * then of a day chosen; back from the notes, the week still shows.
     */
    @Test
    public void showsMyWeekAndItsNotes() {
        StandInState.Employee me = server.state().employees.get(punch.empPk);
        // Sunday of the punch's week. getValue() runs from 1 (Monday) to 7 (Sunday), so % 7 gives
        // the days since Sunday: a Wednesday (3) goes back 3 days, a Sunday (7) goes back 0.
        LocalDate weekStart = punch.busiDate.minusDays(punch.busiDate.getDayOfWeek().getValue() % 7);
        // dayNotes keys are the site pk and the ISO date, joined by a space.
        ScheduleActions.of(server.state()).dayNotes.put(me.homeSitePk + " " + weekStart, "Inventory count on Sunday.");
        ScheduleActions.of(server.state()).dayNotes.put(me.homeSitePk + " " + weekStart.plusDays(3), "Fire drill.");
        atThreePM();                    // the punch's business day is its calendar day
        Activity main = open(server, "MENU_MY_PUNCHES");
        ListView list = main.findViewById(R.id.punchList);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(main, 0);
        assertTrue(((TextView) row.findViewById(R.id.displayString1)).getText().toString().contains(","));
        // A closed punch must not be flagged as unbalanced.
        assertEquals(View.GONE, row.findViewById(R.id.unbalancePunchView).getVisibility());
        // Saved so the test can check that coming back from the notes keeps the same week.
        String week = ((TextView) main.findViewById(R.id.dateView)).getText().toString();
        main.findViewById(R.id.managerNotesButton).performClick();
        AppDriver.awaitHttp();
        assertEquals("Inventory count on Sunday.", ((TextView) main.findViewById(R.id.notesText)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.notesDate)).getText().length() > 0);
        main.findViewById(R.id.notesDate).performClick();
        // Index 3 of the day list is Wednesday, three days after the week's Sunday, which holds
        // the second note.
        choose(3);
        AppDriver.awaitHttp();
        assertEquals("Fire drill.", ((TextView) main.findViewById(R.id.notesText)).getText().toString());
        main.onBackPressed();
        AppDriver.awaitHttp();
        assertEquals(1, ((ListView) main.findViewById(R.id.punchList)).getAdapter().getCount());
        assertEquals(week, ((TextView) main.findViewById(R.id.dateView)).getText().toString());
    }

    /**
     * The arrows step through the chooser's weeks: none after this one, the week before without
     * punches. The week chooser lists four weeks; an earlier one shows an empty list.
     */
    @Test
    public void choosesAnEarlierWeek() {
        atThreePM();
        Activity main = open(server, "MENU_MY_PUNCHES");
        TextView header = main.findViewById(R.id.dateView);
        String thisWeek = header.getText().toString();
        main.findViewById(R.id.nextDateIcon).performClick();
        AppDriver.awaitHttp();
        // The current week is the chooser's last, so Next is refused with a toast and the header
        // does not change.
        assertEquals("No later dates here.", ShadowToast.getTextOfLatestToast());
        assertEquals(thisWeek, header.getText().toString());
        main.findViewById(R.id.prevDateIcon).performClick();
        AppDriver.awaitHttp();
        // The week before starts seven days before this week's Sunday. Its header is that Sunday
        // and the Saturday six days later, both in row format.
        com.android.foundation.FNDate weekBefore = com.android.foundation.util.FNDateUtil.getDate(
                punch.busiDate.minusDays(punch.busiDate.getDayOfWeek().getValue() % 7 + 7).toString());
        assertEquals(weekBefore.toRowFormat() + " - " + weekBefore.offSetDay(6).toRowFormat(), header.getText().toString());
        assertEquals(0, ((ListView) main.findViewById(R.id.punchList)).getAdapter().getCount());
        header.performClick();
        AppDriver.idle();
        assertEquals(4, listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter().getCount());
        // Index 0 is a week other than the current one, and it holds no punches.
        choose(0);
        assertTrue(!thisWeek.equals(header.getText().toString()));
        assertEquals(0, ((ListView) main.findViewById(R.id.punchList)).getAdapter().getCount());
    }

    /**
     * At 3 PM, a 1 PM punch of an hour with a meal break 1:10-1:30: a change needs a reason; the
     * break removed and added again at 1:20-1:40 (over its old time), the total follows, and the
     * stand-in holds the reason and the moved break.
     */
    @Test
    public void editsAPunchWithAReason() {
        // Moves the punch to 13:00–14:00, so the break offsets below fall at 13:10–13:30 and the
        // hour shows 0:40 worked.
        punch.start = 13 * 60;
        punch.end = 14 * 60;
        savedBreaks(new int[]{10, 30});
        atThreePM();
        Activity main = open(server, "MENU_MY_PUNCHES");
        row(main, 0).performClick();
        AppDriver.idle();
        // Saving before a reason is picked is refused with a message.
        main.findViewById(R.id.submitButton).performClick();
        AppDriver.idle();
        assertEquals("Please select the reason for changing this punch.", lastError());
        main.findViewById(R.id.reasonviewdropdown).performClick();
        choose(0);
        TextView total = main.findViewById(R.id.totalHours);
        assertEquals("0:40 hours", total.getText().toString());
        ViewGroup meals = main.findViewById(R.id.mealbreakList);
        // Removing the only break, once the dialog confirms it, brings the total back to the full
        // 1:00.
        meals.getChildAt(0).findViewById(R.id.actionBttn1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.idle();
        assertEquals("1:00 hours", total.getText().toString());
        main.findViewById(R.id.addmealBreak).performClick();
        AppDriver.idle();
        // The new break is at index 0 of the list. Its 13:20–13:40 overlaps the removed break's
        // old times, which must no longer count against it.
        pick(meals.getChildAt(0).findViewById(R.id.startTimePicker), 13, 20);
        pick(meals.getChildAt(0).findViewById(R.id.endTimePicker), 13, 40);
        assertEquals("0:40 hours", total.getText().toString());
        main.findViewById(R.id.submitButton).performClick();
        AppDriver.idle();
        // Confirms the save. The server then records the reason and the breaks, and a reply dialog
        // follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals(Long.valueOf(reasonPk), server.handlers(PunchActions.class).punchReasons.get(punch.pk));
        // Only one break is left, at 13:20 (800 minutes), so the removed break was dropped rather
        // than kept alongside the new one.
        assertEquals(1, clock.punches.get(0).breaks.size());
        assertEquals(13 * 60 + 20, clock.punches.get(0).breaks.get(0).start);
        // Dismissing the server's reply returns to the week, which still lists the one punch.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals(1, ((ListView) main.findViewById(R.id.punchList)).getAdapter().getCount());
    }

    /** Sets the time picker to hour:minute as the user would. */
    static void pick(View picker, int hour, int minute) {
        // Clicking the picker view opens a TimePickerDialog. Setting the time and pressing the
        // positive button mimics the user, and idle lets the page update its totals.
        picker.performClick();
        android.app.TimePickerDialog dialog = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /**
     * At 3 PM: a punch from 1 to 2 PM with a meal break, its job and reason, is added and listed;
     * its start, first set at noon, is corrected while the new break has no times yet.
     */
    @Test
    public void addsAPunchWithABreak() {
        atThreePM();
        Activity main = open(server, "MENU_MY_PUNCHES");
        main.findViewById(R.id.addPunch).performClick();
        AppDriver.idle();
        main.findViewById(R.id.empjobcodes).performClick();
        choose(0);
        main.findViewById(R.id.reasonviewdropdown).performClick();
        choose(0);
        // The start is first set to noon, before any break exists. The break row added next has no
        // times when the start is corrected to 13:00.
        pick(main.findViewById(R.id.startTimePicker), 12, 0);
        main.findViewById(R.id.addmealBreak).performClick();
        AppDriver.idle();
        // The punch's pickers are looked up inside punchTime because the new break row has pickers
        // with the same ids. The earlier unscoped lookup ran before that row existed.
        pick(main.findViewById(R.id.punchTime).findViewById(R.id.startTimePicker), 13, 0);
        pick(main.findViewById(R.id.punchTime).findViewById(R.id.endTimePicker), 14, 0);
        View brk = ((ViewGroup) main.findViewById(R.id.mealbreakList)).getChildAt(0);
        pick(brk.findViewById(R.id.startTimePicker), 13, 20);
        pick(brk.findViewById(R.id.endTimePicker), 13, 40);
        // 13:00–14:00 minus the 20-minute break leaves 0:40.
        assertEquals("0:40 hours", ((TextView) main.findViewById(R.id.totalHours)).getText().toString());
        main.findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        // The added punch is the last entry of clock.punches.
        ClockActions.Punch added = clock.punches.get(clock.punches.size() - 1);
        assertEquals(13 * 60, added.start);
        assertEquals(Integer.valueOf(14 * 60), added.end);
        assertEquals(13 * 60 + 20, added.breaks.get(0).start);
        assertEquals(Long.valueOf(reasonPk), server.handlers(PunchActions.class).punchReasons.get(added.pk));
        // The seeded punch plus the new one.
        assertEquals(2, ((ListView) main.findViewById(R.id.punchList)).getAdapter().getCount());
    }

    /**
     * Each pair holds the break's start and end as minutes after the punch's start, not clock
     * times. The pairs are added as saved breaks with fresh pks and type 0, with no check of order
     * or overlap, so tests can seed invalid breaks.
     */
    private void savedBreaks(int[]... breaks) {
        for (int[] b : breaks) {
            ClockActions.Break brk = new ClockActions.Break();
            brk.pk = server.state().nextPk();
            brk.type = 0;
            brk.start = punch.start + b[0];
            brk.end = punch.start + b[1];
            punch.breaks.add(brk);
        }
    }

    private void atThreePM() {
        atThreePM(server, punch);
    }

    /** Fixes the app's and the stand-in's clocks at 3 PM of the punch's day. */
    static void atThreePM(StandInServer server, ClockActions.Punch punch) {
        at(server, punch, punch.busiDate.atTime(15, 0));
    }

    /** Fixes the app's and the stand-in's clocks at the time, in the zone of the punch's site. */
    static void at(StandInServer server, ClockActions.Punch punch, java.time.LocalDateTime time) {
        StandInState.Employee me = server.state().employees.get(punch.empPk);
        // The time is read in the site's zone, so 3 PM means the site's 3 PM whatever zone the JVM
        // runs in.
        long at = time.atZone(ZoneId.of(server.state().sites.get(me.homeSitePk).timezone)).toInstant().toEpochMilli();
        // The app reads Joda's clock and the server reads its own Clock, so both get the same
        // instant. Only the instant carries over, since the server's Clock is fixed in UTC.
        org.joda.time.DateTimeUtils.setCurrentMillisFixed(at);
        server.state().clock = java.time.Clock.fixed(java.time.Instant.ofEpochMilli(at), java.time.ZoneOffset.UTC);
    }

    /** At 3 PM, so that the hour-long punch is over whatever the time. */
    private String saveRefused() {
        atThreePM();
        Activity main = open(server, "MENU_MY_PUNCHES");
        row(main, 0).performClick();
        AppDriver.idle();
        main.findViewById(R.id.reasonviewdropdown).performClick();
        choose(0);
        main.findViewById(R.id.submitButton).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        // A refused save records no reason for the punch. This is checked before the message is
        // returned for the caller to compare.
        assertEquals(null, server.handlers(PunchActions.class).punchReasons.get(punch.pk));
        return lastError();
    }

    @Test
    public void refusesOverlappingBreaks() {
        // An hour-long punch holds both breaks, 10–30 and 20–40 minutes in, so their overlap is
        // the only thing wrong.
        punch.end = punch.start + 60;
        savedBreaks(new int[]{10, 30}, new int[]{20, 40});
        assertEquals("Breaks can't overlap.", saveRefused());
    }

    @Test
    public void refusesABreakEndingBeforeItStarts() {
        punch.end = punch.start + 60;
        // A break that starts 30 minutes in and ends 20 minutes in.
        savedBreaks(new int[]{30, 20});
        assertEquals("A break can't end before it starts.", saveRefused());
    }

}
