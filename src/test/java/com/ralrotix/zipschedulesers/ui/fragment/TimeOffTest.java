/*
 * Drives the app's time-off pages end to end under Robolectric against a local server started
 * fresh for each test, whose TimeOffActions handlers hold the time-off records that the assertions
 * read back and change. Each test logs in and reaches the time-off list through openList, then
 * taps views found by id on whichever fragment is the current page. After each tap it idles the
 * main looper or waits on HTTP, depending on whether the tap loads data. Helpers find list rows,
 * calendar cells and dialog lists, read the latest alert, error bar or toast, and pick dates and
 * times through the platform dialogs. Tests that reshape the server's records do so before
 * openList, so the first load already sees them.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.FNDate;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.base.FNFragment;
import com.ralrotix.zipschedulesers.bean.BNETimeOffCalenderDay;
import com.ralrotix.zipschedulesers.entity.EOEmpTimeOff;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;
import com.ralrotix.AppDriver;
import com.ralrotix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import standin.TimeOffActions;

@RunWith(RobolectricTestRunner.class)
public class TimeOffTest {
    StandInServer server;
    /**
     * The server's time-off handlers: timeOffs and benefits are the records the app reads and
     * writes, so tests seed them before loading and check them after submitting.
     */
    TimeOffActions timeOff;

    @Before
    public void setUp() {
        // A new server per test keeps records added or cancelled by one test out of the next;
        // tearDown stops it.
        server = StandInServer.start(0);
        timeOff = server.handlers(TimeOffActions.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in, opens the time-off menu and waits for its load; the assertion fails early if the
     * menu did not land on TimeOffRequestDetailFragment.
     */
    private Activity openList() {
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_TIMEOFF", false);
        AppDriver.awaitHttp();
        assertTrue(((FNActivity) main).getPageFragment() instanceof TimeOffRequestDetailFragment);
        return main;
    }

    /** A view of the current page. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T on(Activity main, int id) {
        // The cast is unchecked: a wrong T shows up as a ClassCastException where the caller
        // assigns it, and an id missing from the page gives null.
        return (T) page(main).getView().findViewById(id);
    }

    private static FNFragment page(Activity main) {
        return ((FNActivity) main).getPageFragment();
    }

    /** The list row or header whose texts include text. */
    private static View row(Activity main, String text) {
        ListView list = on(main, R.id.detailList);
        // Only the ListView's attached children are searched, so a row outside its drawn range
        // counts as missing; the first row whose description contains the text wins.
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppDriver.describe(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        throw new AssertionError(text + " not in " + AppDriver.describe(list));
    }

    private static String alert() {
        // Reads the message view of the most recent dialog; with no dialog shown yet,
        // getLatestDialog gives null and this throws.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message)).getText().toString();
    }

    /** Closes the server's message; the form goes back and the list loads again. */
    private static void closeMessage() {
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        // Advances the main looper by 300 ms so work posted with a delay after the tap runs before
        // awaitHttp waits for the reload.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AppDriver.awaitHttp();
    }

    @Test
    public void listShowsDueTimeOffByDateAndAHeaderOpensItsCounts() {
        Activity main = openList();
        String shown = AppDriver.describe(on(main, R.id.detailList));
        // Due: the approved request of next week; the pending one and the past one are not due.
        assertTrue(shown, shown.contains("Family visit") || shown.contains("Approved"));
        // Created is the status of a pending request, so no pending request may be listed as due.
        assertFalse(shown, shown.contains("Created"));
        // The date header row opens an alert with that date's counts, expected here as one
        // request, approved.
        row(main, "#date_section").performClick();
        assertTrue(alert(), alert().contains("Total: 1\nApproved: 1\nPending: 0"));

        // After switching to past time off, the previous-date arrow steps back and the list is
        // checked after that load.
        on(main, R.id.pastTimeOff).performClick();
        AppDriver.idle();
        // The week before too: the past request may fall there, as on the week's first days.
        on(main, com.android.foundation.R.id.prevDateIcon).performClick();
        AppDriver.awaitHttp();
        assertTrue(AppDriver.describe(on(main, R.id.detailList)).contains("Approved"));
        // The item at position 1, read as EOEmpTimeOff, must be the past request that starts three
        // days before today; its startDate must print as LocalDate.toString does, in ISO form.
        assertEquals(LocalDate.now().minusDays(3).toString(), String.valueOf(((EOEmpTimeOff) ((ListView) on(main, R.id.detailList)).getItemAtPosition(1)).startDate));
    }

    /**
     * Filtered to pending requests, the due list shows next week's pending requests in place of the
     * approved one, in date order: one made later for an earlier day comes first.
     */
    @Test
    public void filtersByStatus() {
        // The seeded Appointment request supplies the employee and a day; Dentist is added two
        // days earlier as Created, so the later-made request falls on the earlier date.
        TimeOffActions.TimeOff appointment = timeOff.timeOffs.values().stream().filter(t -> "Appointment".equals(t.reason)).findFirst().get();
        timeOff.add(appointment.employeePk, appointment.start.minusDays(2), appointment.start.minusDays(2), "Dentist", "Created");
        Activity main = openList();
        on(main, R.id.filterIcon).performClick();
        AppDriver.idle();
        ListView filters = on(main, R.id.list_view);
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so the Pending
            // row is found and tapped whether or not it is on screen.
            View row = filters.getAdapter().getView(i, null, filters);
            if ("Pending".contentEquals(((TextView) row.findViewById(R.id.filterTitle)).getText())) row.performClick();
        }
        // Back leaves the filter page, and the list is read only after the reload that follows.
        main.onBackPressed();
        AppDriver.awaitHttp();
        com.ralrotix.NotifViews.root(main);
        String shown = AppDriver.describe(on(main, R.id.detailList));
        assertTrue(shown, shown.contains("Appointment") && !shown.contains("Family visit"));
        // Only my own request: the team's pending ones belong to the manager's pending page.
        assertEquals(shown, 1, shown.split("Appointment", -1).length - 1);
        assertTrue(shown, shown.contains("Dentist") && shown.indexOf("Dentist") < shown.indexOf("Appointment"));
    }

    @Test
    public void requestEditAndCancelTimeOff() {
        Activity main = openList();
        // Counting first lets the test prove that exactly one record was added by the submit.
        int before = timeOff.timeOffs.size();
        on(main, R.id.addTimeOff).performClick();
        AppDriver.idle();
        // Only the reason is filled in, so the form's default days are sent; the asserts below
        // show them starting tomorrow.
        assertTrue(page(main) instanceof AddTimeOffFragment);
        ((TextView) on(main, R.id.leaveReason)).setText("Dentist");
        on(main, R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals("Time off requested.", alert());
        closeMessage();
        assertEquals(before + 1, timeOff.timeOffs.size());
        TimeOffActions.TimeOff made = last();
        assertEquals("Dentist", made.reason);
        assertEquals(LocalDate.now().plusDays(1), made.start);
        assertEquals("Created", made.status);
        assertTrue(page(main) instanceof TimeOffRequestDetailFragment);

        // Pending requests are not due: the month calendar's day opens the day's requests.
        openDay(main, made.start);
        // On the day page, the request's row opens the same form, filled in for editing.
        row(main, "Dentist").performClick();
        AppDriver.idle();
        assertTrue(page(main) instanceof AddTimeOffFragment);
        assertEquals("Dentist", ((TextView) on(main, R.id.leaveReason)).getText().toString());
        ((TextView) on(main, R.id.leaveReason)).setText("Dentist, moved");
        on(main, R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals("Time off updated.", alert());
        closeMessage();
        // The record fetched before the edit is checked again, so the update must have changed
        // that same object.
        assertEquals("Dentist, moved", made.reason);

        // After an update, closing the message returns to the day page, not the list, so the next
        // row is looked up there.
        assertTrue(page(main) instanceof TimeOffDateDetailFragment);
        row(main, "Dentist, moved").performClick();
        AppDriver.idle();
        on(main, R.id.cancelButton).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick(); // Yes
        AppDriver.awaitHttp();
        assertEquals("Time off cancelled.", alert());
        closeMessage();
        assertEquals("Cancelled", made.status);
        // A cancelled request is no longer listed on the day page.
        assertFalse(AppDriver.describe(on(main, R.id.detailList)).contains("Dentist"));
    }

    /** Days chosen on the form are the request's days, and the form shows them. */
    @Test
    public void requestsTheDaysChosenOnTheForm() {
        Activity main = openList();
        on(main, R.id.addTimeOff).performClick();
        AppDriver.idle();
        ((TextView) on(main, R.id.leaveReason)).setText("Course");
        // Twenty days ahead lies beyond next week, where the other tests place the seeded
        // requests.
        LocalDate start = LocalDate.now().plusDays(20);
        pickDates(main, start, start.plusDays(1));
        // The form shows the range as start - end; only the part before the separator is compared
        // with FNDate's row format of the start.
        assertEquals(new FNDate(start.getYear(), start.getMonthValue(), start.getDayOfMonth()).toRowFormat(),
                ((TextView) ((ViewGroup) on(main, R.id.dateTimePicker)).getChildAt(0)).getText().toString().split(" - ")[0]);
        on(main, R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals("Time off requested.", alert());
        assertEquals("Course", last().reason);
        assertEquals(start, last().start);
        assertEquals(start.plusDays(1), last().end);
    }

    @Test
    public void formRefusesPastDatesOverlapAndHoursOverTheBalance() {
        Activity main = openList();
        int before = timeOff.timeOffs.size();
        on(main, R.id.addTimeOff).performClick();
        AppDriver.idle();
        ((TextView) on(main, R.id.leaveReason)).setText("Trip");
        // Each refusal is read right after the tap without awaiting HTTP, so the form must refuse
        // before sending anything.
        pickDate(main, LocalDate.now().minusDays(1));
        on(main, R.id.submitButton).performClick();
        assertEquals("Time off cannot be requested in the past.", lastError());
        pickDate(main, seeded("Family visit").start); // the approved request's day
        on(main, R.id.submitButton).performClick();
        assertEquals("Time off already exists for this time.", lastError());

        pickDate(main, LocalDate.now().plusDays(1)); // before next week's requests
        ((CompoundButton) on(main, R.id.benefitHoursSwitch)).setChecked(true);
        // The type dropdown opens a dialog whose list is found by walking its view tree; its first
        // entry is the benefit with a projected balance of 06:00, which the last assert shows to
        // be Vacation.
        on(main, R.id.benefitTypeDropDown).performClick();
        ListView benefits = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        benefits.performItemClick(benefits.getChildAt(0), 0, 0);
        AppDriver.idle();
        assertEquals("06:00", ((TextView) on(main, R.id.projectedBalance)).getText().toString());
        ((FNDropDown) on(main, R.id.benefitHourDropDown)).setSelectedObject("7:00", "7:00");
        on(main, R.id.submitButton).performClick();
        assertEquals("The benefit hours exceed the balance.", lastError());
        assertEquals(before, timeOff.timeOffs.size());

        ((FNDropDown) on(main, R.id.benefitHourDropDown)).setSelectedObject("4:30", "4:30");
        on(main, R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals("Time off requested.", alert());
        assertEquals(270, last().benefitMin);
        assertEquals("Vacation", timeOff.benefits.get(last().benefitPk).type);
    }

    /**
     * A request over several days that is not all day blocks only its daily window: an afternoon
     * off on its middle day may still be asked for.
     */
    @Test
    public void partialDayBesideAnotherRequestsDailyWindow() {
        TimeOffActions.TimeOff family = seeded("Family visit"); // next week's second day, all day
        LocalDate firstDay = family.start.plusDays(2); // the fourth to sixth days of next week, 9:00 to 13:00
        TimeOffActions.TimeOff mornings = timeOff.add(family.employeePk, firstDay, firstDay.plusDays(2), "Course", "Approved");
        // The partial-day fields are set on the record after add and before openList, so the first
        // load already sees them.
        mornings.allDay = false;
        mornings.startIndex = 36;
        mornings.endIndex = 52;
        Activity main = openList();
        on(main, R.id.addTimeOff).performClick();
        AppDriver.idle();
        // The toggle switches the form to one day with start and end times.
        on(main, R.id.partialDayToggle).performClick();
        AppDriver.idle();
        LocalDate day = firstDay.plusDays(1); // the end date follows the start
        ((ViewGroup) on(main, R.id.startTimePicker)).getChildAt(0).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // 2 PM to 4 PM lies outside the middle day's morning window, so the form must accept it.
        pickTime(main, R.id.startTimePicker, "02:00 PM");
        pickTime(main, R.id.endTimePicker, "04:00 PM");
        ((TextView) on(main, R.id.leaveReason)).setText("Errand");
        int before = timeOff.timeOffs.size();
        on(main, R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals(lastError(), before + 1, timeOff.timeOffs.size()); // the form's refusal, if any
        assertEquals("Time off requested.", alert());
        TimeOffActions.TimeOff made = last();
        assertEquals("Errand", made.reason);
        assertEquals(day, made.start);
        assertEquals(day, made.end);
        assertFalse(made.allDay);
        // The indices count quarter hours from midnight: 14:00 gives 14 × 4 = 56 and 16:00 gives
        // 16 × 4 = 64.
        assertEquals(56, made.startIndex);
        assertEquals(64, made.endIndex);
    }

    /** Taps the time picker and chooses the quarter hour shown as time. */
    private static void pickTime(Activity main, int picker, String time) {
        on(main, picker).performClick();
        AppDriver.idle();
        // The list items are compared as the exact display text, so time must be spelled as the
        // dialog shows it, such as "02:00 PM".
        ListView times = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < times.getAdapter().getCount(); i++)
            if (time.equals(times.getAdapter().getItem(i))) {
                // A null view still makes the list call its item listener for position i.
                times.performItemClick(null, i, i);
                AppDriver.idle();
                return;
            }
        throw new AssertionError(time + " not offered");
    }

    @Test
    public void calendarCountsEachDayAndADayOpensItsRequests() {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // The employee of a seeded record is kept before all records are cleared, so the new ones
        // belong to that same employee.
        long emp = timeOff.timeOffs.values().iterator().next().employeePk;
        timeOff.timeOffs.clear(); // the seeds may fall on these days too, depending on today
        // Day 1 gets one approved and one rejected request and day 2 one pending, so each count
        // field is expected to read 1 exactly once.
        timeOff.add(emp, first, first, "Inventory", "Approved");
        timeOff.add(emp, first, first, "Concert", "Rejected");
        timeOff.add(emp, first.plusDays(1), first.plusDays(1), "Move", "Created");
        Activity main = openList();
        on(main, R.id.calendar).performClick();
        AppDriver.awaitHttp();
        assertEquals("1", countOf(main, 1, R.id.totalCountApproved));
        assertEquals("1", countOf(main, 1, R.id.totalDisapproved));
        assertEquals("1", countOf(main, 2, R.id.totalCountApplied));
        // Day 2 has no approved request, so its approved layout is hidden rather than showing 0.
        assertEquals(View.GONE, cell(main, 2).findViewById(R.id.approvedCountLayout).getVisibility());

        // Day 1's page must show approved 1, pending 0 and disapproved 1; Move, on day 2, is not
        // among its rows.
        cell(main, 1).performClick();
        AppDriver.awaitHttp();
        assertTrue(page(main) instanceof TimeOffDateDetailFragment);
        assertEquals("1", ((TextView) on(main, R.id.approved_count)).getText().toString());
        assertEquals("0", ((TextView) on(main, R.id.pending_count)).getText().toString());
        assertEquals("1", ((TextView) on(main, R.id.disapproved_count)).getText().toString());
        String rows = AppDriver.describe(on(main, R.id.detailList));
        assertTrue(rows, rows.contains("Inventory") && rows.contains("Concert") && !rows.contains("Move"));
        // The page is that one day, whose counts came with it: the arrow stays on it.
        String day = new com.android.foundation.FNDate(first.getYear(), first.getMonthValue(), 1).toRowFormat();
        assertEquals(day, ((TextView) on(main, R.id.dateView)).getText().toString());
        // On a single-day page, the next arrow only shows a toast; the date and the rows must stay
        // exactly as before.
        on(main, R.id.nextDateIcon).performClick();
        AppDriver.awaitHttp();
        assertEquals("No later dates here.", ShadowToast.getTextOfLatestToast());
        assertEquals(day, ((TextView) on(main, R.id.dateView)).getText().toString());
        assertEquals(rows, AppDriver.describe(on(main, R.id.detailList)));
    }

    private static View cell(Activity main, int dayOfMonth) {
        // The isCurrentMonth check skips the grid's neighbouring-month cells, whose day numbers
        // can repeat those of the shown month.
        GridView grid = on(main, R.id.calenderGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            BNETimeOffCalenderDay d = (BNETimeOffCalenderDay) grid.getChildAt(i).getTag();
            if (d.isCurrentMonth && d.busiDate.dayOfMonth() == dayOfMonth)
                return grid.getChildAt(i);
        }
        throw new AssertionError("day " + dayOfMonth + " not on the calendar");
    }

    private static String countOf(Activity main, int dayOfMonth, int id) {
        return ((TextView) cell(main, dayOfMonth).findViewById(id)).getText().toString();
    }

    private static void pickDate(Activity main, LocalDate date) {
        pickDates(main, date, date);
    }

    /** Taps the form's date and chooses the first and last day in the date choosers. */
    private static void pickDates(Activity main, LocalDate start, LocalDate end) {
        ((ViewGroup) on(main, R.id.dateTimePicker)).getChildAt(0).performClick();
        // Tapping the date opens a dialog for the start, and confirming it opens another for the
        // end, so each pass reads the latest dialog; DatePickerDialog months count from zero,
        // hence the minus one.
        for (LocalDate day : new LocalDate[]{start, end}) {
            DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
            dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.idle();
        }
    }

    /**
     * Depth-first search of the view tree that gives the first ListView found, or null when there
     * is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The message of the red error bar, or of the toast shown in its place. */
    private static String lastError() {
        // A popup shown at any earlier point in the test is preferred; the toast is read only when
        // no popup has been shown.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null ? ((TextView) popup.getContentView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** From the list, the calendar icon and then the day's cell. */
    private static void openDay(Activity main, LocalDate day) {
        on(main, R.id.calendar).performClick();
        AppDriver.awaitHttp();
        assertTrue(page(main) instanceof TimeOffCalenderFragment);
        // Only one forward step is taken, so day must fall in the current month or the next.
        if (day.getMonthValue() != LocalDate.now().getMonthValue()) { // the next month's arrow
            on(main, R.id.nextDateIcon).performClick();
            AppDriver.awaitHttp();
        }
        GridView grid = on(main, R.id.calenderGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            BNETimeOffCalenderDay d = (BNETimeOffCalenderDay) cell.getTag();
            if (d.isCurrentMonth && d.busiDate.dayOfMonth() == day.getDayOfMonth()) {
                cell.performClick();
                AppDriver.awaitHttp();
                assertTrue(page(main) instanceof TimeOffDateDetailFragment);
                return;
            }
        }
        throw new AssertionError(day + " not on the calendar");
    }

    /**
     * Gives the first record with that reason in the map's iteration order, failing the test when
     * there is none.
     */
    private TimeOffActions.TimeOff seeded(String reason) {
        for (TimeOffActions.TimeOff t : timeOff.timeOffs.values())
            if (t.reason.equals(reason)) return t;
        throw new AssertionError(reason + " not seeded");
    }

    /**
     * Gives the record iterated last, which is the newest only if timeOffs keeps insertion order;
     * null when it is empty.
     */
    private TimeOffActions.TimeOff last() {
        TimeOffActions.TimeOff last = null;
        for (TimeOffActions.TimeOff t : timeOff.timeOffs.values()) last = t;
        return last;
    }
}
