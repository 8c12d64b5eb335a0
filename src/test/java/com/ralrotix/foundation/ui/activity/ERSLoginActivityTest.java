/*
 * Exercises the login screen end to end against a StandInServer that is started before each test
 * and stopped after it. The flows covered are a hidden environment picker, support login on behalf
 * of another user, and the forgot-password page. openEnvironmentPicker drives the logo taps and
 * SAML sign-in that bring up the picker. openSupportLogin and supportLogin build on it, so each
 * support test only types IDs and checks the final screen. Assertions read both the widgets on
 * screen and the server's recorded state, such as its action log and its list of logged-in users.
 */
package com.ralrotix.foundation.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.SAMLConfig;
import com.android.foundation.ui.component.FNViewPager;
import com.ralrotix.AppDriver;
import com.ralrotix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import standin.AccountActions;
import standin.StandInServer;
import standin.StandInState;

@RunWith(RobolectricTestRunner.class)
public class ERSLoginActivityTest {
	StandInServer server;

	@Before
	public void setUp() {
		// The test never assumes a fixed port and reads the address back through server.baseUrl()
		// wherever it needs it.
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Taps the logo 11 times, signs in at the stand-in's identity page as the web view would, and returns the picker. */
	private Dialog openEnvironmentPicker() throws Exception {
		// pointAt comes before launch so that the launched app is aimed at this test's server.
		AppDriver.pointAt(server);
		Activity login = AppDriver.launch();
		for (int i = 0; i < 11; i++) login.findViewById(R.id.appLogoLayout).performClick();
		ERSSAMLLoginActivity saml = (ERSSAMLLoginActivity) AppDriver.follow(login);
		// The SAML config carries the identity page URL and the auto-login body. Posting that body
		// here does the sign-in without a web view.
		SAMLConfig config = saml.getIntent().getParcelableExtra("samlConfig");
		HttpURLConnection page = (HttpURLConnection) new URL(config.url).openConnection();
		page.setDoOutput(true);
		try (OutputStream out = page.getOutputStream()) {
			out.write(config.autoLoginInfo());
		}
		// The Set-Cookie header of the identity page's answer is what proceedLoginWith receives as
		// the signed-in session.
		String cookie = page.getHeaderField("Set-Cookie");
		saml.proceedLoginWith(cookie);
		// Waiting for HTTP lets the requests started by proceedLoginWith finish, so the picker
		// dialog exists before getLatestDialog reads it.
		AppDriver.awaitHttp();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void environmentPickerSavesChosenEnvironment() throws Exception {
		Dialog picker = openEnvironmentPicker();
		RadioGroup envs = picker.findViewById(R.id.fn_env_list);
		// The picker offers exactly two environments, and the first is checked to carry this
		// server's base URL.
		assertEquals(2, envs.getChildCount());
		RadioButton env = (RadioButton) envs.getChildAt(0);
		assertTrue(env.getText().toString().contains(server.baseUrl()));
		// Clearing the saved app config first means the envUrl asserted below can only have come
		// from submitting the picker.
		FNApplicationHelper.application().saveAppConfig(null);
		env.setChecked(true);
		((CheckBox) picker.findViewById(R.id.fn_support_login)).setChecked(true);
		picker.findViewById(R.id.submitButton).performClick();
		Activity login = AppDriver.follow(null);
		// The chosen environment's URL is saved as envUrl, and the login screen opened after
		// submit has support login turned on.
		assertEquals(server.baseUrl(), FNApplicationHelper.application().appConfigObj().envUrl);
		assertTrue(((ERSLoginActivity) login).isEnableSupportLogin());
	}

	/** Turns support login on in the environment picker; returns the login screen. */
	private Activity openSupportLogin() throws Exception {
		Dialog picker = openEnvironmentPicker();
		((CheckBox) picker.findViewById(R.id.fn_support_login)).setChecked(true);
		picker.findViewById(R.id.submitButton).performClick();
		return AppDriver.follow(null);
	}

	/** Picks the region at that place in the list with the ISD picker given. */
	private static void pickRegion(Activity screen, int picker, int region) {
		screen.findViewById(picker).performClick();
		AppDriver.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, region, region);
		AppDriver.idle();
	}

	/** Logs in with the IDs typed, picks the first company and enters the support password; returns the screen that follows. */
	private static Activity supportLogin(Activity screen) {
		screen.findViewById(R.id.loginButton).performClick();
		screen = AppDriver.follow(screen);
		// Any screen other than the company list means the login was refused. The error message
		// then carries a description of the latest dialog's view tree to show why.
		if (!(screen instanceof ERSCompanyActivity))
			throw new AssertionError("refused: " + AppDriver.describe(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		((ListView) screen.findViewById(R.id.list_view)).getChildAt(0).performClick();
		screen = AppDriver.follow(screen);
		((TextView) screen.findViewById(R.id.newpasswordEditText)).setText(AccountActions.SUPPORT_PASSWORD);
		screen.findViewById(R.id.changePwdButton).performClick();
		return AppDriver.follow(screen);
	}

	@Test
	public void supportLoginReachesMainScreen() throws Exception {
		Activity screen = openSupportLogin();
		((TextView) screen.findViewById(R.id.userEditText)).setText(AccountActions.SUPPORT_ID);
		((TextView) screen.findViewById(R.id.customerLoginIdText)).setText(StandInState.MOBILE);
		screen = supportLogin(screen);
		assertTrue(screen instanceof ERSMainActivity);
		// The support login must have reached the server as the mobile login action.
		assertTrue(server.state().actionLog.contains("AjaxBean_loginViaMobile"));
		// Logged out, the user's own mobile login on this device asks for a code and gets in.
		screen = AppDriver.login(AppDriver.logout(screen));
		assertTrue(screen instanceof ERSMainActivity);
		// After logout and the user's own login, exactly one account is logged in, the user's
		// email, so no support session remains.
		assertEquals(List.of(StandInState.EMAIL), server.state().loggedIn());
	}

	/** Each mobile number is checked against its own field's region: an Australian support ID for a US user. */
	@Test
	public void supportLoginByMobileInAnotherRegion() throws Exception {
		// The Australian support ID needs its own password entry on the server before it can sign
		// in.
		server.state().supportPasswords.put("412345678", AccountActions.SUPPORT_PASSWORD);
		Activity screen = openSupportLogin();
		((TextView) screen.findViewById(R.id.userEditText)).setText("412345678");
		// Region row 1 gives +61 and row 0 gives +1, as the asserts after each pick confirm.
		pickRegion(screen, R.id.isd_code_layout, 1);
		assertEquals("+61", ((TextView) screen.findViewById(R.id.isd_code)).getText().toString());
		((TextView) screen.findViewById(R.id.customerLoginIdText)).setText(StandInState.MOBILE);
		pickRegion(screen, R.id.customer_isd_code_layout, 0);
		assertEquals("+1", ((TextView) screen.findViewById(R.id.customer_isd_code)).getText().toString());
		screen = supportLogin(screen);
		assertTrue(screen instanceof ERSMainActivity);
	}

	@Test
	public void forgotPasswordByEmailReturnsToLoginPage() {
		AppDriver.pointAt(server);
		ERSLoginActivity login = (ERSLoginActivity) AppDriver.launch();
		// openPageForId moves the pager to the forgot-password page, which is item 1.
		login.openPageForId("FORGOT_PWD_PAGE");
		AppDriver.idle();
		FNViewPager pager = login.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		TextView email = login.findViewById(R.id.emailIdView);
		// "alex.morgan@" has no domain, so the app rejects it locally: enterValidMail is shown and
		// no forgotPassword action reaches the server.
		email.setText("alex.morgan@");
		login.findViewById(R.id.forgotPwdBttn).performClick();
		AppDriver.awaitHttp();
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message);
		assertEquals(login.getString(R.string.enterValidMail), message.getText().toString());
		assertFalse(server.state().actionLog.contains("AjaxBean_forgotPassword"));
		// The error dialog is dismissed so that the next getLatestDialog returns the confirmation
		// for the valid email.
		ShadowDialog.getLatestDialog().dismiss();
		email.setText(StandInState.EMAIL);
		login.findViewById(R.id.forgotPwdBttn).performClick();
		AppDriver.awaitHttp();
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		AppDriver.idle();
		// Confirming returns the pager to item 0, the login page.
		assertEquals(0, pager.getCurrentItem());
		// A temporary password stored under the account's pk proves that the reset reached the
		// server.
		assertTrue(server.state().tempPasswords.containsKey(server.state().login(StandInState.EMAIL).pk));
	}
}
