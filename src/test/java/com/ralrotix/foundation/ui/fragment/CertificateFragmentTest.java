/*
 * Tests the certificates page: one row each for an approved, an open and an expired certification,
 * and applying for the open one. Rows are read by asking the ListView's adapter for new views, and
 * the shown dates are compared with the server's certificate records formatted as MM/dd/yyyy.
 * After the application, the test checks the server record, closes the dialog and reads the
 * reloaded row again.
 */
package com.ralrotix.foundation.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.ralrotix.AppDriver;
import com.ralrotix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ProfileActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CertificateFragmentTest {
	StandInServer server;

	@Before
	public void setUp() {
		server = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static View row(Activity main, int position) {
		ListView list = main.findViewById(R.id.list_view);
		// A null convertView makes the adapter build a fresh row on each call, so a row fetched
		// before a reload keeps the old data; that is why row 1 is fetched again at the end.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The certification's date as the list shows it. */
	private String date(String type) {
		// The first certificate of that type in the server state; get() throws if none matches.
		return ProfileActions.of(server.state()).certificates.values().stream().filter(c -> c.type.equals(type)).findFirst().get()
				.validUpTo.format(java.time.format.DateTimeFormatter.ofPattern("MM/dd/yyyy"));
	}

	@Test
	public void appliesForACertificationAndShowsItApplied() {
		Activity main = AppDriver.login(server);
		((FNMainActivity) main).navigateToMenu("MENU_CERTIFICATES", false);
		AppDriver.awaitHttp();
		// The test relies on the list order approved, open, expired at positions 0, 1 and 2.
		View done = row(main, 0), open = row(main, 1), expired = row(main, 2);
		assertEquals("Food Handler", text(done, R.id.certificateType));
		assertEquals("Approved", text(done, R.id.certAppliedStatus));
		assertEquals(View.GONE, done.findViewById(R.id.certApplyButton).getVisibility());
		assertEquals("Valid up to " + date("Forklift Operation"), text(open, R.id.certificateExpiredDate));
		assertEquals("Expired on " + date("First Aid"), text(expired, R.id.certificateExpiredDate));
		// An expired date is drawn in the colour #C62828 as well as being worded "Expired on".
		assertEquals(Color.parseColor("#C62828"), ((TextView) expired.findViewById(R.id.certificateExpiredDate)).getCurrentTextColor());

		open.findViewById(R.id.certApplyButton).performClick();
		AppDriver.awaitHttp();
		assertEquals("Your application for Forklift Operation has been sent.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message)).getText().toString());
		ProfileActions.Certificate forklift = ProfileActions.of(server.state()).certificates.values().stream()
				.filter(c -> c.type.equals("Forklift Operation")).findFirst().get();
		// The server record now has status "APPLIED", while the reloaded row shows it as
		// "Applied".
		assertEquals("APPLIED", forklift.status);

		// Closing the message reloads the list, which now shows the certification applied.
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		AppDriver.awaitHttp();
		View applied = row(main, 1);
		assertEquals("Applied", text(applied, R.id.certAppliedStatus));
		assertEquals(View.VISIBLE, applied.findViewById(R.id.certAppliedStatus).getVisibility());
		assertEquals(View.GONE, applied.findViewById(R.id.certApplyButton).getVisibility());
	}
}
