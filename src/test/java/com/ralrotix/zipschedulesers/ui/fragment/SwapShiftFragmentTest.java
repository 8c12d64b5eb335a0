/*
 * Covers the swap and offer actions a shift's holder reaches from its ShiftDetailsFragment. Swap
 * (submitButton) opens SwapShiftFragment's coworker list; picking a coworker opens
 * SwapShiftScheduleFragment with their shifts to tick, and submitting creates or edits a swap
 * request. Offer (cancelButton) opens ShiftOfferFragment. It borrows row, empRow and ok from
 * ScheduleFragmentTest, so rows come from adapter getView and every dialog is answered through the
 * latest one; results are read from ScheduleActions' swaps and shifts, and later steps log in as
 * the coworker to act on the request from his side.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import static com.ralrotix.zipschedulesers.ui.fragment.ScheduleFragmentTest.empRow;
import static com.ralrotix.zipschedulesers.ui.fragment.ScheduleFragmentTest.ok;
import static com.ralrotix.zipschedulesers.ui.fragment.ScheduleFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.zipschedulesers.entity.EOEmpShift;
import com.ralrotix.zipschedulesers.entity.EOEmpShiftOffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Predicate;

import standin.ScheduleActions;
import standin.StandInServer;

/** Swapping my shift with a coworker's, from my row of the week schedule. */
@RunWith(RobolectricTestRunner.class)
public class SwapShiftFragmentTest {
    StandInServer server;
    ScheduleActions schedule;

    /**
     * No login here: openSwap and offerMyShift each log in and navigate themselves.
     */
    @Before
    public void setUp() {
        server = StandInServer.start(0);
        schedule = ScheduleActions.of(server.state());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in and taps Swap on my shift of next week; returns the main screen on the coworker list. */
    private FNMainActivity openSwap() {
        FNMainActivity main = (FNMainActivity) AppDriver.login(server);
        main.navigateToMenu("MENU_ZS_SCHEDULE", false);
        AppDriver.awaitHttp();
        main.findViewById(R.id.nextDateIcon).performClick();
        AppDriver.awaitHttp();
        // Alex's Monday row is the logged-in user's own shift, so its details page offers Swap.
        row(main.getPageFragment(), empRow("Alex Morgan", 1)).findViewById(R.id.empRow).performClick();
        AppDriver.idle();
        assertTrue(main.getPageFragment() instanceof ShiftDetailsFragment);
        // The label is checked before the press, so the test fails early if the page shows another
        // action there.
        assertEquals("Swap", ((TextView) main.getPageFragment().getView().findViewById(R.id.submitButton)).getText().toString());

        main.getPageFragment().getView().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertTrue(main.getPageFragment() instanceof SwapShiftFragment);
        return main;
    }

    @Test
    public void swapMyShiftThenCancel() {
        FNMainActivity main = openSwap();
        EOEmpShift theirs = askJordan(main);
        ScheduleActions.Swap swap = mySwap();
        // The request asks for exactly the one shift ticked.
        assertEquals(List.of(theirs.primaryKey), swap.requestedShiftPks);

        // Back on the coworker list: Jordan again shows the request, which cancel withdraws.
        assertTrue(main.getPageFragment() instanceof SwapShiftFragment);
        row(main.getPageFragment(), o -> "Jordan Lee".equals(((EOEmpShiftOffer) o).getTitle())).performClick();
        AppDriver.awaitHttp();
        row(main.getPageFragment(), o -> o instanceof EOEmpShift && ((EOEmpShift) o).primaryKey == theirs.primaryKey);
        assertEquals(View.VISIBLE, main.getPageFragment().getView().findViewById(R.id.cancelButton).getVisibility());
        // Withdrawing removes the swap from the map rather than changing its status.
        main.getPageFragment().getView().findViewById(R.id.cancelButton).performClick();
        AppDriver.awaitHttp();
        ok();
        assertNull(schedule.swaps.get(swap.pk));

        // Asked again, Jordan, logged in at Harbor Foods East, finds it on his Shift Requests and agrees.
        askJordan(main);
        ScheduleActions.Swap asked = mySwap();
        main = (FNMainActivity) AppDriver.pick(AppDriver.loginAsJordan(server, AppDriver.logout(main)), "Harbor Foods East");
        main.navigateToMenu("MENU_ZS_REQUESTS", false);
        AppDriver.awaitHttp();
        // Jordan's request row is matched by the swap's pk, and its submitButton accepts it.
        row(main.getPageFragment(), o -> o instanceof EOEmpShiftOffer && ((EOEmpShiftOffer) o).primaryKey == asked.pk).performClick();
        AppDriver.idle();
        main.getPageFragment().getView().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ok();
        // Read from the entry fetched before the user switch.
        assertEquals("Accepted", asked.status);
    }

    /**
     * Editing my request to Jordan, made for his last shift (far down his list, out of view when
     * the list opens again), by adding his first: the request keeps the last one.
     */
    @Test
    public void editingASwapKeepsItsShiftOutOfView() {
        FNMainActivity main = openSwap();
        row(main.getPageFragment(), o -> "Jordan Lee".equals(((EOEmpShiftOffer) o).getTitle())).performClick();
        AppDriver.awaitHttp();
        int count = main.getPageFragment().getListView().getAdapter().getCount();
        // The adapter's final item, the shift farthest down Jordan's list.
        EOEmpShift last = (EOEmpShift) main.getPageFragment().getListView().getAdapter().getItem(count - 1);
        ((CheckBox) row(main.getPageFragment(), o -> o == last).findViewById(R.id.swap_shift_checkbox)).setChecked(true);
        main.getPageFragment().getView().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ok();
        assertEquals(List.of(last.primaryKey), mySwap().requestedShiftPks);

        row(main.getPageFragment(), o -> "Jordan Lee".equals(((EOEmpShiftOffer) o).getTitle())).performClick();
        AppDriver.awaitHttp();
        // Proves the last row is not laid out when the list reopens, though row() can still build
        // its view.
        assertTrue(main.getPageFragment().getListView().getLastVisiblePosition() < count - 1); // the last row is not drawn
        // Index 1 is the item askJordan also ticks.
        EOEmpShift first = (EOEmpShift) main.getPageFragment().getListView().getAdapter().getItem(1);
        ((CheckBox) row(main.getPageFragment(), o -> o == first).findViewById(R.id.swap_shift_checkbox)).setChecked(true);
        main.getPageFragment().getView().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ok();
        // Compared as sets, since only membership is checked: the out-of-view last shift must
        // survive the edit next to the newly ticked one.
        assertEquals(java.util.Set.of(last.primaryKey, first.primaryKey), new java.util.HashSet<>(mySwap().requestedShiftPks));
    }

    /** On the coworker list: asks Jordan to swap for his second shift shown; returns that shift. */
    private EOEmpShift askJordan(FNMainActivity main) {
        row(main.getPageFragment(), o -> "Jordan Lee".equals(((EOEmpShiftOffer) o).getTitle())).performClick();
        AppDriver.awaitHttp();
        assertTrue(main.getPageFragment() instanceof SwapShiftScheduleFragment);
        // The item at adapter index 1 is ticked through a view built by row(), not one the list
        // has drawn.
        EOEmpShift theirs = (EOEmpShift) main.getPageFragment().getListView().getAdapter().getItem(1);
        View item = row(main.getPageFragment(), o -> o == theirs);
        ((CheckBox) item.findViewById(R.id.swap_shift_checkbox)).setChecked(true);
        main.getPageFragment().getView().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ok();
        return theirs;
    }

    /** My pending swap request to a coworker. */
    private ScheduleActions.Swap mySwap() {
        return schedule.swaps.values().stream().filter(w -> w.toEmpPk != schedule.userEmpPk && w.status.equals("Pending")
                && schedule.shifts.get(w.shiftPk).empPk == schedule.userEmpPk).findFirst().get();
    }

    /**
     * From the same mode my shift is offered to Sam (free that day) once he holds its position,
     * Supervisor; it stays mine meanwhile.
     */
    @Test
    public void offerMyShift() {
        FNMainActivity main = (FNMainActivity) AppDriver.login(server);
        main.navigateToMenu("MENU_ZS_SCHEDULE", false);
        AppDriver.awaitHttp();
        main.findViewById(R.id.nextDateIcon).performClick();
        AppDriver.awaitHttp();
        row(main.getPageFragment(), empRow("Alex Morgan", 1)).findViewById(R.id.empRow).performClick();
        AppDriver.idle();
        // Kept to look the shift up in the server's map later by its primaryKey.
        EOEmpShift mine = ((ShiftDetailsFragment) main.getPageFragment()).eoEmpShift;
        main.getPageFragment().getView().findViewById(R.id.cancelButton).performClick();
        AppDriver.awaitHttp();
        assertTrue(main.getPageFragment() instanceof ShiftOfferFragment);
        Predicate<Object> sam = o -> "Sam Carter".equals(((EOEmpShiftOffer) o).getTitle());
        // Sam is not a candidate before he holds the Supervisor position.
        assertNull(row(main.getPageFragment(), sam));
        long samPk = schedule.emps.values().stream().filter(e -> e.title.equals("Sam Carter")).findFirst().get().pk;
        schedule.emps.get(samPk).skills.put("Supervisor", 1);
        // Going back and pressing the offer button again refetches the candidates after the skill
        // change.
        main.onBackPressed();
        AppDriver.idle();
        main.getPageFragment().getView().findViewById(R.id.cancelButton).performClick();
        AppDriver.awaitHttp();
        View samRow = row(main.getPageFragment(), sam);
        ((CheckBox) samRow.findViewById(R.id.offerCheck)).performClick();
        main.getPageFragment().getView().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        ok();

        ScheduleActions.Shift shift = schedule.shifts.get(mine.primaryKey);
        // Sam's offer is 0, not yet accepted, and the shift still belongs to the user.
        assertEquals(Integer.valueOf(0), shift.offers.get(samPk));
        assertEquals(Long.valueOf(schedule.userEmpPk), shift.empPk);
        assertTrue(main.getPageFragment() instanceof ScheduleFragment);

        // Sam (who has no login) accepts: the row that needs my approval names me, the shift's holder.
        shift.offers.put(samPk, 1);
        main.navigateToMenu("MENU_ZS_REQUESTS", false);
        AppDriver.awaitHttp();
        // The request row is matched by the shift's primaryKey and must name its holder.
        String request = AppDriver.describe(row(main.getPageFragment(), o -> o instanceof EOEmpShiftOffer && ((EOEmpShiftOffer) o).primaryKey == mine.primaryKey));
        assertTrue(request, request.contains("Alex Morgan"));
    }
}
