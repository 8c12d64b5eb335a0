/*
 * Tests the alert detail page for Jordan Lee's alert: offering, cancelling an offer, assigning and
 * deleting the shift shown in its last row. Each test logs in, opens the alerts and Jordan's
 * alert, and acts on the shift through its options menu or delete icon. It then checks the
 * confirmation text and the server's shift and offer records. After the message closes,
 * backOnReloadedAlerts checks that the alerts list was reloaded with the shown tab's action. It
 * then reopens Jordan's alert and asserts that the shift is gone from it.
 */
package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.android.foundation.ui.activities.FNMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;


import standin.AlertActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlertDetailFragmentTest {
    StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in, opens the alerts and Jordan's alert; returns the main screen. */
    private Activity openJordan() {
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_ALERTS", false);
        AppDriver.awaitHttp();
        return openJordan(main);
    }

    /** Opens Jordan's alert from the alerts list on screen. */
    private static Activity openJordan(Activity main) {
        // Rows are built from the adapter with getView instead of read from the screen, so items
        // out of view are included; every row naming Jordan Lee is clicked.
        ListView list = main.findViewById(R.id.alertList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.empNameView)).getText().toString().equals("Jordan Lee")) row.performClick();
        }
        AppDriver.awaitHttp();
        return main;
    }

    /** The last row of the detail: Jordan's shift of today, with its options and delete icon. */
    private View shiftRow(Activity main) {
        ListView list = main.findViewById(R.id.alertList);
        // Takes adapter item getCount() - 1; the Downtown Market check fails the test if that item
        // is not Jordan's shift.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertTrue(((TextView) row.findViewById(R.id.shiftDetail)).getText().toString().endsWith("Downtown Market"));
        return row;
    }

    private long shiftPk(View row) {
        // The delete icon's tag carries the shift's primary key and must be a Long.
        return (Long) row.findViewById(R.id.deleteShift).getTag();
    }

    /**
     * After the message closes, the alerts list is back, loaded again with the shown tab's own
     * action: Jordan's alert no longer holds the shift.
     */
    private void backOnReloadedAlerts(Activity main, long pk, String listAction) {
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        // Once the message is dismissed, the page is the fragment loader again, before the list is
        // reopened.
        assertTrue(((FNMainActivity) main).getPageFragment() instanceof com.android.foundation.ui.fragment.FNFragmentLoader);
        java.util.List<String> log = server.state().actionLog;
        // reduce keeps the last logged action ending in Alerts, so only the most recent list load
        // is compared; get throws if none was logged.
        assertEquals(listAction, log.stream().filter(a -> a.endsWith("Alerts")).reduce((a, b) -> b).get());
        ListView list = openJordan(main).findViewById(R.id.alertList);
        assertTrue(((FNMainActivity) main).getPageFragment() instanceof AlertDetailFragment);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View shift = list.getAdapter().getView(i, null, list).findViewById(R.id.deleteShift);
            // Rows without a delete icon pass; any row whose icon is tagged with the shift's key
            // fails.
            assertTrue(shift == null || !Long.valueOf(pk).equals(shift.getTag()));
        }
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message)).getText().toString();
    }

    /** The options menu's item (0 offer, 1 assign) loads the coworkers who are free then. */
    private void shiftMenu(Activity main, View row, int item) {
        row.findViewById(R.id.shiftOptionsLayout).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The chosen item is passed straight to the menu's click listener instead of being tapped
        // in a shown popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        AppDriver.awaitHttp();
    }

    /** The row of the list on screen whose given text view reads name. */
    private static View rowOf(Activity main, int textId, String name) {
        ListView list = main.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(textId);
            // Rows that lack the text view are skipped instead of failing the lookup.
            if (text != null && name.equals(text.getText().toString())) return row;
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Jordan's alert, opened from the All Employees tab, shows the break coming due; offering the
     * shift takes it off Jordan and offers it to Riley, and that tab's list comes back without it.
     */
    @Test
    public void offersTheShift() {
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_ALERTS", false);
        AppDriver.awaitHttp();
        // Switching to the All Employees tab before opening the alert is why the reload below is
        // expected under allEmployeeAlerts.
        com.ralrotix.NotifViews.click(main, "All Employees");
        openJordan(main);
        ListView list = main.findViewById(R.id.alertList);
        // The first detail row is the violation: a meal break that is coming due.
        View violation = list.getAdapter().getView(0, null, list);
        assertEquals("Meal Break", ((TextView) violation.findViewById(R.id.violationType)).getText().toString());
        assertTrue(((TextView) violation.findViewById(R.id.alertView1)).getText().toString().startsWith("Break due in"));
        View row = shiftRow(main);
        long pk = shiftPk(row);
        shiftMenu(main, row, 0);
        // Ticks Riley on the offer page before sending.
        rowOf(main, R.id.empName, "Riley Chen").findViewById(R.id.innerRow).performClick();
        main.findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals("The shift was offered.", message());
        AlertActions alerts = server.handlers(AlertActions.class);
        // The offered shift becomes the one unassigned shift, and its offers hold a single entry
        // with value 0.
        assertEquals(1, alerts.unassigned.size());
        assertEquals(pk, alerts.unassigned.get(0).pk);
        assertEquals(Integer.valueOf(0), alerts.offers.get(pk).values().iterator().next());
        assertEquals(1, alerts.offers.get(pk).size());
        backOnReloadedAlerts(main, pk, "allEmployeeAlerts");
    }

    /** A shift already offered shows its offer, ticked on the offer page, where it can be cancelled. */
    @Test
    public void cancelsTheOffer() {
        AlertActions alerts = server.handlers(AlertActions.class);
        // Riley is found by employee ID E1006 among the server's employees; get throws if that ID
        // is absent.
        long riley = server.state().employees.values().stream().filter(e -> "E1006".equals(e.empID)).findFirst().get().pk;
        // Every shift gets an offer to Riley before login, so the alert shows the shift as already
        // offered.
        for (standin.ClockActions.Shift s : standin.ManagerActions.of(server.state()).shifts) {
            alerts.offers.put(s.pk, new java.util.LinkedHashMap<>(java.util.Map.of(riley, 0)));
        }
        Activity main = openJordan();
        long pk = shiftPk(shiftRow(main));
        assertEquals("Offered to 1, accepted by 0", ((TextView) shiftRow(main).findViewById(R.id.offerAcceptDetail)).getText().toString());
        shiftMenu(main, shiftRow(main), 0);
        // The offer page opens with Riley already ticked.
        assertTrue(((android.widget.CheckBox) rowOf(main, R.id.empName, "Riley Chen").findViewById(R.id.offerCheckBox)).isChecked());
        ((FNMainActivity) main).getPageFragment().getView().findViewById(R.id.cancelButton).performClick();
        AppDriver.awaitHttp();
        assertEquals("The offers were cancelled.", message());
        // Cancelling removes the shift's whole entry from the offers map.
        assertTrue(!alerts.offers.containsKey(pk));
    }

    /** Assigning gives the shift to the coworker picked. */
    @Test
    public void assignsTheShift() {
        Activity main = openJordan();
        View row = shiftRow(main);
        long pk = shiftPk(row);
        shiftMenu(main, row, 1);
        // The assign list shows names in titlename; tapping Riley picks Riley, and idle lets the
        // tap settle before submit.
        rowOf(main, R.id.titlename, "Riley Chen").performClick();
        AppDriver.idle();
        main.findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals("The shift was assigned to Riley Chen.", message());
        long riley = server.state().employees.values().stream().filter(e -> "E1006".equals(e.empID)).findFirst().get().pk;
        // The shift's employee key is now Riley's.
        assertEquals(riley, standin.ManagerActions.of(server.state()).shifts.stream().filter(s -> s.pk == pk).findFirst().get().empPk);
        // This test never switched tabs, so the reload is expected under clockInSosAlerts.
        backOnReloadedAlerts(main, pk, "clockInSosAlerts");
    }

    /** Deleting asks first, then the stand-in drops the shift. */
    @Test
    public void deletesTheShift() {
        Activity main = openJordan();
        View row = shiftRow(main);
        long pk = shiftPk(row);
        row.findViewById(R.id.deleteShift).performClick();
        // idle lets the confirmation dialog appear before its submit button is pressed.
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals("The shift was deleted.", message());
        assertTrue(standin.ManagerActions.of(server.state()).shifts.stream().noneMatch(s -> s.pk == pk));
        // Dismissing the message returns to the fragment loader.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertTrue(((FNMainActivity) main).getPageFragment() instanceof com.android.foundation.ui.fragment.FNFragmentLoader);
    }
}
