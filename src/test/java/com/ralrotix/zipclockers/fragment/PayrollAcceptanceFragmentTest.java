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
        PunchDetailFragmentTest.ownPunchesOnly(server);
    }

    @After
    public void tearDown() {
        org.joda.time.DateTimeUtils.setCurrentMillisSystem();
        server.stop();
    }

    /** A closed Cashier punch on the first day (Sunday) of this week: 09:00-17:30 with a 30-minute meal break. */
    private void seedPunch() {
        ClockActions.Break meal = new ClockActions.Break();
        meal.start = 12 * 60;
        meal.end = 12 * 60 + 30;
        punch(0, 0, 9 * 60, 17 * 60 + 30).breaks.add(meal);
    }

    /** A closed punch of the seeded user on this week's day (0: Sunday) in its job (0: Cashier, 1: Server), minutes from midnight. */
    private ClockActions.Punch punch(int day, int job, int start, int end) {
        long empPk = server.state().employees.keySet().iterator().next();
        ClockActions.Punch p = new ClockActions.Punch();
        p.pk = server.state().nextPk();
        p.empPk = empPk;
        p.sitePk = server.state().employees.get(empPk).homeSitePk;
        p.jobCodePk = clock.positions.get(empPk).get(job).pk;
        LocalDate today = LocalDate.now(ZoneId.of("America/New_York"));
        p.busiDate = today.minusDays(today.getDayOfWeek().getValue() % 7).plusDays(day);
        p.start = start;
        p.end = end;
        clock.punches.add(p);
        return p;
    }

    /**
     * Logs in with the seeded punch, the app's and the stand-in's clocks at the time on the day that many days after the
     * punch's (Sunday), and opens the payroll page, which opens the business day's week.
     */
    private Activity openPayroll(int daysLater, int hour, int minute) {
        seedPunch();
        ClockActions.Punch punch = clock.punches.get(0);
        PunchDetailFragmentTest.at(server, punch, punch.busiDate.plusDays(daysLater).atTime(hour, minute));
        Activity main = AppDriver.login(server);
        AppDriver.awaitHttp();
        ((FNMainActivity) main).navigateToMenu("MENU_PAYROLL", false);
        AppDriver.awaitHttp();
        return main;
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** On the next Sunday at 03:55, before the store opens, the week is still the punch's, and the next one is refused. */
    @Test
    public void showsTheWeeksPayAndAcceptsIt() {
        Activity main = openPayroll(7, 3, 55);
        assertEquals("8:00", text(main, R.id.reg_hours));
        assertEquals("$120.00", text(main, R.id.total_pay));
        main.findViewById(R.id.nextDateIcon).performClick();
        AppDriver.awaitHttp();
        assertEquals("You can't go past the current period.", PunchDetailFragmentTest.lastError());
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

    /** Past 40 hours on a day of two jobs, the overtime is the later punch's: Thursday's Cashier hour, stored first. */
    @Test
    public void overtimeOfTheLaterPunchAndRejectShowsRejected() {
        for (int day = 1; day <= 3; day++) punch(day, 1, 9 * 60, 19 * 60);
        punch(4, 0, 10 * 60, 11 * 60);
        punch(4, 1, 8 * 60, 9 * 60 + 30);
        Activity main = openPayroll(0, 15, 0);
        // Cashier 8:30 at $15 and a half hour at $22.50, Server 31:30 at $9.50.
        assertEquals("$438.00", text(main, R.id.total_pay));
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
