/*
 * Drives the schedule screens end to end under Robolectric: each test starts its own
 * StandInServer, logs in through AppDriver and lands on next week's Site Schedule before acting.
 * Assertions check two sides, the views the fragments build (found through row() over list
 * adapters) and the collections of ScheduleActions, which tests also edit directly to set up a
 * case before the screen reloads. Each click that reaches the server is followed by
 * AppDriver.awaitHttp, and in-app navigation by AppDriver.idle, before the screen is read again.
 * Dialogs are answered through ShadowDialog's latest dialog, so each ok() must come right after
 * the dialog it is meant to close.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.fragment.FilterPageFragment;
import com.android.foundation.ui.model.FNUIEntity;
import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.foundation.ui.fragment.AnnouncementFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.function.Predicate;

import standin.ScheduleActions;
import standin.StandInServer;

/** The site's week schedule and a shift's details and actions, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server instance.
     */
    StandInServer server;
    ScheduleActions schedule;
    FNMainActivity main;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
        // Tests read its emps, shifts, swaps and posted collections to check results, and write
        // into them to seed conditions.
        schedule = ScheduleActions.of(server.state());
        // Replaced in crewReadsCoworkersShifts by the activity reached after logging in again as
        // another user.
        main = (FNMainActivity) AppDriver.login(server);
        // Runs before every test, so each starts on next week's page; publishesAWeekNotYetPosted
        // steps one week further from there.
        openNextWeek();
    }

    /** Site Schedule's next week: every seeded shift there is still to come. */
    private void openNextWeek() {
        main.navigateToMenu("MENU_ZS_SCHEDULE", false);
        AppDriver.awaitHttp();
        main.findViewById(R.id.nextDateIcon).performClick();
        AppDriver.awaitHttp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Walks the adapter in order and returns a newly built view for the first item the predicate
     * accepts, or null when none does. Because getView gets no recycled view, a row is returned
     * even when it is scrolled out of view, and clicks on it still reach the listeners the adapter
     * set.
     */
    static View row(FNFragment page, Predicate<Object> which) {
        ListView list = page.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (which.test(adapter.getItem(i)))
                return adapter.getView(i, null, list);
        }
        return null;
    }

    /**
     * Day index counts from the week's first day: on the default Sunday-first week, 0 is Sunday, 1
     * Monday and 5 Friday.
     */
    static Predicate<Object> empRow(String name, int dayIndex) {
        return o -> o instanceof ScheduleFragment.RowItem && ((ScheduleFragment.RowItem) o).empMain.title.equals(name)
                && ((ScheduleFragment.RowItem) o).eoSchDayMain.dayIndex == dayIndex;
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        AppDriver.awaitHttp();
    }

    /** Dismisses the server's message dialog. */
    static void ok() {
        // Acts on whichever dialog is latest, so a confirmation is answered the same way; callers
        // call it twice when a confirmation comes before the server's message.
        click(ShadowDialog.getLatestDialog(), R.id.submitButton);
    }

    LocalDate nextWeek(int day) {
        // Start of the week holding today, plus one week, plus day: with a Sunday start,
        // nextWeek(1) is next week's Monday and nextWeek(7) the first day of the week after.
        return schedule.weekStart(schedule.today()).plusWeeks(1).plusDays(day);
    }

    /** Jordan Lee's shift on that day of the next week. */
    ScheduleActions.Shift jordansShift(int day) {
        // get() throws if no employee has this title.
        long jordan = schedule.emps.values().stream().filter(e -> e.title.equals("Jordan Lee")).findFirst().get().pk;
        return schedule.shiftOf(jordan, nextWeek(day));
    }

    @Test
    public void weekScheduleWithDepartmentFilterAndDayNotes() {
        FNFragment page = main.getPageFragment();
        String title = ((TextView) main.findViewById(R.id.dateView)).getText().toString();
        assertTrue(title, title.startsWith("Sun"));
        // Sam has a Sunday shift next week but none on Monday.
        assertTrue(row(page, empRow("Sam Carter", 0)) != null);
        assertNull(row(page, empRow("Sam Carter", 1)));
        View jordan = row(page, empRow("Jordan Lee", 1));
        assertEquals("08:00 AM - 04:00 PM", ((TextView) jordan.findViewById(R.id.openShiftTiming)).getText().toString());
        assertEquals("Cook (Kitchen)", ((TextView) jordan.findViewById(R.id.openShiftPosition)).getText().toString());
        assertEquals("Meal Break", ((TextView) row(page, empRow("Alex Morgan", 1)).findViewById(R.id.breakTypeView)).getText().toString());

        // The header's search keeps Jordan's rows, by the rows' own search test.
        ListView list = page.getListView();
        int all = list.getAdapter().getCount();
        Predicate<Object> jordans = o -> o instanceof ScheduleFragment.RowItem && ((ScheduleFragment.RowItem) o).empMain != null
                && "Jordan Lee".equals(((ScheduleFragment.RowItem) o).empMain.title);
        // Counts Jordan's rows before searching, so the search can be checked to keep exactly
        // those.
        int shown = (int) java.util.stream.IntStream.range(0, all).filter(i -> jordans.test(list.getAdapter().getItem(i))).count();
        AppDriver.search(main, "jor");
        // Once the list has shrunk to that count, its first shown items must all be Jordan's;
        // shown < all proves the search removed rows.
        AppDriver.awaitRows(list, shown);
        assertTrue(shown > 0 && shown < all);
        for (int i = 0; i < shown; i++)
            assertTrue(jordans.test(list.getAdapter().getItem(i)));
        AppDriver.clearSearch(main, false);
        AppDriver.awaitRows(list, all);
        assertEquals(all, list.getAdapter().getCount());

        // Kitchen only: uncheck "All", check Kitchen, go back.
        main.getPageFragment().getView().findViewById(R.id.filterIcon).performClick();
        AppDriver.idle();
        FilterPageFragment filter = (FilterPageFragment) main.getPageFragment();
        // Tapping All first clears the whole selection, so only Kitchen is left checked.
        row(filter, o -> o instanceof FNUIEntity && "All".equals(((FNUIEntity) o).getTitle())).performClick();
        row(filter, o -> o instanceof FNUIEntity && "Kitchen".equals(((FNUIEntity) o).getTitle())).performClick();
        // Leaving the filter page applies it and reloads the week, hence the wait on HTTP.
        main.onBackPressed();
        AppDriver.awaitHttp();
        page = main.getPageFragment();
        assertTrue(row(page, empRow("Jordan Lee", 1)) != null);
        // Jordan's Cook (Kitchen) shift stays while Alex's Monday row drops out.
        assertNull(row(page, empRow("Alex Morgan", 1)));

        // Monday's notes.
        row(page, o -> o instanceof com.android.foundation.ui.model.FNUIEntityHeader
                && ((com.ralrotix.zipschedulesers.entity.EODayMain) ((com.android.foundation.ui.model.FNUIEntityHeader) o).tag).dayIndex == 1)
                .findViewById(R.id.headerInfoIcon).performClick();
        // The header's info icon, found on the row whose tag is Monday's EODayMain, opens the
        // day's notes in an AnnouncementFragment.
        AppDriver.idle();
        assertTrue(main.getPageFragment() instanceof AnnouncementFragment);
        assertEquals("Delivery at 9 AM: two people on the dock.", ((TextView) main.getPageFragment().getView().findViewById(R.id.notesText)).getText().toString());
    }

    /** The week after next is not yet posted: Publish posts it and then stays shown but disabled. */
    @Test
    public void publishesAWeekNotYetPosted() {
        // A second step forward from setUp's next week reaches the week after next.
        main.findViewById(R.id.nextDateIcon).performClick();
        AppDriver.awaitHttp();
        // On this page the Publish button carries the cancelButton id.
        View publish = main.getPageFragment().getView().findViewById(R.id.cancelButton);
        assertEquals(View.VISIBLE, publish.getVisibility());
        assertTrue(publish.isEnabled());
        publish.performClick();
        AppDriver.awaitHttp();
        ok();
        // Posted weeks are keyed as the home site pk, a space, then the week's first day, which
        // nextWeek(7) gives for the week after next.
        assertTrue(schedule.posted.contains(schedule.homeSitePk + " " + nextWeek(7)));
        publish = main.getPageFragment().getView().findViewById(R.id.cancelButton);
        assertEquals(View.VISIBLE, publish.getVisibility());
        assertFalse(publish.isEnabled());
    }

    /** Jordan, crew at Downtown Market, reads Sam's shift (no delete), may not delete his own and keeps its swap and offer. */
    @Test
    public void crewReadsCoworkersShifts() {
        // Logs out, logs in as Jordan and picks the named site, then reopens next week, since
        // setUp's screen belonged to the first user.
        main = (FNMainActivity) AppDriver.pick(AppDriver.loginAsJordan(server, AppDriver.logout(main)), "Harbor Foods East");
        openNextWeek();
        // A coworker's row keeps its action layout invisible, so crew get no delete there.
        assertEquals(View.INVISIBLE, row(main.getPageFragment(), empRow("Sam Carter", 0)).findViewById(R.id.shiftActionLayout).getVisibility());
        long mine = jordansShift(1).pk;
        row(main.getPageFragment(), empRow("Jordan Lee", 1)).findViewById(R.id.shiftActionLayout).performClick();
        // The first dialog is the delete confirmation; the one checked next is the server's
        // refusal.
        ok(); // confirmation
        assertEquals("Only a manager of the store may delete its shifts.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message)).getText().toString());
        ok();
        assertTrue(schedule.shifts.containsKey(mine));
        row(main.getPageFragment(), empRow("Jordan Lee", 1)).findViewById(R.id.empRow).performClick();
        AppDriver.idle();
        // Both the Swap (submitButton) and offer (cancelButton) actions stay on his own shift's
        // details page.
        assertEquals(View.VISIBLE, main.getPageFragment().getView().findViewById(R.id.submitButton).getVisibility());
        assertEquals(View.VISIBLE, main.getPageFragment().getView().findViewById(R.id.cancelButton).getVisibility());
    }

    @Test
    public void shiftDetailsDeleteUnassignAndOfferAndAssign() {
        row(main.getPageFragment(), empRow("Jordan Lee", 5)).findViewById(R.id.empRow).performClick();
        AppDriver.idle();
        assertTrue(main.getPageFragment() instanceof ShiftDetailsFragment);
        // describe flattens the detail container to text, so break and shift times can be searched
        // in one string.
        String details = AppDriver.describe(main.getPageFragment().getView().findViewById(R.id.info_detail_container));
        assertTrue(details, details.contains("Rest Break 10:00 AM - 10:15 AM"));
        assertTrue(details, details.contains("08:00 AM - 04:00 PM"));

        // Jordan's Friday, one of the two that Sam's seeded swap asks for.
        long deleted = jordansShift(5).pk, samsSwap = schedule.swaps.values().iterator().next().pk;
        main.getPageFragment().getView().findViewById(R.id.shiftActionButton).performClick();
        // The action button opens a dialog whose delete, unassign and assign choices are each
        // reached by id.
        click(ShadowDialog.getLatestDialog(), R.id.deleteShift);
        ok(); // the confirmation
        ok(); // the server's message
        assertFalse(schedule.shifts.containsKey(deleted));
        assertTrue(main.getPageFragment() instanceof ScheduleFragment);
        assertNull(row(main.getPageFragment(), empRow("Jordan Lee", 5)));

        // Unassign Jordan from Wednesday and offer the shift to Sam, who also cooks.
        long samPk = schedule.emps.values().stream().filter(e -> e.title.equals("Sam Carter")).findFirst().get().pk;
        // Sam gets the Cook skill on the server before the offer page loads, so he is among its
        // candidates.
        schedule.emps.get(samPk).skills.put("Cook", 1);
        ScheduleActions.Shift wed = jordansShift(3);
        row(main.getPageFragment(), empRow("Jordan Lee", 3)).findViewById(R.id.empRow).performClick();
        AppDriver.idle();
        main.getPageFragment().getView().findViewById(R.id.shiftActionButton).performClick();
        // Unassign opens ShiftOfferFragment without a server round trip, so no wait precedes the
        // check.
        click(ShadowDialog.getLatestDialog(), R.id.unassignToOView);
        FNFragment offer = main.getPageFragment();
        assertTrue(offer instanceof ShiftOfferFragment);
        View sam = row(offer, o -> "Sam Carter".equals(((com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer) o).getTitle()));
        ((CheckBox) sam.findViewById(R.id.offerCheck)).performClick();
        main.getPageFragment().getView().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ok();
        assertNull(wed.empPk);
        // The shift has no holder and Sam's offer entry is 0; offerMyShift sets such an entry to 1
        // when the offer is accepted.
        assertEquals(Integer.valueOf(0), wed.offers.get(samPk));
        assertTrue(main.getPageFragment() instanceof ScheduleFragment);
        assertNull(row(main.getPageFragment(), empRow("Jordan Lee", 3)));

        // Give Jordan's Thursday shift to Sam.
        ScheduleActions.Shift thu = jordansShift(4);
        row(main.getPageFragment(), empRow("Jordan Lee", 4)).findViewById(R.id.empRow).performClick();
        AppDriver.idle();
        main.getPageFragment().getView().findViewById(R.id.shiftActionButton).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.assignToOView);
        // Assign loads its candidate list from the server before AssignShiftFragment can be
        // checked.
        AppDriver.awaitHttp();
        assertTrue(main.getPageFragment() instanceof AssignShiftFragment);
        ((CheckBox) row(main.getPageFragment(), o -> "Sam Carter".equals(((com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer) o).getTitle()))
                .findViewById(R.id.offerCheck)).performClick();
        main.getPageFragment().getView().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ok();
        // The server's shift now names Sam as holder.
        assertEquals(Long.valueOf(samPk), thu.empPk);
        assertTrue(main.getPageFragment() instanceof ScheduleFragment);
        // The week shows the shift's new holder.
        assertNull(row(main.getPageFragment(), empRow("Jordan Lee", 4)));
        assertTrue(row(main.getPageFragment(), empRow("Sam Carter", 4)) != null);

        // Shift Requests still lists Sam's swap, which asked for the deleted Friday or Jordan's Saturday.
        main.navigateToMenu("MENU_ZS_REQUESTS", false);
        AppDriver.awaitHttp();
        assertTrue(row(main.getPageFragment(), o -> o instanceof com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer
                && ((com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer) o).primaryKey == samsSwap) != null);
    }
}
