/*
 * Tests the contacts page: the alphabetical list with section letters, filtering by search,
 * opening a contact's details, and the call, message and email actions with the intents they
 * start. rows flattens the adapter into texts, taking the section letter from header rows and the
 * person's name from the others. awaitRows first waits until the list has the expected number of
 * rows.
 */
package com.ralrotix.foundation.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNActivity;
import com.ralrotix.AppDriver;
import com.ralrotix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {
	StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The texts of the list's rows: section letters and contact names. */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row counts as a header when its headerContainer is VISIBLE, and only then is
			// rowHeader read instead of person_name.
			boolean header = row.findViewById(R.id.headerContainer).getVisibility() == View.VISIBLE;
			texts.add(((TextView) row.findViewById(header ? R.id.rowHeader : R.id.person_name)).getText().toString());
		}
		return texts;
	}

	/**
	 * Waiting for count rows makes sure the filtered or restored list is read, not the list as it
	 * was before.
	 */
	private static List<String> awaitRows(ListView list, int count) {
		AppDriver.awaitRows(list, count);
		return rows(list);
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void findsACoworkerAndReachesThem() throws Exception {
		Activity main = AppDriver.login(server);
		((FNMainActivity) main).navigateToMenu("MENU_CONTACTS", false);
		AppDriver.awaitHttp();
		ListView list = main.findViewById(R.id.list_view);
		// Four contacts, each under its own letter, make eight rows.
		assertEquals(List.of("J", "Jordan Lee", "P", "Priya Shah", "S", "Sam Carter", "T", "Taylor Brooks"), rows(list));

		AppDriver.search(main, "pri");
		assertEquals(List.of("Priya Shah"), awaitRows(list, 1));
		AppDriver.clearSearch(main, true);
		awaitRows(list, 8);

		ListAdapter adapter = list.getAdapter();
		// Position 1 is Jordan Lee, since position 0 is the header "J".
		adapter.getView(1, null, list).performClick();
		AppDriver.idle();
		assertEquals("Jordan Lee", ((TextView) main.findViewById(R.id.contactName)).getText().toString());
		// The number is shown with dashes, while the call and message intents carry only the
		// digits.
		assertEquals("202-555-0178", ((TextView) main.findViewById(R.id.contactNo)).getText().toString());
		assertEquals("jordan.lee@example.com", ((TextView) main.findViewById(R.id.userMailAdd)).getText().toString());

		// The call asks for the phone permission first, and is placed once it is granted.
		main.findViewById(R.id.callViewContainer).performClick();
		// The first tap only asks for CALL_PHONE. The test grants it and calls
		// onRequestPermissionsResult itself, as a user accepting would, and only then is
		// ACTION_CALL started.
		assertEquals(FNActivity.PERMISSION_CALL, shadowOf(main).getLastRequestedPermission().requestCode);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		main.onRequestPermissionsResult(FNActivity.PERMISSION_CALL, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:2025550178", call.getDataString());

		main.findViewById(R.id.msgViewContainer).performClick();
		// Message and email start their intents at once, with no permission step.
		assertEquals("smsto:2025550178", nextStarted().getDataString());
		main.findViewById(R.id.emailViewContainer).performClick();
		assertEquals("mailto:jordan.lee@example.com", nextStarted().getDataString());
	}
}
