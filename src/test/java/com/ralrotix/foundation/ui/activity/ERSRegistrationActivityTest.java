/*
 * Walks the registration flows of a login ID the server does not know, using type and click
 * helpers that let the main looper run after each step. toLocationScreen verifies an unknown
 * mobile and then an email. toMobilePage verifies an unknown email and then asks for a mobile.
 * toWorkIdPage fills in the store and names up to the work ID page. The tests branch from these
 * helpers to a known store, an unknown store, a taken mobile, a wrong code and a pending
 * registration, checking results both on screen and in the server's logins and action log.
 */
package com.ralrotix.foundation.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.foundation.ui.fragment.ERSRegStatusFragment;
import com.ralrotix.zipclockers.fragment.ClockFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AccountActions;
import standin.StandInServer;
import standin.StandInState;

@RunWith(RobolectricTestRunner.class)
public class ERSRegistrationActivityTest {
	/**
	 * MOBILE and EMAIL start out unknown to the server, which is what turns a login into a
	 * registration.
	 */
	static final String MOBILE = "2025550177", EMAIL = "sam.rivera@example.com";
	StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
		// Idling after setText lets anything the text change posts to the main looper run before
		// the next step.
		AppDriver.idle();
	}

	static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		// The returned screen is whatever follow reports after the click, which can be the same
		// activity when a page refuses to advance.
		return AppDriver.follow(a);
	}

	/** Unknown mobile -> code -> email to verify -> its code: the location screen. */
	Activity toLocationScreen() {
		AppDriver.pointAt(server);
		// Fine location is granted up front so the location screen does not stop at a permission
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Activity screen = AppDriver.launch();
		type(screen, R.id.userEditText, MOBILE);
		screen = click(screen, R.id.loginButton);
		type(screen, R.id.inputCode, StandInState.OTP);
		screen = click(screen, R.id.verify_user);
		// Verifying the mobile's code leads to the contact info screen, where the email is added
		// and then verified by its own code.
		assertTrue(screen instanceof ERSVerifyContactInfoActivity);
		type(screen, R.id.customerEmailIdText, EMAIL);
		screen = click(screen, R.id.add);
		type(screen, R.id.inputCode, StandInState.OTP);
		return click(screen, R.id.verify_user);
	}

	/** Unknown email -> code: the page that asks for its mobile number. */
	Activity toMobilePage() {
		AppDriver.pointAt(server);
		Activity screen = AppDriver.launch();
		type(screen, R.id.email_userEditText, EMAIL);
		screen = click(screen, R.id.loginButton);
		type(screen, R.id.inputCode, StandInState.OTP);
		return click(screen, R.id.verify_user);
	}

	/** From the location screen, skipped: the store by brand and number, then Sam Rivera's names; returns the work ID page. */
	static Activity toWorkIdPage(Activity locationScreen, String brand, String store) {
		// locationSkip goes to the brand and store page instead of searching by address.
		Activity screen = click(locationScreen, R.id.locationSkip);
		type(screen, R.id.brand_edittext, brand);
		type(screen, R.id.store_editText, store);
		screen = click(screen, R.id.submit_btn);
		type(screen, R.id.firstName_edittext, "Sam");
		type(screen, R.id.lastName_edittext, "Rivera");
		return click(screen, R.id.submit_btn);
	}

	/** An unknown email: its mobile number is asked for, in a region picked from the list. */
	@Test
	public void verifiesTheMobileOfANewEmailLoginID() {
		Activity screen = toMobilePage();
		screen.findViewById(R.id.isd_code_layout).performClick();
		AppDriver.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		AppDriver.idle();
		assertEquals("+61", ((TextView) screen.findViewById(R.id.isd_code)).getText().toString());
		type(screen, R.id.userEditText, "412345678");
		screen = click(screen, R.id.add);
		// The call button stays disabled while the resend wait runs. Advancing the main looper's
		// clock by 31 seconds enables it.
		assertFalse(screen.findViewById(R.id.otp_on_call_btn).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		screen = click(screen, R.id.otp_on_call_btn);
		List<String> log = server.state().actionLog;
		// The last two logged actions are both getOTP: the first from adding the mobile, the
		// second from the call request.
		assertEquals(List.of("AjaxBean_getOTP", "AjaxBean_getOTP"), log.subList(log.size() - 2, log.size()));
		// Requesting a call disables the button again.
		assertFalse(screen.findViewById(R.id.otp_on_call_btn).isEnabled());
		type(screen, R.id.inputCode, StandInState.OTP);
		screen = click(screen, R.id.verify_user);
		assertTrue(screen instanceof ERSCurrentLocationActivity);
		screen = click(screen, R.id.locationSkip);
		screen = click(screen, R.id.submit_btn);
		// The later pages carry the +61 region and the verified email forward.
		assertEquals("+61", ((TextView) screen.findViewById(R.id.country_code)).getText().toString());
		assertEquals(EMAIL, ((TextView) screen.findViewById(R.id.email_id_edittext)).getText().toString());
	}

	/** An email registrant whose mobile (Jordan's) belongs to an account: the registration stays pending, Jordan's login untouched. */
	@Test
	public void leavesAnEmailRegistrantWithATakenMobilePending() {
		Activity screen = toMobilePage();
		// MOBILE_2 belongs to an existing account, and its own code OTP_2 verifies it.
		type(screen, R.id.userEditText, AccountActions.MOBILE_2);
		screen = click(screen, R.id.add);
		type(screen, R.id.inputCode, AccountActions.OTP_2);
		screen = click(screen, R.id.verify_user);
		assertTrue(screen instanceof ERSCurrentLocationActivity);
		screen = toWorkIdPage(screen, StandInState.COMPANY_1, "101");
		type(screen, R.id.empId_edittext, "E3001");
		screen = click(screen, R.id.submit_btn);
		String shown = AppDriver.describe(screen.getWindow().getDecorView());
		// The screen's described text is passed as the assert message so that a failure shows what
		// was on screen.
		assertTrue(shown, shown.contains("Please correct your email ID or mobile number."));
		// The pending registration shows up as a company entry with no password in the existing
		// EMAIL_2 login.
		assertTrue(server.state().login(AccountActions.EMAIL_2).companyPasswords.containsValue(null));
	}

	@Test
	public void registersANewUserAtAKnownStore() {
		Activity screen = click(toLocationScreen(), R.id.locationSkip);
		screen.findViewById(R.id.brand_info).performClick();
		AppDriver.idle();
		assertEquals("The brand of the store you work at.", dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		AutoCompleteTextView brand = screen.findViewById(R.id.brand_edittext);
		type(screen, R.id.brand_edittext, "harb");
		// Brand suggestions arrive asynchronously, so the test waits until the adapter holds
		// exactly one match for "harb".
		await(() -> brand.getAdapter() != null && brand.getAdapter().getCount() == 1);
		assertEquals(StandInState.COMPANY_1, brand.getAdapter().getItem(0));
		type(screen, R.id.brand_edittext, StandInState.COMPANY_1);
		type(screen, R.id.store_editText, "104"); // Pier Cafe, behind secondary authentication
		screen = click(screen, R.id.submit_btn);
		// Names are required: Next stays on the page.
		screen = click(screen, R.id.submit_btn);
		type(screen, R.id.firstName_edittext, "Sam");
		type(screen, R.id.lastName_edittext, "Rivera");
		screen = click(screen, R.id.submit_btn);
		// At least one work ID is required: nothing is sent.
		screen = click(screen, R.id.submit_btn);
		assertFalse(server.state().actionLog.contains("AjaxBean_registerationUsingGoogleDetailNew"));
		type(screen, R.id.empId_edittext, "E2001");
		screen = click(screen, R.id.submit_btn);
		assertTrue(screen instanceof ERSPasswordActivity);
		// The new login is found under its mobile and +1 region with no email, and it carries the
		// verified email.
		StandInState.Login login = server.state().login(StandInState.loginKey(null, MOBILE, "+1"));
		assertNotNull(login);
		assertEquals(EMAIL, login.email);
		// The company password is created here, and the login goes on to the main screen.
		type(screen, R.id.newpasswordEditText, "Sam#2025");
		type(screen, R.id.confrmpasswordEditText, "Sam#2025");
		screen.findViewById(R.id.changePwdButton).performClick();
		AppDriver.awaitHttp();
		ERSPasswordActivityTest.dismissDialog();
		screen = AppDriver.follow(screen);
		// He is the organisation's one user of his login, by his name, and signs in with the password he chose.
		assertTrue(screen instanceof ERSSecondAuthLabelActivity);
		// The description puts texts in quotes, so splitting on the quote mark and taking index 1
		// yields the first quoted text, the listed user's name.
		assertEquals("Sam Rivera", AppDriver.describe(screen.findViewById(R.id.secondAuthUserGroup)).split("\"")[1]);
		// Picks user row 0 on the second-authentication screen and signs in with the password just
		// created.
		screen = AppDriver.secondUser(screen, 0, "Sam#2025");
		assertTrue(screen instanceof ERSMainActivity);
		// The store registered at is the new employee's home site.
		assertEquals("Pier Cafe", ((TextView) screen.findViewById(R.id.subTitle)).getText().toString());
		assertTrue(login.companyPasswords.containsValue("Sam#2025"));
		// The clock page opens without an error; the new employee has no job codes yet, so no job tiles.
		assertTrue(((ERSMainActivity) screen).getPageFragment() instanceof ClockFragment);
		// No dialog is left showing when the clock page opens.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.jobCodeContainer)).getChildCount());
	}

	/** The Places stand-in answers on its own thread: waits for its result to reach the screen. */
	static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			AppDriver.idle();
			SystemClock.sleep(10);
		}
	}

	@Test
	public void comesBackToAPendingRegistration() {
		Activity screen = toLocationScreen();
		ViewGroup results = screen.findViewById(R.id.storeResults);
		// Every organisation's stores are offered.
		type(screen, R.id.storeAddressEditText, "Pier");
		// "Pier" matches one store and "Main St" matches two, drawn from more than one
		// organisation.
		await(() -> results.getChildCount() == 1 && AppDriver.describe(results).contains("Pier Cafe"));
		type(screen, R.id.storeAddressEditText, "Main St");
		await(() -> results.getChildCount() == 2);
		results.getChildAt(0).performClick();
		TextView address = screen.findViewById(R.id.storeAddressEditText);
		// Tapping the first result fills the address field once its details arrive.
		await(() -> address.getText().toString().startsWith("120 Main Street"));
		screen = click(screen, R.id.locationNextButton);
		type(screen, R.id.firstName_edittext, "Sam");
		type(screen, R.id.lastName_edittext, "Rivera");
		screen = click(screen, R.id.submit_btn);
		type(screen, R.id.empId_edittext, "E1001");
		screen = click(screen, R.id.submit_btn);
		// The work ID info marker is visible after submitting. It is checked again after a fresh
		// login to show that the state is restored from the server.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empID_info).getVisibility());

		AppDriver.pointAt(server);
		screen = AppDriver.launch();
		type(screen, R.id.userEditText, MOBILE);
		screen = click(screen, R.id.loginButton);
		type(screen, R.id.inputCode, StandInState.OTP);
		screen = click(screen, R.id.verify_user);
		// Logging in again with the same mobile goes straight back to the registration activity.
		assertTrue(screen instanceof ERSRegistrationActivity);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.empID_info).getVisibility());
		// The names info marker stays hidden, since the names were already accepted.
		assertEquals(View.GONE, screen.findViewById(R.id.firstName_info).getVisibility());
		screen.findViewById(R.id.share_layout).performClick();
		// The share row starts a chooser intent, which is read from the started-activity queue.
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The help icon of the registration header reopens the help centre.
		Activity help = click(screen, R.id.slider_btn);
		assertTrue(help instanceof ERSHelpActivity);
		assertTrue(AppDriver.describe(help.getWindow().getDecorView()).contains("\"Contact us\""));
		// Finishing the help activity and idling returns to the registration screen.
		help.finish();
		AppDriver.idle();
		screen = click(screen, R.id.help_button);
		assertTrue(((TextView) screen.findViewById(R.id.registration_help_text)).getText().toString().startsWith("Sam Rivera,"));
		// Back leaves the help text so that update_btn can be clicked on the registration page.
		screen.onBackPressed();
		AppDriver.idle();
		screen = click(screen, R.id.update_btn);
		// Update reopens the work ID page prefilled with the work ID submitted earlier.
		assertEquals("E1001", ((TextView) screen.findViewById(R.id.empId_edittext)).getText().toString());
	}

	@Test
	public void refusesAWrongCode() {
		AppDriver.pointAt(server);
		Activity screen = AppDriver.launch();
		type(screen, R.id.userEditText, MOBILE);
		screen = click(screen, R.id.loginButton);
		type(screen, R.id.inputCode, StandInState.OTP);
		screen = click(screen, R.id.verify_user);
		type(screen, R.id.customerEmailIdText, EMAIL);
		screen = click(screen, R.id.add);
		// After 2 seconds of looper time, the timer text must read "RESEND IN 2x S", a countdown
		// still in the twenties.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TextView timer = screen.findViewById(R.id.resend_code_timer);
		assertTrue(timer.getText().toString(), timer.getText().toString().matches("RESEND IN 2[0-9] S"));
		// "111111" is not the issued code, so verification fails and the contact info screen
		// stays.
		type(screen, R.id.inputCode, "111111");
		screen = click(screen, R.id.verify_user);
		assertTrue(screen instanceof ERSVerifyContactInfoActivity);
		assertEquals("The verification code is not valid.", dialogText());
	}

	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message)).getText().toString();
	}

	@Test
	public void submitsARegistrationForAnUnknownStoreForReview() {
		Activity screen = toWorkIdPage(toLocationScreen(), StandInState.COMPANY_2, "900");
		type(screen, R.id.timecard_edittext, "T77");
		screen = click(screen, R.id.submit_btn);
		// A store unknown to the server ends on the status page, and no login is created for the
		// email.
		assertTrue(((ERSRegistrationActivity) screen).getPageFragment() instanceof ERSRegStatusFragment);
		assertNull(server.state().login(StandInState.loginKey(EMAIL, null, null)));
		// Logging in again shows the status, with the names.
		screen = AppDriver.launch();
		type(screen, R.id.userEditText, MOBILE);
		screen = click(screen, R.id.loginButton);
		type(screen, R.id.inputCode, StandInState.OTP);
		screen = click(screen, R.id.verify_user);
		screen = click(screen, R.id.help_button);
		// The help text after a fresh login starts with the submitted names.
		assertTrue(((TextView) screen.findViewById(R.id.registration_help_text)).getText().toString().startsWith("Sam Rivera,"));
	}
}
