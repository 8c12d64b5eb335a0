/*
 * Tests the page for updating coworkers' phone numbers and emails under Robolectric, against a
 * StandInServer that is started before each test and stopped after it. Each test logs in and opens
 * a tab with openTab. It then finds one person's row in the RecyclerView with row, types into it
 * with type and sends it with submit. Finally it checks what the screen shows (the dialog message
 * or a field error) and the coworker record kept in the server's state. The helpers call
 * AppDriver.awaitHttp after each click, so the assertions see the reply already handled.
 */
package com.ralrotix.foundation.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.foundation.bean.BNEEmpContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.ProfileActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddMobileEmailFragmentHelperTest {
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
	 * Tab 0 is reached from the menu and any other tab by tapping it, so openTab(main, 1) taps the
	 * second child of fn_tab_row.
	 */
	private AddMobileEmailFragmentHelper openTab(Activity main, int tab) {
		return openTab(main, tab, tab == 0);
	}

	/** The tab's page, from the menu or by tapping its tab. */
	private AddMobileEmailFragmentHelper openTab(Activity main, int tab, boolean fromMenu) {
		if (fromMenu) {
			((FNMainActivity) main).navigateToMenu("MENU_CONTACT_UPDATE", false);
		} else {
			((ViewGroup) main.findViewById(R.id.fn_tab_row)).getChildAt(tab).performClick();
		}
		AppDriver.awaitHttp();
		// The tab's page is the child fragment in fn_page_container of the current page fragment,
		// read only after awaitHttp so its contact lists are filled; the cast fails if another
		// kind of fragment sits there.
		return (AddMobileEmailFragmentHelper) ((FNMainActivity) main).getPageFragment().getChildFragmentManager().findFragmentById(R.id.fn_page_container);
	}

	/** The bound row of the named person, scrolled to. */
	private static View row(AddMobileEmailFragmentHelper page, List<BNEEmpContact> contacts, String name) {
		return row(page, contacts, name, 1920);
	}

	/** The same on a screen of that height, where rows scrolled away are used again. */
	private static View row(AddMobileEmailFragmentHelper page, List<BNEEmpContact> contacts, String name, int height) {
		// A linear search by empName with no bound check, so a name missing from the list ends in
		// an IndexOutOfBoundsException.
		int position = 0;
		while (!contacts.get(position).empName.equals(name)) position++;
		RecyclerView recycler = page.getView().findViewById(R.id.recyclerView);
		recycler.scrollToPosition(position);
		// scrollToPosition by itself binds nothing; measuring 1080 wide at the given height and
		// laying out lets findViewHolderForAdapterPosition return a holder. At a height of 100
		// only the rows near the position are bound, so holders get reused.
		recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 1080, height);
		return recycler.findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * A null argument leaves that field untouched, so a test can change only the email, as the
	 * Users tab step does.
	 */
	private static void type(View row, String phone, String email) {
		if (phone != null) ((EditText) row.findViewById(R.id.contact_number)).setText(phone);
		if (email != null) ((EditText) row.findViewById(R.id.email_id)).setText(email);
	}

	private static void submit(AddMobileEmailFragmentHelper page) {
		page.getView().findViewById(R.id.submitButton).performClick();
		AppDriver.awaitHttp();
	}

	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message)).getText().toString();
	}

	/**
	 * The first coworker in the server state with that first name; get() throws if there is none.
	 */
	private ProfileActions.Coworker coworker(String firstName) {
		return ProfileActions.of(server.state()).coworkers.values().stream().filter(c -> c.firstName.equals(firstName)).findFirst().get();
	}

	/** The Users tab is a user login's: Alex's at Northwind Central. */
	@Test
	public void savesEmployeesAndUsersPhonesAndEmails() {
		Activity main = AppDriver.loginAtNorthwind(server);
		AddMobileEmailFragmentHelper employees = openTab(main, 0);
		assertEquals(4, employees.bneUserEmpContact.employees.size());
		type(row(employees, employees.bneUserEmpContact.employees, "Elena Ruiz"), "3125550101", "e.ruiz@example.com");
		submit(employees);
		assertEquals("Phone numbers and emails have been saved.", dialogMessage());
		assertEquals("3125550101", coworker("Elena").phone);
		assertEquals("e.ruiz@example.com", coworker("Elena").email);
		// The success dialog is closed and the reply awaited before the next tab opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		AppDriver.awaitHttp();

		AddMobileEmailFragmentHelper users = openTab(main, 1);
		// The Users tab's page is an AddUserDetailFragment, which the cast in openTab accepts as
		// an AddMobileEmailFragmentHelper.
		assertEquals(AddUserDetailFragment.class, users.getClass());
		// Alex and Chris, who use the app.
		assertEquals(2, users.bneUserEmpContact.users.size());
		type(row(users, users.bneUserEmpContact.users, "Chris Walsh"), null, "c.walsh@example.com");
		submit(users);
		assertEquals("c.walsh@example.com", coworker("Chris").email);
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		AppDriver.awaitHttp();

		// The Employees tab, shown again, holds the email saved on the Users tab.
		employees = openTab(main, 0, false);
		assertEquals("c.walsh@example.com", ((EditText) row(employees, employees.bneUserEmpContact.employees, "Chris Walsh").findViewById(R.id.email_id)).getText().toString());
	}

	/** Contacts that could not be loaded leave the submit button with nothing to send. */
	@Test
	public void submitWithNoContactsLoadedSendsNothing() {
		Activity main = AppDriver.loginAtNorthwind(server);
		// A handler for "getEmployeeAndUsers" that throws Fail makes the contact load fail, so the
		// page has no contacts when submit is tapped.
		server.register(new Object() {
			@StandInServer.Action("getEmployeeAndUsers")
			Object refuse(StandInServer.Call c) {
				throw new StandInServer.Fail("The contacts can't be loaded now.");
			}
		});
		submit(openTab(main, 0));
		// The server's actionLog holds no "massEmailPhoneUpdate", so no update request was sent.
		assertFalse(server.state().actionLog.contains("massEmailPhoneUpdate"));
	}

	@Test
	public void anInvalidPhoneIsShownAndNotSaved() {
		Activity main = AppDriver.loginAtNorthwind(server);
		AddMobileEmailFragmentHelper employees = openTab(main, 0);
		List<BNEEmpContact> contacts = employees.bneUserEmpContact.employees;
		type(row(employees, contacts, "Chris Walsh"), "12345", null);
		submit(employees);
		// Five digits fail the screen's own check, so the field shows an error and nothing reaches
		// the server.
		assertFalse(server.state().actionLog.contains("massEmailPhoneUpdate"));
		assertEquals("Please enter a valid mobile number",
				String.valueOf(((EditText) row(employees, contacts, "Chris Walsh").findViewById(R.id.contact_number)).getError()));

		// Scrolled a row at a time with no views kept aside by position, as in a list longer than
		// the screen, the views used again for the others keep no mark of Chris's.
		((RecyclerView) employees.getView().findViewById(R.id.recyclerView)).setItemViewCacheSize(0);
		for (BNEEmpContact contact : contacts) {
			// The height of 100 keeps only a row or so bound at a time, so each row here is a view
			// already used for another person.
			View row = row(employees, contacts, contact.empName, 100);
			if (contact.empName.equals("Chris Walsh")) continue;
			assertNull(((EditText) row.findViewById(R.id.contact_number)).getError());
			assertNull(row.findViewById(R.id.phone_container).getBackground());
			// The valid_phone mark shows only for contacts that have a phoneNumber, and is GONE
			// otherwise.
			assertEquals(TextUtils.isEmpty(contact.phoneNumber) ? View.GONE : View.VISIBLE, row.findViewById(R.id.valid_phone).getVisibility());
		}

		// Eleven digits pass the screen's check but are no +1 number.
		type(row(employees, contacts, "Chris Walsh"), "12025550199", null);
		submit(employees);
		assertEquals("12025550199 is not a valid +1 phone number for Chris Walsh.", dialogMessage());
		// The server refused the number, so Chris's phone keeps its earlier value.
		assertEquals("2025550161", coworker("Chris").phone);
	}
}
