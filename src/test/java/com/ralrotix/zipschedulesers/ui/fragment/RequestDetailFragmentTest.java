/*
 * Exercises the requests screen against a StandInServer whose ScheduleActions and TimeOffActions
 * hold seeded shifts, swaps, offers, time off and temporary availability. Each test adjusts that
 * state, logs in, opens a row chosen by its entity through ScheduleFragmentTest.row, acts on the
 * page, and calls ok at dialogs. It then checks the server state's fields and which fragment is
 * showing. The cases are approving swaps, blocked approvals, cancelling and accepting offers,
 * agreeing to a swap, and a manager handling a coworker's temporary availability and time off.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import static com.ralrotix.zipschedulesers.ui.fragment.ScheduleFragmentTest.ok;
import static com.ralrotix.zipschedulesers.ui.fragment.ScheduleFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.fragment.FNFragmentLoader;
import com.android.foundation.ui.model.FNUIEntity;
import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer;
import com.ralrotix.zipschedulesers.entity.EOEmpTempAvail;
import com.ralrotix.zipschedulesers.entity.EOEmpTimeOff;
import com.ralrotix.zipschedulesers.ui.helper.ShiftOfferReqActionHelper;
import com.ralrotix.zipschedulesers.ui.helper.SwapShiftReqActionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import standin.AccountActions;
import standin.ManagerActions;
import standin.ScheduleActions;
import standin.StandInServer;
import standin.TimeOffActions;

/** The requests: reviewing, approving and answering offers and swaps; a manager's team's time off and temporary availability. */
@RunWith(RobolectricTestRunner.class)
public class RequestDetailFragmentTest {
    StandInServer server;
    ScheduleActions schedule;
    FNMainActivity main;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
        // The tests read and change this object's emps, shifts and swaps directly, both before the
        // screen loads and in their checks.
        schedule = ScheduleActions.of(server.state());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets main, which open, accepter and the checks rely on, so it must run before them; it waits
     * for the list to load.
     */
    private void openRequests() {
        main = (FNMainActivity) AppDriver.login(server);
        main.navigateToMenu("MENU_ZS_REQUESTS", false);
        AppDriver.awaitHttp();
    }

    /**
     * Clicks the first shift-offer or swap row that matches; row returns null when nothing
     * matches, so a missing request ends in a NullPointerException here.
     */
    private void open(Predicate<EOEmpShiftOffer> which) {
        row(main.getPageFragment(), o -> o instanceof EOEmpShiftOffer && which.test((EOEmpShiftOffer) o)).performClick();
        AppDriver.idle();
    }

    /** A row of the review screen's accepter list. */
    private View accepter(int i) {
        // detailList is the current review page's accepter list; row i is built straight from its
        // adapter.
        ListView list = main.findViewById(R.id.detailList);
        return list.getAdapter().getView(i, null, list);
    }

    private ScheduleActions.Emp emp(String name) {
        // get throws NoSuchElementException when no employee has that title.
        return schedule.emps.values().stream().filter(e -> e.title.equals(name)).findFirst().get();
    }

    /**
     * Of two agreed swaps that name Jordan's Saturday (Sam's, seeded, and mine), mine is carried out;
     * Sam's can no longer be carried out with that Saturday, now mine.
     */
    @Test
    public void approveSwapWithTheChosenShift() {
        // The seeded swap is taken as Sam's; its requested shifts at index 0 and 1 are used as
        // Jordan's Friday and Saturday.
        ScheduleActions.Swap samsSwap = schedule.swaps.values().iterator().next();
        long jordanFri = samsSwap.requestedShiftPks.get(0), jordanSat = samsSwap.requestedShiftPks.get(1);
        ScheduleActions.Swap swap = new ScheduleActions.Swap();
        swap.pk = server.state().nextPk();
        long myWed = swap.shiftPk = schedule.shiftOf(schedule.userEmpPk, schedule.shifts.get(jordanSat).date.minusDays(3)).pk;
        swap.fromEmpPk = schedule.userEmpPk;
        swap.toEmpPk = emp("Jordan Lee").pk;
        swap.requestedShiftPks.addAll(java.util.List.of(jordanFri, jordanSat));
        // Accepted is the status Sam's swap also keeps, so both swaps wait on the manager's
        // approval.
        swap.status = "Accepted";
        schedule.swaps.put(swap.pk, swap);
        // A minor under the hard stop may take my shift, which ends before 7 PM.
        emp("Jordan Lee").minor = true;
        emp("Jordan Lee").hardStop = true;
        openRequests();
        // Jordan's flags are set before login and before approval, so the approval page checks my
        // Wednesday against them.
        approveWith(swap.pk, jordanSat);
        // Sam's shift ends after 7 PM: Jordan leaves the hard stop before the list comes back, so
        // only the change of hands refuses Sam's swap.
        emp("Jordan Lee").hardStop = false;
        ok();
        assertEquals("Approved", swap.status);
        assertEquals("Accepted", samsSwap.status);
        // After approval, my Wednesday is Jordan's and his Saturday is mine, while his Friday,
        // which was not chosen, stays his.
        assertEquals(Long.valueOf(emp("Jordan Lee").pk), schedule.shifts.get(myWed).empPk);
        assertEquals(Long.valueOf(schedule.userEmpPk), schedule.shifts.get(jordanSat).empPk);
        assertEquals(Long.valueOf(emp("Jordan Lee").pk), schedule.shifts.get(jordanFri).empPk);
        // The screen returns to the requests list, and once it has reloaded the approved swap's
        // row is gone.
        assertTrue(main.getPageFragment() instanceof RequestDetailFragment);
        AppDriver.awaitHttp();
        assertEquals(null, row(main.getPageFragment(), o -> o instanceof EOEmpShiftOffer && ((EOEmpShiftOffer) o).primaryKey == swap.pk));

        // Sam's swap names the same Saturday, now mine, so the server refuses it and no shift
        // changes hands.
        approveWith(samsSwap.pk, jordanSat);
        assertEquals("This swap request is no longer open.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message)).getText().toString());
        assertEquals("Accepted", samsSwap.status);
        assertEquals(Long.valueOf(schedule.userEmpPk), schedule.shifts.get(jordanSat).empPk);
    }

    /** Approves the swap by that shift of the coworker's, picked by its date on the approval page, which shows no warning. */
    private void approveWith(long swapPk, long shiftPk) {
        // The approval page's rows are matched by busiDate, so the shift's date is kept as a
        // string for the comparison.
        String day = schedule.shifts.get(shiftPk).date.toString();
        open(o -> o.isSwap && o.primaryKey == swapPk);
        assertTrue(main.getPageFragment() instanceof SwapShiftReqActionHelper);
        // The first accepter's row leads to the approval page where one of the coworker's shifts
        // is picked.
        accepter(0).performClick();
        AppDriver.idle();
        assertTrue(main.getPageFragment() instanceof SwapShiftApprovalDetailFragment);
        // Of the shift rows, the one dated like the chosen shift has its radio button clicked.
        row(main.getPageFragment(), o -> ((com.ralrotix.zipschedulesers.entity.EOEmpShift) o).busiDate.equals(day))
                .findViewById(R.id.swap_shift_radio).performClick();
        // The first row holds the warning count that both approval tests read.
        String warnings = AppDriver.describe(row(main.getPageFragment(), o -> true));
        assertFalse(warnings, warnings.contains("warning"));
        // With no warning, submit is enabled; the blocked test below finds it disabled when one
        // warning appears.
        assertTrue(main.getPageFragment().getView().findViewById(R.id.submitButton).isEnabled());
        main.getPageFragment().getView().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
    }

    @Test
    public void approvalBlockedForMinorWithHardStopViolations() {
        // Both flags are set before login, so the approval page sees Jordan as a minor under the
        // hard stop and shows one warning.
        emp("Jordan Lee").minor = true;
        emp("Jordan Lee").hardStop = true;
        openRequests();
        open(o -> o.isSwap);
        accepter(0).performClick();
        AppDriver.idle();
        assertFalse(main.getPageFragment().getView().findViewById(R.id.submitButton).isEnabled());
        String warnings = AppDriver.describe(row(main.getPageFragment(), o -> true));
        assertTrue(warnings, warnings.contains("1 warning"));
    }

    @Test
    public void cancelAnOfferAndAcceptOneOfferedToMe() {
        openRequests();
        // In a shift's offers map, a value of 1 marks an accepter, as the check after accepting
        // shows; the first shift with one is used.
        ScheduleActions.Shift offered = schedule.shifts.values().stream().filter(s -> s.offers.containsValue(1)).findFirst().get();
        // The row must count at least one accepter, so its review page lists exactly one.
        open(o -> !o.isSwap && o.primaryKey == offered.pk && o.ttlAccepted > 0);
        assertEquals(1, ((ListView) main.findViewById(R.id.detailList)).getAdapter().getCount());
        // The open shift's level is its accepter Sam's.
        assertEquals("Cashier (2)", ((TextView) main.findViewById(R.id.jobCode)).getText().toString());
        // Cancelling first asks for confirmation and then shows the server's reply; afterwards the
        // shift has no offers left.
        main.getPageFragment().getView().findViewById(R.id.cancelButton).performClick();
        ok(); // confirmation
        AppDriver.awaitHttp();
        ok(); // the server's message
        assertTrue(offered.offers.isEmpty());

        // The list reloads after the cancel, so the wait comes before the next row is looked up.
        AppDriver.awaitHttp();
        // A shift offered to me has my emp pk as a key in its offers.
        ScheduleActions.Shift mine = schedule.shifts.values().stream().filter(s -> s.offers.containsKey(schedule.userEmpPk)).findFirst().get();
        open(o -> o.primaryKey == mine.pk);
        assertTrue(main.getPageFragment() instanceof ShiftOfferReqActionHelper);
        main.getPageFragment().getView().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ok();
        // Accepting sets my entry in the offers map to 1.
        assertEquals(Integer.valueOf(1), mine.offers.get(schedule.userEmpPk));
    }

    /** A swap Jordan asks of me shows his shift, his name and which of my shifts he wants; I agree. */
    @Test
    public void agreeToASwapAskedOfMe() {
        // The seeded swap whose toEmpPk is my emp pk is the one asked of me.
        ScheduleActions.Swap swap = schedule.swaps.values().stream().filter(w -> w.toEmpPk == schedule.userEmpPk).findFirst().get();
        openRequests();
        open(o -> o.isSwap && o.primaryKey == swap.pk);
        assertTrue(main.getPageFragment() instanceof ShiftOfferReqActionHelper);
        String page = AppDriver.describe(main.getPageFragment().getView());
        assertTrue(page, page.contains("Jordan Lee") && page.contains("Cook"));
        String wanted = AppDriver.describe(main.findViewById(R.id.wantedShifts));
        assertTrue(wanted, wanted.contains("09:00 AM - 05:00 PM"));
        main.getPageFragment().getView().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ok();
        assertEquals("Accepted", swap.status);

        // Sam, at Harbor Foods West, has none of these requests to answer or approve.
        server.state().login(AccountActions.EMAIL_2).emailVerified = true;
        // Read from the inside out: log out, log in as Jordan, pick the West org, then add Sam as
        // a second user with his password; the result becomes main.
        main = (FNMainActivity) AppDriver.secondUser(AppDriver.pick(AppDriver.loginAsJordan(server, AppDriver.logout(main)),
                AccountActions.ORG_WEST), 1, AccountActions.USER_PASSWORD_SAM);
        main.navigateToMenu("MENU_ZS_REQUESTS", false);
        AppDriver.awaitHttp();
        assertTrue(main.getPageFragment() instanceof RequestDetailFragment);
        // No row of any of the three request types may appear for Sam.
        assertNull(row(main.getPageFragment(), o -> o instanceof EOEmpShiftOffer || o instanceof EOEmpTempAvail || o instanceof EOEmpTimeOff));
    }

    /** Jordan's pending temporary availability, listed to me as his manager, approved in the request's tab of its two. */
    @Test
    public void approveACoworkersTemporaryAvailability() {
        // Created is the pending status; the first such temporary availability is used.
        TimeOffActions.TempAvail pending = server.handlers(TimeOffActions.class).tempAvails.values().stream()
                .filter(t -> t.status.equals("Created")).findFirst().get();
        // The row is matched by primary key, so other requests on the list cannot be picked by
        // mistake.
        Predicate<Object> itsRow = o -> o instanceof EOEmpTempAvail && ((EOEmpTempAvail) o).primaryKey == pending.pk;
        openRequests();
        View row = row(main.getPageFragment(), itsRow);
        assertTrue(AppDriver.describe(row), AppDriver.describe(row).contains("Jordan Lee"));
        row.performClick();
        AppDriver.awaitHttp();
        // The request opens inside an FNFragmentLoader, and the AddTempAvailability page is its
        // child in fn_page_container, so submit is looked up on that child.
        FNFragment loader = main.getPageFragment();
        assertTrue(loader instanceof FNFragmentLoader);
        FNFragment request = (FNFragment) loader.getChildFragmentManager().findFragmentById(R.id.fn_page_container);
        assertTrue(request instanceof AddTempAvailability);
        request.getView().findViewById(R.id.submitButton).performClick(); // Approve
        AppDriver.awaitHttp();
        ok(); // the server's message
        AppDriver.awaitHttp();
        // Approval sets the status in server state, and the reloaded list no longer shows the
        // request.
        assertEquals("Approved", pending.status);
        assertTrue(main.getPageFragment() instanceof RequestDetailFragment);
        assertNull(row(main.getPageFragment(), itsRow));
    }

    /** Jordan's pending time off opens the team's pending page; filtered to pending, its row opens the request. */
    @Test
    public void openACoworkersTimeOffThroughThePendingPage() {
        // A pending time off whose employee is among the manager's people, so it appears on my
        // team's requests.
        TimeOffActions.TimeOff pending = server.handlers(TimeOffActions.class).timeOffs.values().stream()
                .filter(t -> t.status.equals("Created") && ManagerActions.of(server.state()).people.containsKey(t.employeePk)).findFirst().get();
        Predicate<Object> itsRow = o -> o instanceof EOEmpTimeOff && ((EOEmpTimeOff) o).primaryKey == pending.pk;
        // Jordan asks in the app, after the seeded ones, for an earlier day (tomorrow): listed first.
        main = (FNMainActivity) AppDriver.pick(AppDriver.loginAsJordan(server), "Harbor Foods East");
        main.navigateToMenu("MENU_TIMEOFF", false);
        AppDriver.awaitHttp();
        main.getPageFragment().getView().findViewById(R.id.addTimeOff).performClick();
        AppDriver.idle();
        ((TextView) main.getPageFragment().getView().findViewById(R.id.leaveReason)).setText("Dentist");
        main.getPageFragment().getView().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ok();
        // Logging out and back in as the default user, Jordan's manager, shows the team's
        // requests.
        main = (FNMainActivity) AppDriver.login(AppDriver.logout(main));
        main.navigateToMenu("MENU_ZS_REQUESTS", false);
        AppDriver.awaitHttp();
        android.widget.ListAdapter rows = main.getPageFragment().getListView().getAdapter();
        // The first time-off item on the list carries the new Dentist reason, so the later-added
        // but earlier-dated request sorts first.
        assertEquals("Dentist", java.util.stream.IntStream.range(0, rows.getCount()).mapToObj(rows::getItem)
                .filter(o -> o instanceof EOEmpTimeOff).map(o -> ((EOEmpTimeOff) o).reason).findFirst().get());
        row(main.getPageFragment(), itsRow).performClick();
        AppDriver.awaitHttp();
        assertTrue(main.getPageFragment() instanceof TimeOffRequestDetailFragment);
        // The filter list opens, its Pending entry is clicked, and the back press returns to the
        // filtered pending page.
        main.getPageFragment().getView().findViewById(R.id.filterIcon).performClick();
        AppDriver.idle();
        ListView filters = main.getPageFragment().getView().findViewById(R.id.list_view);
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            View filter = filters.getAdapter().getView(i, null, filters);
            if ("Pending".contentEquals(((TextView) filter.findViewById(R.id.filterTitle)).getText())) filter.performClick();
        }
        main.onBackPressed();
        AppDriver.idle();
        View row = row(main.getPageFragment(), itsRow);
        // On the pending page the row reads the employee's name and the request's reason, here the
        // seeded Appointment.
        assertTrue(AppDriver.describe(row), AppDriver.describe(row).contains("Jordan Lee: Appointment"));
        row.performClick();
        AppDriver.idle();
        assertTrue(main.getPageFragment() instanceof AddTimeOffFragment);
        assertEquals("Appointment", ((TextView) main.getPageFragment().getView().findViewById(R.id.leaveReason)).getText().toString());

        // Back steps one page at a time: from the request to the pending page, where the row is
        // still present, then to the requests list.
        main.onBackPressed();
        AppDriver.idle();
        assertTrue(main.getPageFragment() instanceof TimeOffRequestDetailFragment);
        assertTrue(row(main.getPageFragment(), itsRow) != null);
        main.onBackPressed();
        AppDriver.idle();
        assertTrue(main.getPageFragment() instanceof RequestDetailFragment);
    }
}
