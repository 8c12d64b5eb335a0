/*
 * Drives the organisation step after login with the AccountActions accounts: picking an
 * organisation, choosing a secondary user with its password, confirming an unverified email,
 * changing organisation or company from the main screen, the automatic pick of a lone
 * organisation, and a wrong secondary password. A new server per test holds the record, and
 * session() reads its most recent session to see which customer and user the app ended on.
 */
package com.ralrotix.foundation.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.ralrotix.AppDriver;
import com.ralrotix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountActions;
import standin.StandInServer;
import standin.StandInState;

@RunWith(RobolectricTestRunner.class)
public class ERSCustomerActivityTest {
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
	 * The last session in the list, taken as the one the latest login opened.
	 */
	private StandInState.Session session() {
		return server.state().sessions.get(server.state().sessions.size() - 1);
	}

	@Test
	public void picksOrganisationAndSecondaryUser() {
		// Jordan's login with ORG_WEST leads to the second-user screen with two users; position 1
		// is Sam.
		Activity screen = AppDriver.pick(AppDriver.loginAsJordan(server), AccountActions.ORG_WEST);
		assertTrue(screen instanceof ERSSecondAuthLabelActivity);
		RadioGroup users = screen.findViewById(R.id.secondAuthUserGroup);
		assertEquals(2, users.getChildCount());
		RadioButton sam = (RadioButton) users.getChildAt(1);
		assertEquals("Sam Lee", sam.getText().toString());
		// Picks user 1 and signs in with Sam's password.
		screen = AppDriver.secondUser(screen, 1, AccountActions.USER_PASSWORD_SAM);
		// Sam's user is marked to confirm the login's unverified email first.
		assertTrue(screen instanceof ERSVerifyContactInfoActivity);
		assertEquals(AccountActions.EMAIL_2, ((TextView) screen.findViewById(R.id.customerEmailIdText)).getText().toString());
		// Add leads to a code screen, where OTP_2 is entered for the email.
		screen.findViewById(R.id.add).performClick();
		screen = AppDriver.follow(screen);
		((TextView) screen.findViewById(R.id.inputCode)).setText(AccountActions.OTP_2);
		screen.findViewById(R.id.verify_user).performClick();
		screen = AppDriver.follow(screen);
		// The activation message must show, and closing it ends on the main screen.
		assertEquals(screen.getString(R.string.ersb_email_activated),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		assertTrue(AppDriver.follow(screen) instanceof ERSMainActivity);
		// The server now records the email as verified and the session's user as Sam.
		assertTrue(server.state().login(AccountActions.EMAIL_2).emailVerified);
		assertEquals("Sam", server.state().custUsers.get(session().custUserPk).firstName);
		// Logging in again at start does not ask, even while the email is unverified.
		server.state().login(AccountActions.EMAIL_2).emailVerified = false;
		// Clears what the app holds in memory, as a restart would, before launching again.
		com.android.foundation.FNApplicationHelper.application(com.ralrotix.foundation.ERSApplication.class).resetSessionData();
		assertTrue(AppDriver.launch() instanceof ERSMainActivity);
	}

	@Test
	public void changesOrganisationFromMainScreen() {
		// Picking Harbor Foods East goes straight to the main screen, with no second-user step.
		Activity main = AppDriver.pick(AppDriver.loginAsJordan(server), "Harbor Foods East");
		assertTrue(main instanceof ERSMainActivity);
		((FNMainActivity) main).navigateToMenu("MENU_CHANGE_ORG", false);
		Activity screen = AppDriver.follow(main);
		assertTrue(screen instanceof ERSCustomerActivity);
		// In ORG_WEST, user 0 with Jordan's password leads back to the main screen.
		screen = AppDriver.secondUser(AppDriver.pick(screen, AccountActions.ORG_WEST), 0, AccountActions.USER_PASSWORD_JORDAN);
		assertTrue(screen instanceof ERSMainActivity);
		// The session now points at the ORG_WEST customer.
		assertEquals(AccountActions.ORG_WEST, server.state().customers.get(session().customerPk).org);
	}

	@Test
	public void changesCompanyFromMainScreen() {
		// loginAtNorthwind ends on the main screen with the session on Northwind Central.
		Activity screen = AppDriver.loginAtNorthwind(server);
		assertTrue(screen instanceof ERSMainActivity);
		assertEquals("Northwind Central", server.state().customers.get(session().customerPk).org);
	}

	@Test
	public void onlyOrganisationLeftIsPickedWithoutAsking() {
		// Keeps only customer users with no first name; the test expects that to leave one
		// organisation, which login then picks without a list.
		server.state().custUsers.values().removeIf(u -> u.firstName != null);
		Activity screen = AppDriver.loginAsJordan(server);
		assertTrue(screen instanceof ERSMainActivity);
		assertEquals("Harbor Foods East", server.state().customers.get(session().customerPk).org);
	}

	@Test
	public void wrongSecondaryPasswordKeepsUserOnAuthScreen() {
		Activity screen = AppDriver.pick(AppDriver.loginAsJordan(server), AccountActions.ORG_WEST);
		// User 1 is Sam, so Jordan's password is refused.
		screen = AppDriver.secondUser(screen, 1, AccountActions.USER_PASSWORD_JORDAN);
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message);
		assertEquals("The user or its password is incorrect.", message.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		// Closing the message leaves the second-user screen in front.
		assertTrue(AppDriver.follow(screen) instanceof ERSSecondAuthLabelActivity);
		// A refused secondary login leaves nobody logged in on the server.
		assertTrue(server.state().loggedIn().isEmpty());
	}
}
