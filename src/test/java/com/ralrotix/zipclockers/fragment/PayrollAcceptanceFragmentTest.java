package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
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

import java.time.LocalDate;
import java.time.ZoneId;

import standin.ClockActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PayrollAcceptanceFragmentTest {
    StandInServer server;
    ClockActions clock;

    @Before
    public void setUp() {
        server = StandInServer.start(0);
        clock = ClockActions.of(server.state());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A closed Cashier punch on the first day (Sunday) of this week: 09:00-17:30 with a 30-minute meal break. */
    private void seedPunch() {
        long empPk = server.state().employees.keySet().iterator().next();
        ClockActions.Punch p = new ClockActions.Punch();
        p.pk = server.state().nextPk();
        p.empPk = empPk;
        p.sitePk = server.state().employees.get(empPk).homeSitePk;
        p.jobCodePk = clock.positions.get(empPk).get(0).pk;
        LocalDate today = LocalDate.now(ZoneId.of("America/New_York"));
        p.busiDate = today.minusDays(today.getDayOfWeek().getValue() % 7);      // this week's Sunday
        p.start = 9 * 60;
        p.end = 17 * 60 + 30;
        ClockActions.Break meal = new ClockActions.Break();
        meal.start = 12 * 60;
        meal.end = 12 * 60 + 30;
        p.breaks.add(meal);
        clock.punches.add(p);
    }

    /** Logs in with the seeded punch and opens the payroll page. */
    private Activity openPayroll() {
        seedPunch();
        Activity main = AppDriver.login(server);
        AppDriver.awaitHttp();
        ((FNMainActivity) main).navigateToMenu("MENU_PAYROLL", false);
        AppDriver.awaitHttp();
        return main;
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWeeksPayAndAcceptsIt() {
        Activity main = openPayroll();
        assertEquals("8:00", text(main, R.id.reg_hours));
        assertEquals("$120.00", text(main, R.id.total_pay));
        assertEquals(View.VISIBLE, main.findViewById(R.id.footerLayout).getVisibility());

        main.findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        Dialog message = ShadowDialog.getLatestDialog();
        message.findViewById(R.id.submitButton).performClick();
        AppDriver.awaitHttp();
        assertEquals("ACCEPTED", clock.payrollStatus.values().iterator().next());
        assertEquals("Accepted", text(main, R.id.payroll_status));
        assertEquals(View.GONE, main.findViewById(R.id.footerLayout).getVisibility());

        main.findViewById(R.id.payroll_detail).performClick();
        AppDriver.awaitHttp();
        assertEquals("Cashier", text(main, R.id.job_desc));
        assertTrue(text(main, R.id.total_pay).contains("120.00"));
    }

    @Test
    public void rejectShowsRejected() {
        Activity main = openPayroll();
        ((FNMainActivity) main).getPageFragment().getView().findViewById(R.id.cancelButton).performClick();   // Reject
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();   // Yes
        AppDriver.awaitHttp();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();   // the server's message
        AppDriver.awaitHttp();
        assertEquals("REJECTED", clock.payrollStatus.values().iterator().next());
        assertEquals("Rejected", text(main, R.id.payroll_status));
        assertEquals(View.GONE, main.findViewById(R.id.footerLayout).getVisibility());
    }
}
