/*
 * Tests that clock notification preferences persist. The test opens the Clock section of the
 * notification menu, accepts the Agree prompt, toggles two checkboxes and saves. It then reopens
 * the section and checks that each changed box kept its new state and the untouched box did not
 * change. NotifViews clicks controls by their label and gives the screen root. The checkboxes are
 * found by tag.
 */
package com.ralrotix.zipclockers.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.ralrotix.AppDriver;
import com.ralrotix.NotifViews;
import com.ralrotix.R;
import com.android.foundation.ui.activities.FNMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClockNotificationFragmentTest {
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
	 * Navigates to the notification menu, opens the Clock section and returns the root view, so
	 * the caller can look up checkboxes by tag.
	 */
	private View openClockPrefs(Activity main) {
		((FNMainActivity) main).navigateToMenu("MENU_NOTIFICATION", false);
		AppDriver.awaitHttp();
		NotifViews.click(main, "Clock");
		return NotifViews.root(main);
	}

	/**
	 * Dismisses the latest dialog with its submit button. Only idle is needed; no request is
	 * waited for.
	 */
	private void closeMessage() {
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		AppDriver.idle();
	}

	@Test
	public void savesClockPreferencesThatShowAgainOnReopening() {
		Activity main = AppDriver.login(server);
		openClockPrefs(main);
		NotifViews.click(main, "Agree");
		closeMessage();
		View screen = NotifViews.root(main);
		CheckBox breakDue = screen.findViewWithTag("isBreakDueNotif");
		assertTrue(breakDue.isChecked());
		// Break-due starts checked, so this click turns it off. The punch-edit email box is
		// flipped the other way.
		breakDue.performClick();
		((CheckBox) screen.findViewWithTag("isPunchEditEmail")).performClick();
		NotifViews.click(main, "Save");
		closeMessage();

		// Reopening reads the saved values. Missed-punch, which was never touched, is expected to
		// stay checked.
		screen = openClockPrefs(main);
		assertFalse(((CheckBox) screen.findViewWithTag("isBreakDueNotif")).isChecked());
		assertTrue(((CheckBox) screen.findViewWithTag("isPunchEditEmail")).isChecked());
		assertTrue(((CheckBox) screen.findViewWithTag("isMissedPunchNotif")).isChecked());
	}
}
