/*
 * Tests the company password screen reached by a mobile login and verification code. Three flows
 * are covered: resetting a forgotten password through a code and a temporary password, creating a
 * password on first login with a confirm field, and a change forced by the server.
 * toPasswordScreen is static so that other test classes can reach the same screen. dismissDialog
 * and confirmShown are shared helpers, and harborPassword reads what the server stored for
 * COMPANY_1 to prove that a change landed.
 */
package com.ralrotix.foundation.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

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
public class ERSPasswordActivityTest {
	StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs in with the mobile number and code up to the company password screen of the first company. */
	static Activity toPasswordScreen(StandInServer server, String mobile, String otp) {
		AppDriver.pointAt(server);
		return AppDriver.toPasswordScreen(AppDriver.launch(), mobile, otp);
	}

	static void dismissDialog() {
		// Submit is clicked only when a dialog is actually showing, so calling this with no dialog
		// just idles the main looper.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		}
		AppDriver.idle();
	}

	private String harborPassword(String email) {
		StandInState state = server.state();
		// The password is looked up by the company's pk in the login's companyPasswords map.
		return state.login(email).companyPasswords.get(state.companyNamed(StandInState.COMPANY_1).pk);
	}

	private static boolean confirmShown(Activity screen) {
		// A visible confirm field marks the step that sets a new password. While it is hidden, the
		// screen asks for an existing or temporary password.
		return screen.findViewById(R.id.confrmpasswordEditText).getVisibility() == View.VISIBLE;
	}

	@Test
	public void forgotCompanyPassword() {
		Activity screen = toPasswordScreen(server, StandInState.MOBILE, StandInState.OTP);
		screen.findViewById(R.id.forGotPassword).performClick();
		// The forgot link prefills the login ID field with the mobile number used to log in.
		assertEquals(StandInState.MOBILE, ((TextView) screen.findViewById(R.id.customerEmailIdText)).getText().toString());
		screen.findViewById(R.id.changePwdButton).performClick();
		screen = AppDriver.follow(screen);
		assertTrue(screen instanceof ERSActivationActivity);
		((TextView) screen.findViewById(R.id.inputCode)).setText(StandInState.OTP);
		screen.findViewById(R.id.verify_user).performClick();
		screen = AppDriver.follow(screen);
		TextView password = screen.findViewById(R.id.newpasswordEditText);
		// The hint shows that the screen now expects the temporary password, entered without
		// confirmation.
		assertEquals("Temporary password", password.getHint().toString());
		assertFalse(confirmShown(screen));
		// The temporary password the server generated is read back by the account's pk and typed
		// in.
		password.setText(server.state().tempPasswords.get(server.state().login(StandInState.EMAIL).pk));
		screen.findViewById(R.id.changePwdButton).performClick();
		screen = AppDriver.follow(screen);
		// Once the temporary password is accepted, the next password screen asks for a new
		// password and its confirmation.
		assertTrue(confirmShown(screen));
		((TextView) screen.findViewById(R.id.newpasswordEditText)).setText("Harbor#2025");
		((TextView) screen.findViewById(R.id.confrmpasswordEditText)).setText("Harbor#2025");
		screen.findViewById(R.id.changePwdButton).performClick();
		AppDriver.awaitHttp();
		dismissDialog();
		screen = AppDriver.follow(screen);
		assertTrue(screen instanceof ERSMainActivity);
		assertEquals("Harbor#2025", harborPassword(StandInState.EMAIL));
	}

	@Test
	public void createsCompanyPasswordOnFirstLogin() {
		Activity screen = toPasswordScreen(server, AccountActions.MOBILE_2, AccountActions.OTP_2);
		// An account without a company password yet sees the confirm field and no forgot link.
		assertTrue(confirmShown(screen));
		assertEquals(View.GONE, screen.findViewById(R.id.forGotPassword).getVisibility());
		((TextView) screen.findViewById(R.id.newpasswordEditText)).setText("Jordan#1");
		((TextView) screen.findViewById(R.id.confrmpasswordEditText)).setText("Jordan#2");
		screen.findViewById(R.id.changePwdButton).performClick();
		AppDriver.awaitHttp();
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message);
		// A mismatched confirmation is caught in the app: an error dialog is shown and no
		// changeCompanyPwd action is sent.
		assertEquals("The passwords do not match.", message.getText().toString());
		assertFalse(server.state().actionLog.contains("AjaxBean_changeCompanyPwd"));
		dismissDialog();
		((TextView) screen.findViewById(R.id.confrmpasswordEditText)).setText("Jordan#1");
		screen.findViewById(R.id.changePwdButton).performClick();
		AppDriver.awaitHttp();
		dismissDialog();
		screen = AppDriver.follow(screen);
		// A first login continues to the customer screen, not the main screen.
		assertTrue(screen instanceof ERSCustomerActivity);
		assertEquals("Jordan#1", harborPassword(AccountActions.EMAIL_2));
	}

	@Test
	public void forcedPasswordChangeContinuesLogin() {
		// Flagging the account before login makes the flow demand a change after the current
		// password is entered.
		server.state().login(StandInState.EMAIL).passwordChangeRequired = true;
		Activity screen = toPasswordScreen(server, StandInState.MOBILE, StandInState.OTP);
		assertFalse(confirmShown(screen));
		((TextView) screen.findViewById(R.id.newpasswordEditText)).setText(StandInState.PASSWORD_1);
		screen.findViewById(R.id.changePwdButton).performClick();
		screen = AppDriver.follow(screen);
		assertTrue(screen instanceof ERSPasswordActivity);
		assertTrue(confirmShown(screen));
		((TextView) screen.findViewById(R.id.newpasswordEditText)).setText("Harbor#2025");
		((TextView) screen.findViewById(R.id.confrmpasswordEditText)).setText("Harbor#2025");
		screen.findViewById(R.id.changePwdButton).performClick();
		AppDriver.awaitHttp();
		dismissDialog();
		screen = AppDriver.follow(screen);
		assertTrue(screen instanceof ERSMainActivity);
		assertEquals("Harbor#2025", harborPassword(StandInState.EMAIL));
		// Completing the change also clears the server's passwordChangeRequired flag.
		assertFalse(server.state().login(StandInState.EMAIL).passwordChangeRequired);
	}
}
