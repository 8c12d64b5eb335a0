/*
 * Tests the change-password page, both for a successful change and for the two ways a change is
 * turned down. setUp keeps the companyPasswords map of the first login in the server state. The
 * tests read that map after each submit, so they rely on the server changing it in place. submit
 * fills the old, new and confirm fields, taps the button and waits. dialogMessage reads the text
 * of the latest alert dialog.
 */
package com.ralrotix.foundation.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.activities.FNMainActivity;
import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.foundation.ERSApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandInServer;
import standin.StandInState;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest {
	StandInServer server;
	Map<Long, String> passwords;

	@Before
	public void setUp() {
		server = StandInServer.start(0);
		passwords = server.state().logins.values().iterator().next().companyPasswords;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Activity changePasswordPage() {
		Activity main = AppDriver.login(server);
		((FNMainActivity) main).navigateToMenu("MENU_CHANGE_PASSWORD", false);
		AppDriver.awaitHttp();
		return main;
	}

	private static void submit(Activity main, String oldPassword, String newPassword, String confirm) {
		((TextView) main.findViewById(R.id.oldpasswordEditText)).setText(oldPassword);
		((TextView) main.findViewById(R.id.newpasswordEditText)).setText(newPassword);
		((TextView) main.findViewById(R.id.confirmpasswordEditText)).setText(confirm);
		main.findViewById(R.id.submitButton).performClick();
		AppDriver.awaitHttp();
	}

	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message)).getText().toString();
	}

	@Test
	public void changesThePasswordAndReturnsHome() {
		Activity main = changePasswordPage();
		// PASSWORD_1 is the password the login was set up with, so this change is accepted and
		// replaces it in the map.
		submit(main, StandInState.PASSWORD_1, "Harbor#2025", "Harbor#2025");
		assertEquals("Your password has been changed.", dialogMessage());
		assertTrue(passwords.containsValue("Harbor#2025"));
		assertFalse(passwords.containsValue(StandInState.PASSWORD_1));

		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		// AppDriver.idle runs the queued work, so the page switch after closing the dialog is
		// visible to the next assertions.
		AppDriver.idle();
		// Kept for the next automatic login, and back on the home menu.
		assertEquals("Harbor#2025", FNApplicationHelper.application(ERSApplication.class).password());
		assertTrue(((FNMainActivity) main).getPageFragment() instanceof com.ralrotix.zipclockers.fragment.ClockFragment);
	}

	@Test
	public void aMismatchOrAWrongOldPasswordChangesNothing() {
		Activity main = changePasswordPage();
		// The latest dialog is remembered so the test can show that a mismatch opens no new
		// dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		submit(main, StandInState.PASSWORD_1, "Harbor#2025", "Harbor#2026");
		// A mismatch is reported in a popup window on the page itself, and no
		// "AjaxBean_changePassword" action reaches the server.
		PopupWindow error = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("The new and confirm passwords do not match.", ((TextView) error.getContentView()).getText().toString());
		assertEquals(before, ShadowDialog.getLatestDialog());
		assertFalse(server.state().actionLog.contains("AjaxBean_changePassword"));

		// A wrong old password passes the page's checks and is refused by the server in a dialog.
		// The stored password stays PASSWORD_1, and closing the dialog leaves
		// ChangePasswordFragment on screen.
		submit(main, "Wrong#1", "Harbor#2025", "Harbor#2025");
		assertEquals("The old password is incorrect.", dialogMessage());
		assertTrue(passwords.containsValue(StandInState.PASSWORD_1));
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		AppDriver.idle();
		assertTrue(((FNMainActivity) main).getPageFragment() instanceof ChangePasswordFragment);
	}
}
