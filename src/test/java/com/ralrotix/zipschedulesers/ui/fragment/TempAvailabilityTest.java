/*
 * Exercises temporary availability: the user's list (TempAvailability), its add and edit page
 * (AddTempAvailability), the week-day page (AllDayAvailabilityFragment) and a manager's approval.
 * Approval opens from a Shift Requests row, either as a tabbed FNFragmentLoader or, with the
 * customer setting showTimeOffTempAvalAprvModel off, as the request page alone. Requests live in
 * the tempAvails map of the server's TimeOffActions handlers; tests seed entries there through
 * pending() and read status, dates and indexes back after each action. Validation errors are read
 * through lastError, and message dialogs are closed by their submitButton before the main looper
 * is advanced 300 ms and HTTP is awaited.
 */
package com.ralrotix.zipschedulesers.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.base.FNFragment;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.widget.PopupWindow;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.TimeOffActions;

@RunWith(RobolectricTestRunner.class)
public class TempAvailabilityTest {
    StandInServer server;
    TimeOffActions actions;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
        // The TimeOffActions handlers whose tempAvails map the tests seed and inspect.
        actions = server.handlers(TimeOffActions.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static FNFragment page(Activity main) {
        return ((FNActivity) main).getPageFragment();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T on(Activity main, int id) {
        return (T) page(main).getView().findViewById(id);
    }

    private static String lastError() {
        // Errors may show as a popup or a toast: the latest popup wins when there is one, and its
        // content view must be a TextView.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null ? ((TextView) popup.getContentView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listAddsTemporaryAvailabilityThenBlocksAnotherWhilePending() {
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_TEMP_AVAIL", false);
        AppDriver.awaitHttp();
        assertTrue(page(main) instanceof TempAvailability);
        String shown = AppDriver.describe(on(main, R.id.list_view));
        assertTrue(shown, shown.contains("Approved"));
        int before = actions.tempAvails.size();

        on(main, R.id.submitButton).performClick(); // Add
        AppDriver.idle();
        assertTrue(page(main) instanceof AddTempAvailability);
        // Saving the page's defaults makes an all-day request starting tomorrow.
        on(main, R.id.submitButton).performClick(); // Save: all day, tomorrow
        AppDriver.awaitHttp();
        assertEquals("Temporary availability requested.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        // Advances the main looper's clock by 300 ms so work posted with a delay after the dialog
        // closes runs before the next step.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AppDriver.awaitHttp();

        assertEquals(before + 1, actions.tempAvails.size());
        TimeOffActions.TempAvail made = null;
        // Keeps the last entry in the map's iteration order, taken as the one just made.
        for (TimeOffActions.TempAvail t : actions.tempAvails.values()) made = t;
        assertEquals(LocalDate.now().plusDays(1), made.start);
        assertEquals("Created", made.status);
        // An all-day request spans 96 index steps from startIndex to endIndex.
        assertEquals(made.startIndex + 96, made.endIndex);

        assertTrue(page(main) instanceof TempAvailability);
        on(main, R.id.submitButton).performClick();
        AppDriver.idle();
        // A second Add while a request is still Created is refused, and the list stays shown.
        assertEquals("A temporary availability is already pending.", lastError());
        assertTrue(page(main) instanceof TempAvailability);
    }

    @Test
    public void withTheApprovalPagesTheManagerSeesRequestsOfTheSameDatesAndApproves() {
        // Both requests share an employee and dates; 9003 below gets the same dates but an
        // employee from another home site.
        TimeOffActions.TempAvail pending = pending(9001), other = pending(9002);
        // Of the same dates but at another store: not the manager's team.
        long home = server.state().employees.get(pending.employeePk).homeSitePk;
        // findFirst().get() throws if every employee shares that home site.
        pending(9003).employeePk = server.state().employees.values().stream().filter(e -> e.homeSitePk != home).findFirst().get().pk;
        Activity main = openPending();
        FNFragment loader = page(main);
        assertTrue(loader instanceof com.android.foundation.ui.fragment.FNFragmentLoader);
        android.view.ViewGroup tabs = loader.getView().findViewById(R.id.fn_tab_row);
        tabs.getChildAt(1).performClick(); // Same Dates
        AppDriver.awaitHttp();
        // The shown tab lives in fn_page_container among the loader's child fragments.
        FNFragment sameDates = (FNFragment) loader.getChildFragmentManager().findFragmentById(R.id.fn_page_container);
        assertTrue(sameDates instanceof ApproveAvailabilityList);
        // Two entries expected, with 9003's employee at another site.
        assertEquals(2, ((ApproveAvailabilityList) sameDates).tempAvalListArray.size());

        tabs.getChildAt(0).performClick();
        AppDriver.idle();
        FNFragment request = (FNFragment) loader.getChildFragmentManager().findFragmentById(R.id.fn_page_container);
        // Tab 0 is the request itself; Disapprove asks for confirmation first.
        request.getView().findViewById(R.id.cancelButton).performClick(); // Disapprove
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick(); // Yes
        AppDriver.awaitHttp();
        assertEquals("Rejected", pending.status);
        // Rejecting 9001 leaves 9002 of the same dates untouched.
        assertEquals("Created", other.status);
    }

    private TimeOffActions.TempAvail pending(long pk) {
        TimeOffActions.TempAvail pending = new TimeOffActions.TempAvail();
        // Of the manager's team: a coworker's, whose seeded one awaits approval.
        TimeOffActions.TempAvail seed = actions.tempAvails.values().stream().filter(t -> t.status.equals("Created")).findFirst().get();
        pending.pk = pk;
        pending.employeePk = seed.employeePk;
        // Fixed relative to today, so every request this method makes has the same dates.
        pending.start = LocalDate.now().plusDays(3);
        pending.end = LocalDate.now().plusDays(5);
        pending.startIndex = 36;
        pending.endIndex = 68;
        // Seven characters, one per week day, all set.
        pending.weekDayAvail = "1111111";
        actions.tempAvails.put(pending.pk, pending);
        return pending;
    }

    /** Shift Requests' row for request 9001, needing the manager's action, opened. */
    private Activity openPending() {
        FNMainActivity main = (FNMainActivity) AppDriver.login(server);
        main.navigateToMenu("MENU_ZS_REQUESTS", false);
        AppDriver.awaitHttp();
        ScheduleFragmentTest.row(main.getPageFragment(), o -> o instanceof com.ralrotix.zipschedulesers.entity.EOEmpTempAvail
                && ((com.ralrotix.zipschedulesers.entity.EOEmpTempAvail) o).primaryKey == 9001).performClick();
        AppDriver.awaitHttp();
        return main;
    }

    /** Without the two approval pages, the request opens alone. */
    @Test
    public void managerApprovesAPendingTemporaryAvailabilityFromItsRequest() {
        // Turns the approval pages off for every customer, so the row opens AddTempAvailability
        // alone.
        server.state().customers.values().forEach(c -> c.settings.put("showTimeOffTempAvalAprvModel", false));
        TimeOffActions.TempAvail pending = pending(9001);
        Activity main = openPending();
        assertTrue(page(main) instanceof AddTempAvailability);
        assertEquals("Approve", ((TextView) on(main, R.id.submitButton)).getText().toString());
        assertEquals("Disapprove", ((TextView) on(main, R.id.cancelButton)).getText().toString());
        on(main, R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals("Temporary availability approved.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message)).getText().toString());
        assertEquals("Approved", pending.status);
    }

    @Test
    public void weekDaysAreSentInTheSiteWeekOrderRotatedByItsStartDay() {
        // Every site's week starts one day later than the default, on Monday.
        server.state().sites.values().forEach(site -> site.weekStartOffset = 1); // weeks start on Monday
        server.state().customers.values().forEach(c -> c.settings.put("showDaysInTempAval", true));
        // Emptied so the only entry after saving is this test's, read back with iterator().next().
        actions.tempAvails.clear();
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_TEMP_AVAIL", false);
        AppDriver.awaitHttp();
        on(main, R.id.submitButton).performClick();
        AppDriver.idle();
        // Day labels follow the site's week: the first is M, the seventh S.
        assertEquals("M", ((TextView) on(main, R.id.textview_1)).getText().toString());
        assertEquals("S", ((TextView) on(main, R.id.textview_7)).getText().toString());
        on(main, R.id.submitButton).performClick();
        assertEquals("Select at least one day.", lastError());

        // Monday's label opens the week-day page with Monday ticked; Sunday is added there.
        on(main, R.id.textview_1).performClick();
        AppDriver.idle();
        assertTrue(page(main) instanceof AllDayAvailabilityFragment);
        assertTrue(((android.widget.CheckBox) on(main, R.id.checkbox_1)).isChecked());
        ((android.widget.CheckBox) on(main, R.id.checkbox_7)).setChecked(true);
        on(main, R.id.time_picker).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's first Button in a depth-first walk of its decor view is taken as OK.
        firstButton(picker.getWindow().getDecorView()).performClick(); // OK
        on(main, R.id.submitButton).performClick();
        AppDriver.idle();
        assertTrue(page(main) instanceof AddTempAvailability);
        assertTrue(((android.widget.CheckBox) on(main, R.id.checkbox_7)).isChecked());
        on(main, R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        // Ticked in the Monday-first order shown, days 1 and 7 would read 1000001; sent in
        // Sunday-first order, Sunday and Monday take the first two places, giving 1100000.
        assertEquals("1100000", actions.tempAvails.values().iterator().next().weekDayAvail);
    }

    @Test
    public void updateMyTemporaryAvailabilityThenCancelItFromItsRequest() {
        TimeOffActions.TempAvail summer = actions.tempAvails.values().iterator().next();
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_TEMP_AVAIL", false);
        AppDriver.awaitHttp();
        android.widget.ListView list = on(main, R.id.list_view);
        // The first laid-out row opens that entry for editing.
        list.getChildAt(0).performClick();
        AppDriver.idle();
        assertTrue(page(main) instanceof AddTempAvailability);
        on(main, R.id.allDayToggle).performClick(); // all day instead of the stored hours
        on(main, R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals("Temporary availability updated.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message)).getText().toString());
        // Switched to all day: end is start plus 96, and the status stays Created.
        assertEquals(summer.startIndex + 96, summer.endIndex);
        assertEquals("Created", summer.status);

        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AppDriver.awaitHttp();
        TempAvailability page = (TempAvailability) page(main);
        // Calls the first list item's click action directly with these arguments to open its
        // request page, where cancelButton cancels it.
        page.bneTempAvailablity.tempAvalArray.get(0).onClickAction(page, "AwaitAvail", "Awaiting Action");
        AppDriver.idle();
        on(main, R.id.cancelButton).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick(); // Yes
        AppDriver.awaitHttp();
        assertEquals("Cancelled", summer.status);
    }

    /**
     * Depth-first search that returns the first Button under view, or null when there is none.
     */
    private static View firstButton(View view) {
        if (view instanceof android.widget.Button) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = firstButton(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
