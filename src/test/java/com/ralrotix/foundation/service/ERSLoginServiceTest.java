/*
 * Runs the app against a StandInServer through AppDriver and checks the login flows end to end:
 * mobile and email login, login again on restart with and without fingerprint, site change from
 * the header, logout and the upgrade prompt, then narrower checks of the response envelope, REST
 * routing and company choice. StandInState is the server's record that both sides share: tests
 * change it before the app reaches the server and read it afterwards, for instance actionLog
 * counts and loggedIn(). The helpers click and closeMessage act on what is in front and let
 * AppDriver settle, returning the next activity or the closed dialog's text.
 */
package com.ralrotix.foundation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FingerPrintAuthDialog;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.json.FNGson;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.model.FNMenuItem;
import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.foundation.ERSApplication;
import com.ralrotix.foundation.ui.activity.ERSAppUpgradeDlgActivity;
import com.ralrotix.foundation.ui.activity.ERSCustomerActivity;
import com.ralrotix.foundation.ui.activity.ERSLoginActivity;
import com.ralrotix.foundation.ui.activity.ERSMainActivity;
import com.ralrotix.foundation.ui.activity.ERSPasswordActivity;
import com.ralrotix.foundation.ui.fragment.InviteCoworkersFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;
import standin.StandInState;

@RunWith(RobolectricTestRunner.class)
public class ERSLoginServiceTest {
	/**
	 * Started fresh for each test in setUp and stopped in tearDown, so server-side changes made by
	 * one test do not carry into the next.
	 */
	StandInServer server;
	/**
	 * The server's record, read by the assertions and edited by some tests before logging in.
	 */
	StandInState state;

	/** A page that asks the header for the selected site, as the site pages of the menu do. */
	public static class SitePage extends InviteCoworkersFragment {
		/**
		 * Returning true is what makes the header fill R.id.subTitle with the site name once
		 * openSitePage shows this page.
		 */
		@Override
		public boolean showSiteName() {
			return true;
		}
	}

	@Before
	public void setUp() {
		server = StandInServer.start(0);
		state = server.state();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void logsInToMainScreen() {
		Activity main = AppDriver.login(server);
		assertTrue(main instanceof ERSMainActivity);
		ListView menu = main.findViewById(R.id.fn_slider_list);
		// The last menu row must be the logout entry.
		assertEquals("Log out", menu.getAdapter().getItem(menu.getCount() - 1));
		// An employee login has no row for the employee notifications, a menu of user logins.
		assertFalse(AppDriver.slider(main).contains("Employee notifications"));
		assertTrue(AppDriver.slider(main).contains("My Clock"));
		assertEquals("Alex Morgan", text(main, R.id.fn_profile_name));
		// The subtitle is read from a page that asks for the site, so one is opened first.
		openSitePage(main);
		assertEquals("Downtown Market", text(main, R.id.subTitle));
		// Exactly one login is on record as logged in, listed by its email.
		assertEquals(List.of(StandInState.EMAIL), state.loggedIn());
	}

	/** Email login; a wrong code and a wrong password show the server's message and stay put. */
	@Test
	public void logsInWithEmailAfterWrongCodeAndPassword() {
		AppDriver.pointAt(server);
		Activity screen = AppDriver.launch();
		((TextView) screen.findViewById(R.id.email_userEditText)).setText(StandInState.EMAIL);
		// An email login ID leads first to the code screen.
		screen = click(screen, R.id.loginButton);
		((TextView) screen.findViewById(R.id.inputCode)).setText("111111");
		// A wrong six-digit code brings up the server's message and keeps the code screen, whose
		// field is reused below.
		screen = click(screen, R.id.verify_user);
		assertEquals("The verification code is not valid.", closeMessage());
		((TextView) screen.findViewById(R.id.inputCode)).setText(StandInState.OTP);
		screen = click(screen, R.id.verify_user);
		((ListView) screen.findViewById(R.id.list_view)).getChildAt(0).performClick();
		screen = AppDriver.follow(screen);
		((TextView) screen.findViewById(R.id.newpasswordEditText)).setText(StandInState.PASSWORD_2);
		screen = click(screen, R.id.changePwdButton);
		assertEquals("The password is incorrect. Please try again.", closeMessage());
		// After the message is closed the password screen is still in front, so its field is
		// reused below.
		assertTrue(AppDriver.follow(screen) instanceof ERSPasswordActivity);
		((TextView) screen.findViewById(R.id.newpasswordEditText)).setText(StandInState.PASSWORD_1);
		// The right password ends on the main screen, whose profile shows the name and the email
		// used to log in.
		Activity main = click(screen, R.id.changePwdButton);
		assertEquals("Alex Morgan", text(main, R.id.fn_profile_name));
		assertEquals(StandInState.EMAIL, text(main, R.id.fn_profile_email));
	}

	/** Restarts log in with the saved credentials; with fingerprint on, the fingerprint comes first. */
	@Test
	public void logsInAgainOnRestart() {
		AppDriver.login(server);
		app().resetSessionData(); // what the app holds in memory goes with a restart
		// The saved credentials alone take the launch past the login screen.
		assertTrue(AppDriver.launch() instanceof ERSMainActivity);
		// A detected sensor, one enrolled fingerprint and the persisted "enableTouchID" flag are
		// all set before the next launch.
		ShadowFingerprintManager sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
		sensor.setIsHardwareDetected(true);
		sensor.setDefaultFingerprints(1);
		app().persistString("enableTouchID", "true");
		// loginViaMob calls so far, so the checks below can tell that the fingerprint dialog holds
		// the login back.
		int logins = Collections.frequency(state.actionLog, "loginViaMob");
		app().resetSessionData();
		Activity splash = AppDriver.launch();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FingerPrintAuthDialog);
		// No new login yet while the dialog waits.
		assertEquals(logins, Collections.frequency(state.actionLog, "loginViaMob"));
		sensor.authenticationSucceeds();
		// Lets main-looper work queued for up to two seconds run after the fingerprint succeeds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(AppDriver.follow(splash) instanceof ERSMainActivity);
		// Exactly one login follows the fingerprint.
		assertEquals(logins + 1, Collections.frequency(state.actionLog, "loginViaMob"));
	}

	@Test
	public void changesSiteFromHeader() {
		Activity main = AppDriver.login(server);
		openSitePage(main);
		main.findViewById(R.id.storeSelection).performClick();
		AppDriver.idle();
		AlertDialog sites = (AlertDialog) ShadowDialog.getLatestDialog();
		// Position 1 is the second site in the dialog, which must be Lakeside Deli.
		sites.getListView().performItemClick(null, 1, 1);
		AppDriver.idle();
		assertEquals("Lakeside Deli", text(main, R.id.subTitle));
		// Finds the site's key by name in the server record, so the test does not rest on the
		// key's value.
		long lakeside = state.sites.values().stream().filter(s -> s.name.equals("Lakeside Deli")).findFirst().get().pk;
		assertEquals(lakeside, (long) app().eoSelectedObject().ssPK);
		// The user's secure key must start with the site key and "~"; a site key of 12 would give
		// "12~...".
		assertTrue(app().getCurrentUser().darSecureKey().startsWith(lakeside + "~"));
	}

	@Test
	public void logsOutKeepingLoginId() {
		Activity main = AppDriver.login(server);
		Activity login = AppDriver.logout(main);
		assertTrue(login instanceof ERSLoginActivity);
		assertEquals(Collections.emptyList(), state.loggedIn());
		// Only digits are compared, so any formatting the field puts around the number does not
		// matter.
		assertEquals(StandInState.MOBILE, text(login, R.id.userEditText).replaceAll("[^0-9]", ""));
		assertTrue(app().savedLoginInfo().readableLoginID().contains(StandInState.MOBILE));
		// Either null or empty counts as cleared.
		assertTrue(app().password() == null || app().password().isEmpty());
	}

	@Test
	public void upgradePromptSkipsToMainScreen() {
		// Set before login so the server reports 2.0 as the latest version and the upgrade dialog
		// appears.
		state.latestAppVersion = "2.0";
		Activity screen = AppDriver.login(server);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof ERSAppUpgradeDlgActivity && prompt.isShowing());
		// Skip must be offered; clicking it lets the flow go on to the main screen.
		assertEquals(View.VISIBLE, prompt.findViewById(R.id.skip).getVisibility());
		prompt.findViewById(R.id.skip).performClick();
		assertTrue(AppDriver.follow(screen) instanceof ERSMainActivity);
	}

	// ---- rules the jobs rest on

	/** The envelope's data is read whole or along a "~" path; an error status keeps its message. */
	@Test
	public void readsEnvelopeByResultKey() {
		FNHttpResponse ok = FNGson.store().fromJson(FNHttpResponse.class,
				"{\"isError\":false,\"message\":null,\"data\":{\"fileURL\":\"http://127.0.0.1/p.png\",\"size\":3}}");
		// "~" splits the key into a path: data, then fileURL inside it.
		ok.deserializeResult(String.class, "data~fileURL");
		assertEquals("http://127.0.0.1/p.png", ok.resultObject());
		// A missing step in the path gives a null result rather than an error.
		ok.deserializeResult(String.class, "data~missing~fileURL");
		assertNull(ok.resultObject());
		// 403 is the HTTP status handed in with the error body.
		FNHttpResponse failed = new FNHttpResponse().evaluateError("{\"isError\":true,\"errorCode\":\"X\",\"message\":\"No access.\"}", 403);
		assertTrue(failed.isError());
		assertEquals("No access.", failed.message());
		// combinedCode joins the HTTP status and errorCode with "/": 403 and "X" give "403/X".
		assertEquals("403/X", failed.combinedCode());
	}

	/** Login actions go to the envUrl; after login the rest go to the instance URLs it handed out. */
	@Test
	public void routesActionsByRestPath() {
		AppDriver.login(server);
		ERSApplication app = app();
		// baseUrl without its last character, used as the prefix every URL below must share.
		String root = server.baseUrl().substring(0, server.baseUrl().length() - 1);
		// Each action name maps to its own path; login-step actions and regular ones get different
		// prefixes.
		assertEquals("rest/login/ajax", app.restPath("AjaxBean_getOTP"));
		assertEquals("login/", app.restPath("loginViaMob"));
		assertEquals("action/", app.restPath("myClockData"));
		// AjaxBean_getCompany goes only to the SSO URL, as a one-item list.
		assertEquals(List.of(app.ssoUrl()), app.applicationURLs("AjaxBean_getCompany"));
		assertTrue(app.ssoUrl().startsWith(root));
		assertTrue(app.applicationURLs("inviteUsers").get(0).startsWith(root));
		// After login a regular action's first URL is on this server and ends with the action
		// class.
		String instance = app.applicationURLs("myClockData").get(0);
		assertTrue(instance.startsWith(root) && instance.endsWith(app.getActionClass()));
	}

	/** One company is picked without the list; two organisations are offered to choose from. */
	@Test
	public void picksTheOnlyCompanyAndListsOrganisations() {
		// Takes the first login on record and removes its password for COMPANY_2, leaving it one
		// company.
		StandInState.Login alex = state.logins.values().iterator().next();
		alex.companyPasswords.remove(state.companyNamed(StandInState.COMPANY_2).pk);
		// Adds a second organisation under COMPANY_1 and links a customer user of this login to
		// it, so COMPANY_1 now offers two organisations.
		StandInState.Customer west = new StandInState.Customer();
		west.pk = state.nextPk();
		west.companyPk = state.companyNamed(StandInState.COMPANY_1).pk;
		west.org = "Harbor Foods West";
		state.customers.put(west.pk, west);
		StandInState.CustUser user = new StandInState.CustUser();
		user.pk = state.nextPk();
		user.customerPk = west.pk;
		user.loginPk = alex.pk;
		state.custUsers.put(user.pk, user);
		AppDriver.pointAt(server);
		Activity screen = AppDriver.launch();
		((TextView) screen.findViewById(R.id.userEditText)).setText(StandInState.MOBILE);
		screen = click(screen, R.id.loginButton);
		((TextView) screen.findViewById(R.id.inputCode)).setText(StandInState.OTP);
		screen = click(screen, R.id.verify_user);
		// The code leads straight to the password screen, with no company list in between.
		assertTrue(screen instanceof ERSPasswordActivity);
		((TextView) screen.findViewById(R.id.newpasswordEditText)).setText(StandInState.PASSWORD_1);
		screen = click(screen, R.id.changePwdButton);
		// With two organisations the list is shown, including the one added above.
		assertTrue(screen instanceof ERSCustomerActivity);
		assertTrue(AppDriver.describe(screen.getWindow().getDecorView()).contains("Harbor Foods West"));
	}

	/** An error envelope's message reaches the dialog; the screen acts once it is closed. */
	@Test
	public void showsErrorEnvelopeInDialog() {
		AppDriver.pointAt(server);
		AppDriver.launch();
		// A one-element array lets the anonymous callback hand the message back.
		String[] dismissed = new String[1];
		// Sends AjaxBean_getUserDetails directly, with an email the server has no login for.
		FNHttpRequest request = app().initRequest("AjaxBean_getUserDetails", new FNView("test", "test"));
		request.addToObjectHash("emailID", "nobody@example.com");
		FNHttpUtil.doRequest(new IHttpCallback() {
			@Override
			public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse response) {
			}

			@Override
			public void onHttpMsgDlgDismiss(IHTTPReq httpReq, FNHttpResponse response) {
				dismissed[0] = response.message();
			}
		}, request, true);
		// Waits for the request to finish so its error dialog is up.
		AppDriver.awaitHttp();
		// Must run before the next check: closing the dialog here is what calls
		// onHttpMsgDlgDismiss and fills dismissed.
		assertEquals("This login ID is not registered.", closeMessage());
		assertEquals("This login ID is not registered.", dismissed[0]);
	}

	/** Opens a page that asks for the site, as the menu's site pages do. */
	private static void openSitePage(Activity main) {
		// Adds a menu item whose only component is SitePage, named by its class and reusing an
		// existing title key, then opens it by its id.
		FNMenuFactory.factory().menuItems().add(FNGson.store().fromJson(FNMenuItem.class,
				"{\"id\":\"MENU_SITE_PAGE\",\"title\":\"MENU_INVITE_COWORKERS\",\"componentArray\":[{\"id\":\"SITE_PAGE\",\"compName\":\"" + SitePage.class.getName() + "\"}]}"));
		((FNMainActivity) main).navigateToMenu("MENU_SITE_PAGE", false);
		// Waits for the requests the page starts.
		AppDriver.awaitHttp();
	}

	private static ERSApplication app() {
		// The running application as ERSApplication, for its session, settings and URLs.
		return FNApplicationHelper.application(ERSApplication.class);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks, then returns the activity AppDriver.follow lands on, which is the same screen when
	 * the click only shows a message.
	 */
	private static Activity click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return AppDriver.follow(screen);
	}

	/** The message of the dialog in front, which it then closes with OK. */
	private static String closeMessage() {
		// Expects the message dialog to be the latest one shown; idling after OK lets its dismiss
		// handlers run before the text is returned.
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.fn_alert_message)).getText().toString();
		dialog.findViewById(R.id.submitButton).performClick();
		AppDriver.idle();
		return message;
	}
}
