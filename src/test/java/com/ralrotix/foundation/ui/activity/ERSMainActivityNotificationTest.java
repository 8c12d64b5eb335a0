/*
 * Checks how the main screen routes a tapped push notification. Each test builds ERSMainActivity
 * directly with an EONotification extra, after setUp has logged in through AppDriver. landOn
 * returns whichever page fragment the activity shows once its HTTP calls settle. The tests compare
 * a mapped page ID, an unmapped one, and a notification for a different site pk.
 */
package com.ralrotix.foundation.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralrotix.AppDriver;
import com.ralrotix.foundation.ui.fragment.ERSNotificationFragment;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.EONotification;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.fragment.FNFragmentLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ERSMainActivityNotificationTest {
	StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start(0);
		AppDriver.login(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The main screen as the login service opens it for a tapped push notification. */
	private FNFragment landOn(String pageID, long sitePk) {
		// The second argument is the site pk that the tests vary, and the last is the current
		// time.
		EONotification notification = new EONotification("Your preferences changed", sitePk, 1004, System.currentTimeMillis());
		notification.pageID = pageID;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ERSMainActivity.class).putExtra("eoNotification", notification);
		ERSMainActivity main = Robolectric.buildActivity(ERSMainActivity.class, intent).setup().get();
		// Waiting for HTTP lets the page chosen for the notification load before getPageFragment
		// reads it.
		AppDriver.awaitHttp();
		return main.getPageFragment();
	}

	@Test
	public void opensTheMappedPageOfANotificationForTheCurrentSite() {
		FNFragment page = landOn("SCHEDULE_NOTIF_PREF", 1005);
		assertTrue(page instanceof ERSNotificationFragment);
		assertEquals("Schedule", page.getArguments().getString("headerTxt"));
		// The mapped page opens with the Schedule header and shows its terms layout.
		assertEquals(android.view.View.VISIBLE, page.getView().findViewById(com.ralrotix.R.id.termConditionLayout).getVisibility());
	}

	@Test
	public void anUnmappedPageOpensTheNotificationMenuAndAnotherSiteOpensNothing() {
		// An unmapped page ID falls back to a loader fragment and records MENU_NOTIFICATION as the
		// last clicked menu.
		assertTrue(landOn("SHIFT_REMINDER", 1005) instanceof FNFragmentLoader);
		assertEquals("MENU_NOTIFICATION", FNApplicationHelper.application().lastClickedMenu.getId());
		// For site 1006 the main screen stays on its clock page instead of the notification's
		// page.
		assertTrue(landOn("SCHEDULE_NOTIF_PREF", 1006) instanceof com.ralrotix.zipclockers.fragment.ClockFragment);
	}
}
