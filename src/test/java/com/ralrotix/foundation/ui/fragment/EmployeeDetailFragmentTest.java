/*
 * Tests that the employee detail page shows a given EOEmpMain read-only. The test builds the
 * employee, passes it through updateFragment under the "eoEmpMain" key and reads each field,
 * including how the phone, pay rate and minor flag are formatted.
 */
package com.ralrotix.foundation.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.foundation.entity.EOEmpMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.NumberFormat;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EmployeeDetailFragmentTest {
	StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** No screen opens it yet: a screen that lists employees hands it one as "eoEmpMain". */
	@Test
	public void showsAnEmployeeReadOnly() {
		Activity main = AppDriver.login(server);
		EOEmpMain emp = new EOEmpMain();
		emp.firstName = "Jordan";
		emp.lastName = "Lee";
		emp.emailID = "jordan.lee@example.com";
		emp.cellNumber = "2025550178";
		emp.payRate = 17.5;
		emp.jobCodeDescription = "Cashier";
		emp.isMinor = true;
		Bundle args = new Bundle();
		// The page reads the employee from this key, so the key must be exactly "eoEmpMain".
		args.putParcelable("eoEmpMain", emp);
		((FNMainActivity) main).updateFragment(new EmployeeDetailFragment(), args);
		AppDriver.idle();
		assertEquals("Jordan", text(main, R.id.firstName_edittext));
		assertEquals("Lee", text(main, R.id.lastName_edittext));
		assertEquals("jordan.lee@example.com", text(main, R.id.empEmailAddress));
		// The cell number is stored as ten digits and shown split by dashes.
		assertEquals("202-555-0178", text(main, R.id.empPhoneNo));
		// The expected pay comes from the default locale's currency format, so the test follows
		// whatever locale the test runner uses.
		assertEquals(NumberFormat.getCurrencyInstance().format(17.5), text(main, R.id.empPayRate));
		assertEquals("Cashier", text(main, R.id.employeeType));
		// isMinor true is shown as "Yes".
		assertEquals("Yes", text(main, R.id.isMinorSwitch));
		assertFalse(main.findViewById(R.id.firstName_edittext).isEnabled());
		assertFalse(main.findViewById(R.id.empPayRate).isEnabled());
	}
}
