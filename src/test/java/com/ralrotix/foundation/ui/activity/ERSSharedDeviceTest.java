/*
 * Tests the shared-device setting, which is kept as a "shared_device" row in the ers content
 * provider, both through the app's menu toggle and through its logout. markedShared and markShared
 * read and write that row directly. awaitDialog and the polling loops wait for provider work on a
 * worker thread to post back to the main looper. Turning sharing on logs out and clears the saved
 * login ID, while turning it off keeps the session on the main screen.
 */
package com.ralrotix.foundation.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.component.FNAlertDialog;
import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.foundation.ERSApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.StandInState;

/**
 * The shared-device state lives in the ers provider of the suite's apps (content://<package>/ers);
 * here the provider registered for the package that R.array.shared_device_app_packages lists
 * stands in for the other app's.
 */
@RunWith(RobolectricTestRunner.class)
public class ERSSharedDeviceTest {
	/**
	 * The provider URI that every query and insert here uses.
	 */
	static final Uri ERS = Uri.parse("content://com.ralrotix/ers");
	StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static boolean markedShared() {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ERS, null, "key = ?", new String[]{"shared_device"}, null)) {
			// The device counts as shared only when the query returns at least one row. A null
			// cursor counts as not shared.
			return c != null && c.moveToFirst();
		}
	}

	/** Marks the device shared as another app of the suite would. */
	private static void markShared() {
		ContentValues row = new ContentValues();
		row.put("key", "shared_device");
		// The value is a JSON object with isSharedDevice set to true.
		row.put("value", "{\"isSharedDevice\":true}");
		RuntimeEnvironment.getApplication().getContentResolver().insert(ERS, row);
	}

	private static ERSApplication app() {
		return FNApplicationHelper.application(ERSApplication.class);
	}

	/** Lets the provider task on its worker thread finish and post its answer. */
	private static Dialog awaitDialog(Dialog before) throws InterruptedException {
		// Polls up to 200 times at 10 ms, about 2 seconds, until the latest dialog is an
		// FNAlertDialog other than the one given. After the deadline it returns whatever dialog is
		// latest.
		for (int i = 0; i < 200 && (ShadowDialog.getLatestDialog() == before || !(ShadowDialog.getLatestDialog() instanceof FNAlertDialog)); i++) {
			Thread.sleep(10);
			AppDriver.idle();
		}
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void toggleMarksDeviceSharedAndLogsOutClearingCredentials() throws Exception {
		Activity main = AppDriver.login(server);
		assertTrue(app().savedLoginInfo().readableLoginID() != null);
		// The dialog showing before navigation is kept so that awaitDialog can tell when a new one
		// appears.
		Dialog before = ShadowDialog.getLatestDialog();
		((FNMainActivity) main).navigateToMenu("MENU_SHARED_DEVICE", false);
		Dialog confirm = awaitDialog(before);
		confirm.findViewById(R.id.submitButton).performClick();
		Activity screen = main;
		// Follows the screen for up to 200 rounds of 10 ms until the login activity appears.
		for (int i = 0; i < 200 && !(screen instanceof ERSLoginActivity); i++) {
			Thread.sleep(10);
			screen = AppDriver.follow(screen);
		}
		assertTrue(screen instanceof ERSLoginActivity);
		assertTrue(markedShared());
		// Turning sharing on logs the user out on the server and clears the saved login ID.
		assertTrue(server.state().loggedIn().isEmpty());
		assertNull(app().savedLoginInfo().readableLoginID());
	}

	@Test
	public void logoutKeepsLoginIdOnlyWhenDeviceIsNotShared() {
		AppDriver.login(server);
		// On a device that is not shared, clearing the preferences keeps the mobile login ID.
		// After markShared, the same call clears the ID and resets isEmailLogin.
		app().removeSharedPrefData();
		assertTrue(StandInState.MOBILE.equals(app().savedLoginInfo().readableLoginID()));
		markShared();
		app().removeSharedPrefData();
		assertNull(app().savedLoginInfo().readableLoginID());
		assertFalse(app().savedLoginInfo().isEmailLogin);
	}

	@Test
	public void toggleOnSharedDeviceStopsSharing() throws Exception {
		Activity main = AppDriver.login(server);
		markShared();
		Dialog before = ShadowDialog.getLatestDialog();
		((FNMainActivity) main).navigateToMenu("MENU_SHARED_DEVICE", false);
		Dialog confirm = awaitDialog(before);
		TextView message = confirm.findViewById(R.id.fn_alert_message);
		// With the device already shared, the confirmation asks to stop sharing.
		assertEquals(main.getString(R.string.shared_device_disable), message.getText().toString());
		confirm.findViewById(R.id.submitButton).performClick();
		// Polls up to 200 times until the shared_device row is gone.
		for (int i = 0; i < 200 && markedShared(); i++) {
			Thread.sleep(10);
			AppDriver.idle();
		}
		assertFalse(markedShared());
		// Turning sharing off leaves the user on the main screen.
		assertTrue(AppDriver.follow(main) instanceof ERSMainActivity);
	}
}
