/*
 * Logs in as Alex, opens the profile page and checks the details shown. It then changes the
 * profile picture through the system picker and follows the uploaded bytes to the server's stored
 * record and to the URL the app now holds. It ends by switching user, so the current user read
 * from the application afterwards is Jordan, not the user whose picture changed.
 */
package com.ralrotix.foundation.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

import standin.ProfileActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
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
	 * Reads a TextView's text by id from the whole activity; throws ClassCastException if the view
	 * is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheProfileAndChangesItsPicture() throws Exception {
		Activity main = AppDriver.login(server);
		((FNMainActivity) main).navigateToMenu("MENU_PROFILE", false);
		AppDriver.awaitHttp();
		assertEquals("Alex Morgan", text(main, R.id.loginUserName));
		assertEquals("alex.morgan@example.com", text(main, R.id.userMailAdd));
		assertEquals("202-555-0143", text(main, R.id.contactNo));
		assertEquals("+1", text(main, R.id.isd_code));
		assertEquals(View.VISIBLE, main.findViewById(R.id.email_id_verified_img).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.mobile_number_unverified_img).getVisibility());
		// Email and phone number are shown here but cannot be edited.
		assertFalse(main.findViewById(R.id.userMailAdd).isEnabled());
		assertFalse(main.findViewById(R.id.contactNo).isEnabled());

		// The gallery stands in as the picker's result: a small PNG.
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
		Uri picked = Uri.parse("content://gallery.standin/images/photo.png");
		// The content resolver hands back these bytes when the app opens the picked URI.
		shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
		main.findViewById(R.id.profileImg).performClick();
		// Tapping the picture must start an activity for result with ACTION_GET_CONTENT.
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		// Delivers the picked URI as a RESULT_OK reply to that same request, as the gallery would.
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
		AppDriver.awaitHttp();
		assertEquals("Your profile picture has been updated.",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fn_alert_message)).getText().toString());

		ProfileActions.Picture stored = ProfileActions.of(server.state()).pictures.get(1008L);
		assertArrayEquals(png, stored.bytes);
		// The server stored exactly the picked bytes, with the PNG type.
		assertEquals("image/png", stored.fileType);
		// The drawer shows the new picture, which the stand-in serves at its URL.
		String url = FNApplicationHelper.application(ERSApplication.class).getCurrentUser().objUrl;
		// The current user's picture URL names the stored record's key.
		assertTrue(url.contains("/profile-images/" + stored.pk));
		try (InputStream in = new URL(url).openStream()) {
			// Fetching that URL returns the same bytes that were uploaded.
			assertArrayEquals(png, in.readAllBytes());
		}

		// Jordan, logged in at the same organisation, has a picture of his own: none yet.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the picker, answered above
		// Logs Alex out, logs in as Jordan and picks Harbor Foods East; Jordan's own picture field
		// stays unset.
		AppDriver.pick(AppDriver.loginAsJordan(server, AppDriver.logout(main)), "Harbor Foods East");
		assertNull(FNApplicationHelper.application(ERSApplication.class).getCurrentUser().profilePicture);
	}
}
