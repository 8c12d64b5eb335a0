/*
 * Tests the inbox of kept notifications. Two entries are written into the "NotificationListPref"
 * shared preferences under "notifications". One is then checked and cleared once the confirmation
 * dialog is accepted. The test checks the list count, the "altanotifications" preference and the
 * inbox tab under the Notifications menu. NotifViews helpers find views by text and tap buttons by
 * their label.
 */
package com.ralrotix.foundation.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ralrotix.AppDriver;
import com.ralrotix.NotifViews;
import com.ralrotix.R;
import com.ralrotix.foundation.entity.ERSNotification;
import com.android.foundation.json.FNGson;
import com.android.foundation.ui.activities.FNMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ERSMessageFragmentTest {
	StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void listsKeptNotificationsAndClearsTheCheckedOnesAfterConfirming() {
		Activity main = AppDriver.login(server);
		long now = System.currentTimeMillis();
		// The entries are written with commit before the inbox opens, so the page finds both when
		// it loads.
		RuntimeEnvironment.getApplication().getSharedPreferences("NotificationListPref", Context.MODE_PRIVATE).edit()
				.putString("notifications", FNGson.store().toJson(List.of(new ERSNotification("Your shift on Friday changed", 1005, 1004, now),
						new ERSNotification("A new schedule is published", 1005, 1004, now)))).commit();
		((FNMainActivity) main).navigateToMenu("MENU_INBOX", false);
		AppDriver.awaitHttp();
		ListView list = NotifViews.root(main).findViewById(R.id.searchList);
		assertEquals(2, list.getAdapter().getCount());

		// The checkbox sits in the view two levels above the message's text view.
		CheckBox firstRow = ((android.view.View) NotifViews.withText(list, "Your shift on Friday changed").getParent().getParent()).findViewById(R.id.rowCheckBox);
		firstRow.performClick();
		NotifViews.click(main, "Clear");
		// Tapping Clear only opens a confirmation dialog; nothing is removed until its
		// submitButton is tapped.
		assertNotNull(ShadowDialog.getLatestDialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		AppDriver.idle();

		// The list is looked up again after the clear, so the count is read from the view now on
		// screen.
		list = NotifViews.root(main).findViewById(R.id.searchList);
		assertEquals(1, list.getAdapter().getCount());
		assertNull(NotifViews.withText(list, "Your shift on Friday changed"));
		// The default of "" keeps contains from failing when the key is absent.
		String kept = RuntimeEnvironment.getApplication().getSharedPreferences("NotificationListPref", Context.MODE_PRIVATE).getString("altanotifications", "");
		assertEquals(false, kept.contains("Friday"));

		// The Notifications menu's inbox tab, shown again after another tab, lists it once.
		((FNMainActivity) main).navigateToMenu("MENU_NOTIFICATION", false);
		AppDriver.awaitHttp();
		// Switching to Schedule and back to Inbox must not add the remaining notification a second
		// time.
		NotifViews.click(main, "Schedule");
		NotifViews.click(main, "Inbox");
		assertEquals(1, ((ListView) NotifViews.root(main).findViewById(R.id.searchList)).getAdapter().getCount());
	}
}
