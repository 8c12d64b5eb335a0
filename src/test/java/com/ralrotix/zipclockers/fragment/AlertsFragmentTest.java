/*
 * Robolectric tests for the alerts screen. Each test starts a new StandInServer, logs in and opens
 * the alerts menu through openAlerts, then checks what the screen shows. Rows are read by building
 * each list item from its adapter, not from the views on screen. listWith finds the right list by
 * searching the view tree for an employee's name, because each tab keeps its own alertList. row
 * and text then read single rows and labels from that list.
 */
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AlertsFragmentTest {
    /**
     * A new server is started before each test and stopped after it.
     */
    StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView, and
     * NullPointerException if no view has the id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows of the alert list that holds the given employee (each tab has its own list). */
    private static ListView listWith(View root, String name) {
        // Only a ListView with the alertList id is matched. Its rows come from getView(i, null,
        // list), so rows that are not laid out on screen are still checked.
        if (root instanceof ListView && root.getId() == R.id.alertList) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (name.equals(text(list.getAdapter().getView(i, null, list), R.id.empNameView))) return list;
            }
        }
        // Searches depth-first, so the first matching list in child order is returned. Returns
        // null if no list in the tree holds the name.
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                ListView found = listWith(((android.view.ViewGroup) root).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Fails the test with the missing employee's name instead of returning null.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.empNameView))) return row;
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * Waits for HTTP after navigating so that the lists are filled before the caller reads them.
     */
    private Activity openAlerts() {
        Activity main = AppDriver.login(server);
        ((FNMainActivity) main).navigateToMenu("MENU_ALERTS", false);
        AppDriver.awaitHttp();
        return main;
    }

    /**
     * The alerts list holds the employees with alerts, their worst ones as tags; the on-break tab
     * shows who is on a break; the filter page offers the dashboard's alert types.
     */
    @Test
    public void listsAlertsOnBreakFiltersAndToggle() {
        Activity main = openAlerts();
        View root = main.getWindow().getDecorView();
        ListView alerts = listWith(root, "Sam Ortiz");
        // Two rows: Sam and Jordan.
        assertEquals(2, alerts.getAdapter().getCount());
        View sam = row(alerts, "Sam Ortiz");
        assertEquals("Meal Break", text(sam, R.id.alertView1));
        assertEquals("OT", text(sam, R.id.alertView2));
        // "+1" stands for one alert beyond the two shown tags. statusFollowsEachThreshold shows
        // that Sam has three alerts: Meal Break, OT and EOS.
        assertEquals("+1", text(sam, R.id.alertView3));
        assertEquals("Meal Break", text(row(alerts, "Jordan Lee"), R.id.alertView1));
        // When searched from the root, these ids resolve to the first matching view in the tree.
        // The test expects that to be the missing-employees panel, not an alert row.
        assertEquals("3", text(root, R.id.onClockCount));
        assertEquals("Missing Employees", text(root, R.id.empNameView));
        // Casey is scheduled now and not in; during the user's own seeded shift the user comes first.
        assertTrue(java.util.Arrays.asList(text(root, R.id.alertView1), text(root, R.id.alertView2)).contains("Casey Kim"));

        tab(root, "On Break");
        ListView onBreak = listWith(root, "Priya Shah");
        assertEquals(1, onBreak.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(onBreak, "Priya Shah").findViewById(R.id.alertIcon).getVisibility());

        // The filter page is opened with idle rather than awaitHttp. describe flattens the page's
        // text, so one contains check covers all three category labels.
        main.findViewById(R.id.alertFilterIcon).performClick();
        AppDriver.idle();
        String page = AppDriver.describe(root);
        assertTrue(page, page.contains("Approaching") && page.contains("OT/DT") && page.contains("EOS"));

        // Back on the alerts, the toggle's other half opens the schedule dashboard.
        main.onBackPressed();
        // Going back reloads the alerts. The clock toggle then reads "Schedule", and clicking it
        // loads an FNFragmentLoader page.
        AppDriver.awaitHttp();
        assertEquals("Schedule", text(root, R.id.clock));
        main.findViewById(R.id.clock).performClick();
        AppDriver.awaitHttp();
        assertTrue(((FNMainActivity) main).getPageFragment() instanceof com.android.foundation.ui.fragment.FNFragmentLoader);
        assertTrue(AppDriver.describe(root).contains("My Schedule"));
    }

    /**
     * Clicks every touchable TextView whose text equals the title, not just the first one, then
     * waits for the requests the click starts.
     */
    private static void tab(View root, String title) {
        for (View tab : root.getTouchables()) {
            if (tab instanceof TextView && title.contentEquals(((TextView) tab).getText())) tab.performClick();
        }
        AppDriver.awaitHttp();
    }

    /** Taps the filter row of that label in that category. */
    private static void tap(ListView filters, String category, String label) {
        // Header rows (items that are not FNUIEntity) set current. Option rows match only under
        // the most recent header, so "All" under Approaching and "All" under Violated are told
        // apart.
        String current = null;
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            View row = filters.getAdapter().getView(i, null, filters);
            String title = text(row, R.id.filterTitle);
            if (!(filters.getAdapter().getItem(i) instanceof com.android.foundation.ui.model.FNUIEntity)) current = title;
            else if (category.equals(current) && label.equals(title)) {
                row.performClick();
                return;
            }
        }
        // Reached only if no option row under that category carries the label.
        throw new AssertionError(category + " has no " + label);
    }

    /** Filtered to approaching overtime, the list keeps Sam (overtime near) and drops Jordan (a break coming due). */
    @Test
    public void filtersByAlertType() {
        Activity main = openAlerts();
        main.findViewById(R.id.alertFilterIcon).performClick();
        AppDriver.idle();
        // The list is looked up inside the page fragment's view, so list_view resolves to the
        // filter page's list.
        ListView filters = ((FNMainActivity) main).getPageFragment().getView().findViewById(R.id.list_view);
        tap(filters, "Approaching", "All");
        tap(filters, "Approaching", "OT/DT");
        tap(filters, "Violated", "All");
        // Going back applies the filters and reloads the alerts, so the count is read afterwards.
        main.onBackPressed();
        AppDriver.awaitHttp();
        ListView alerts = listWith(main.getWindow().getDecorView(), "Sam Ortiz");
        assertEquals(1, alerts.getAdapter().getCount());
    }

    /**
     * Sam is past the break (violated: red, sad face), 20 minutes from daily overtime (inside
     * its 30-minute danger window: red, counting down) and from the shift's end (inside the
     * 60-minute approaching window only: orange).
     */
    @Test
    public void statusFollowsEachThreshold() {
        Activity main = openAlerts();
        // Clicking Sam's row opens his alert detail, whose list reuses the alertList id.
        row(listWith(main.getWindow().getDecorView(), "Sam Ortiz"), "Sam Ortiz").performClick();
        AppDriver.awaitHttp();
        ListView list = main.findViewById(R.id.alertList);
        java.util.Map<String, View> rows = new java.util.HashMap<>();
        // Reads the first three rows and keys them by violationType, so the checks do not depend
        // on row order. This needs at least three rows.
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.put(text(row, R.id.violationType), row);
        }
        // Colours come from resources, so the checks follow the app's own colour values.
        int red = main.getColor(R.color.red_color), orange = main.getColor(R.color.orange);
        assertEquals(red, ((TextView) rows.get("Meal Break").findViewById(R.id.alertView1)).getCurrentTextColor());
        assertEquals(main.getString(R.string.icon_sad_face), text(rows.get("Meal Break"), R.id.alertStatusFrame));
        assertEquals(red, ((TextView) rows.get("OT").findViewById(R.id.alertView1)).getCurrentTextColor());
        assertEquals(main.getString(R.string.icon_circle), text(rows.get("OT"), R.id.alertStatusFrame));
        // alertStatus holds the countdown in minutes. A value of 30 or less places OT inside its
        // danger window.
        assertTrue(Integer.parseInt(text(rows.get("OT"), R.id.alertStatus)) <= 30);
        assertEquals(orange, ((TextView) rows.get("EOS").findViewById(R.id.alertView1)).getCurrentTextColor());
    }
}
