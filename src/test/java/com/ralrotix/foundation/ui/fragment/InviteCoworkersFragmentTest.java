/*
 * Tests the invitation flow reached by switching to the Northwind Central organisation, which
 * lands on a promotion page before the main screen. One path skips the promotion, opens the invite
 * page from the menu, sends invitations, and then shares or saves the app's QR code. Another
 * invites straight from the promotion page, and a third skips inviting and gets only the code.
 * Assertions read the server's state: coworker records, the organisation's settings map captured
 * in setUp, and the action log.
 */
package com.ralrotix.foundation.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.util.FNFileUtil;
import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.foundation.ui.activity.AppsPromotionActivity;
import com.ralrotix.foundation.ui.activity.ERSMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.ProfileActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InviteCoworkersFragmentTest {
	StandInServer server;
	Map<String, Object> orgSettings;

	@Before
	public void setUp() {
		server = StandInServer.start(0);
		// Takes the settings map of the first customer whose org is Northwind Central; get throws
		// NoSuchElementException if there is none. The same map object is read again after the
		// invitation is sent.
		orgSettings = server.state().customers.values().stream().filter(c -> c.org.equals("Northwind Central")).findFirst().get().settings;
	}

	/** Northwind Central offers the mass email invitation: changing company to it opens the promotion page. */
	private Activity promotion() {
		Activity promo = AppDriver.toNorthwind(server);
		assertTrue(promo instanceof AppsPromotionActivity);
		return promo;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Skips the promotion page, which opens the main screen, then opens the invite menu item. */
	private Activity invitePageAfterSkippingPromotion() {
		Activity promo = promotion();
		promo.findViewById(R.id.skip_view).performClick();
		// Skipping finishes the promotion activity, and follow then returns the main screen it
		// started.
		assertTrue(promo.isFinishing());
		Activity main = AppDriver.follow(promo);
		assertTrue(main instanceof ERSMainActivity);
		((FNMainActivity) main).navigateToMenu("MENU_INVITE_COWORKERS", false);
		AppDriver.awaitHttp();
		return main;
	}

	private static Intent nextStartedActivity() {
		// Each call removes and returns the oldest intent Robolectric still holds, so the share
		// chooser must be taken before the image viewer below.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void invitesCoworkersThenSharesAndSavesTheAppCode() {
		Activity main = invitePageAfterSkippingPromotion();
		assertEquals(View.VISIBLE, main.findViewById(R.id.invite_coworker_container).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.qr_code_container).getVisibility());

		main.findViewById(R.id.next_btn).performClick();
		AppDriver.awaitHttp();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Elena and Omar: Alex and Chris have joined already.
		assertEquals("Invitations were emailed to 2 coworkers.", ((TextView) dialog.findViewById(R.id.fn_alert_message)).getText().toString());
		List<String> invited = new ArrayList<>();
		for (ProfileActions.Coworker c : ProfileActions.of(server.state()).coworkers.values())
			if (c.invited) invited.add(c.firstName);
		// The comparison is ordered, so it depends on the order in which the coworkers map yields
		// its values.
		assertEquals(List.of("Elena", "Omar"), invited);
		// After inviting, the organisation's mass email invitation flag reads false.
		assertEquals(false, orgSettings.get("showMassEmailInvitation"));

		dialog.findViewById(R.id.submitButton).performClick();
		AppDriver.awaitHttp();
		assertEquals(View.GONE, main.findViewById(R.id.invite_coworker_container).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.qr_code_container).getVisibility());
		// The QR image must be a BitmapDrawable holding a bitmap; any other drawable type fails
		// the cast.
		assertNotNull(((BitmapDrawable) ((ImageView) main.findViewById(R.id.qr_image)).getDrawable()).getBitmap());

		main.findViewById(R.id.share_url).performClick();
		Intent chooser = nextStartedActivity();
		// The chooser wraps the real send intent in EXTRA_INTENT, so the link is read from the
		// inner intent.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.ralrotix", share.getStringExtra(Intent.EXTRA_TEXT));

		main.findViewById(R.id.download_qr_code).performClick();
		File png = new File(FNFileUtil.mediaDir(), "QR_Code.png");
		// File.length is 0 for a missing file, so this also proves the PNG was written.
		assertTrue(png.length() > 0);
		Intent view = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/png", view.getType());
	}

	@Test
	public void invitingFromThePromotionPageOpensTheMainScreen() {
		Activity promo = promotion();
		promo.findViewById(R.id.next_btn).performClick();
		AppDriver.awaitHttp();
		ShadowDialog.getLatestDialog().findViewById(R.id.submitButton).performClick();
		// Confirming the invitation dialog finishes the promotion page instead of leaving it open.
		assertTrue(promo.isFinishing());
		Activity main = AppDriver.follow(promo);
		assertTrue(main instanceof ERSMainActivity);
		assertTrue(server.state().actionLog.contains("inviteUsers"));
	}

	@Test
	public void skipOnTheInvitePageShowsOnlyTheAppCode() {
		Activity main = invitePageAfterSkippingPromotion();
		main.findViewById(R.id.skip_view).performClick();
		AppDriver.idle();
		assertTrue(((FNMainActivity) main).getPageFragment() instanceof ShareQRCodeFragment);
		assertEquals(View.GONE, main.findViewById(R.id.invite_coworker_container).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.skip_view).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.qr_code_container).getVisibility());
		// Skipping sends nothing: the action log holds no inviteUsers.
		assertFalse(server.state().actionLog.contains("inviteUsers"));
	}
}
