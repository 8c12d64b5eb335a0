/*
 * Tests the schedule notification preferences under the Notifications menu. The terms page offers
 * Agree and Cancel, and agreeing leads to checkboxes tagged with preference keys. The test saves a
 * choice, sees it again on reopening, and reaches a summary page with "?". setUp logs in once per
 * test, openSchedulePrefs opens the menu and taps Schedule, and closeMessage dismisses the latest
 * dialog.
 */
package com.ralrotix.foundation.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.ralrotix.AppDriver;
import com.ralrotix.NotifViews;
import com.android.foundation.ui.activities.FNMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ERSNotificationFragmentTest {
	StandInServer server;
	Activity main;

	@Before
	public void setUp() {
		server = StandInServer.start(0);
		main = AppDriver.login(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private View openSchedulePrefs() {
		((FNMainActivity) main).navigateToMenu("MENU_NOTIFICATION", false);
		AppDriver.awaitHttp();
		NotifViews.click(main, "Schedule");
		return NotifViews.root(main);
	}

	private void closeMessage() {
		// Closes the message by its submitButton, then idles so the next screen is in place before
		// the test reads it.
		ShadowDialog.getLatestDialog().findViewById(com.ralrotix.R.id.submitButton).performClick();
		AppDriver.idle();
	}

	@Test
	public void agreesThenSavesSchedulePreferencesThatShowAgainOnReopening() {
		View screen = openSchedulePrefs();
		assertNotNull(NotifViews.withText(screen, "Notification terms"));
		assertTrue(((android.widget.TextView) screen.findViewById(com.ralrotix.R.id.termConditionView)).getText().toString().contains("Harbor Foods East"));
		NotifViews.click(main, "Agree");
		closeMessage();

		screen = NotifViews.root(main);
		// Each checkbox is found by a tag equal to its preference key.
		CheckBox publishEmail = screen.findViewWithTag("isSchPublishEmail");
		assertFalse(publishEmail.isChecked());
		publishEmail.performClick();
		NotifViews.click(main, "Save");
		closeMessage();

		// Reopening shows the boxes with no tap on Agree. Both the box ticked here and
		// isSchPublishNotif come back checked.
		screen = openSchedulePrefs();
		assertTrue(((CheckBox) screen.findViewWithTag("isSchPublishEmail")).isChecked());
		assertTrue(((CheckBox) screen.findViewWithTag("isSchPublishNotif")).isChecked());
		NotifViews.click(main, "?");
		assertTrue(((FNMainActivity) main).getPageFragment() instanceof NotificationSummaryFragment);
		assertNotNull(NotifViews.withText(NotifViews.root(main), "A shift is offered to me (Push)"));
	}

	/** Each row's boxes write the keys the asset names; a row without an email key shows a dash. */
	@Test
	public void rowsUseTheAssetsPreferenceKeys() {
		openSchedulePrefs();
		NotifViews.click(main, "Agree");
		closeMessage();
		View screen = NotifViews.root(main);
		// Each of these keys must tag a box on the screen; the key is the assertion's message, so
		// a failure names the missing one.
		for (String key : new String[]{"isSchPublishNotif", "isShiftChangeNotif", "isShiftChangeEmail", "isShiftOfferNotif", "isTimeOffNotif"})
			assertNotNull(key, screen.findViewWithTag(key));
		// The row is the label's parent; the email column shows a dash because the shift-offer row
		// has no email key among those listed above.
		View offerRow = (View) NotifViews.withText(screen, "A shift is offered to me").getParent();
		assertEquals(View.VISIBLE, offerRow.findViewById(com.ralrotix.R.id.emailDash).getVisibility());
	}

	@Test
	public void cancelOnTheTermsReturnsHome() {
		openSchedulePrefs();
		NotifViews.click(main, "Cancel");
		// Cancel on the terms leaves the page for the ClockFragment home page.
		assertTrue(((FNMainActivity) main).getPageFragment() instanceof com.ralrotix.zipclockers.fragment.ClockFragment);
	}
}
