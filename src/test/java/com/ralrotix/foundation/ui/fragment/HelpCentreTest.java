/*
 * Drives the help centre end to end under Robolectric, against a StandInServer started anew for
 * each test. A test opens the help screen from a link on the login screen, then taps list rows
 * found by their shown text. It checks the page fragment, the texts on screen, the video controls,
 * and what the server logged or recorded. The helpers at the bottom are shared between tests.
 * openFromLogin points AppDriver at this test's server before launching, so it only works after
 * setUp. click pairs every tap with AppDriver.awaitHttp before any assertion runs.
 */
package com.ralrotix.foundation.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.base.FNFragment;
import com.google.gson.JsonObject;
import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.foundation.ui.activity.ERSHelpActivity;
import com.ralrotix.foundation.ui.activity.ERSLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.concurrent.TimeUnit;

import standin.HelpActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {
	/**
	 * Assigned in setUp and stopped in tearDown, so each test reads only the action log and
	 * recorded requests of its own server.
	 */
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
	public void helpLinkOpensHelpCentreWhoseRowsOpenTheirScreensAndHomeGoesBackToLogin() {
		// The slider_container link on login leads to the help hub; contact_us_container, used
		// further down, lands straight on the contact form.
		Activity help = openFromLogin(R.id.slider_container);
		assertTrue(help instanceof ERSHelpActivity);
		String shown = AppDriver.describe(help.getWindow().getDecorView());
		// The described screen is passed as the failure message, so a failing run prints what was
		// actually shown.
		assertTrue(shown, shown.contains("\"Help topics\"") && shown.contains("\"Contact us\""));
		click(row(help, "Contact us"));
		assertTrue(page(help) instanceof ContactUsFragment);
		// Back leaves the contact form for the hub, whose rows the next tap looks up afresh.
		help.onBackPressed();
		AppDriver.idle();
		click(row(help, "Help topics"));
		click(row(help, "After you register"));
		assertTrue(page(help) instanceof RegistrationHelpFragment);
		assertTrue(text(help, R.id.registration_help_text).startsWith("Your registration request has reached your employer."));
		help.findViewById(R.id.homeBtn).performClick();
		assertTrue(AppDriver.follow(help) instanceof ERSLoginActivity);
	}

	@Test
	public void helpTopicOpensItsFaqWhoseAnswersExpandCollapseAndKeepTheirState() {
		Activity help = openFromLogin(R.id.slider_container);
		click(row(help, "Help topics"));
		click(row(help, "Logging in"));
		assertTrue(page(help) instanceof FAQFragment);
		View row = row(help, "I did not get a verification code");
		ViewGroup steps = row.findViewById(R.id.faq_desc_container);
		assertEquals(View.GONE, steps.getVisibility());
		click(row);
		assertEquals(View.VISIBLE, steps.getVisibility());
		// One child per step: this answer has three, and the last is labelled Step 3.
		assertEquals(3, steps.getChildCount());
		String shown = AppDriver.describe(row);
		assertTrue(shown, shown.contains("\"Ask for a new code\"") && shown.contains("\"Step 3\"") && shown.contains("\"Tap Resend code.\""));
		assertEquals("▲", text(row, R.id.expand_icon));
		// A redrawn row comes back open.
		page(help).notifyListItemDateSetChanged();
		AppDriver.idle();
		row = row(help, "I did not get a verification code");
		assertEquals(View.VISIBLE, row.findViewById(R.id.faq_desc_container).getVisibility());
		click(row);
		assertEquals(View.GONE, row.findViewById(R.id.faq_desc_container).getVisibility());
		assertEquals("▼", text(row, R.id.expand_icon));
		// Counts loadHelpData entries over the whole test; any extra fetch, such as one caused by
		// the redraw above, raises the count past two and fails.
		assertEquals(2, server.state().actionLog.stream().filter("loadHelpData"::equals).count());
	}

	@Test
	public void helpVideoPlaysTheTopicUrlAndItsControlsRespond() {
		Activity help = openFromLogin(R.id.slider_container);
		click(row(help, "Help topics"));
		click(row(help, "Video: getting started"));
		VideoView video = help.findViewById(R.id.videoview);
		ShadowVideoView player = shadowOf(video);
		// The path is the server's base URL plus the topic's relative path, so the player follows
		// this test's server.
		assertEquals(server.baseUrl() + "help/videos/getting_started.mp4", player.getVideoPath());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		// Robolectric plays no media, so the test sets a duration and fires the prepared listener
		// by hand; 125000 ms is 125 s, that is 2 min 5 s, shown as 02:05.
		player.setDuration(125000);
		player.getOnPreparedListener().onPrepared(null);
		assertEquals("02:05", text(help, R.id.total));
		help.findViewById(R.id.next).performClick();
		// From position 0, next moves the video to 10000 ms, a ten-second step.
		assertEquals(10000, video.getCurrentPosition());
		help.findViewById(R.id.pause).performClick();
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		assertEquals("▶", text(help, R.id.pause));
		View controls = help.findViewById(R.id.showProgress);
		// Tapping the video area toggles the control bar: the first tap hides it and the second
		// shows it again.
		help.findViewById(R.id.relative).performClick();
		assertEquals(View.GONE, controls.getVisibility());
		help.findViewById(R.id.relative).performClick();
		assertEquals(View.VISIBLE, controls.getVisibility());
		// Advancing the main looper five seconds with no tap must hide the shown controls on their
		// own.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(View.GONE, controls.getVisibility());
	}

	@Test
	public void contactUsFromLoginRefusesEmptyFieldsThenSendsThanksAndResets() {
		Activity help = openFromLogin(R.id.contact_us_container);
		assertTrue(page(help) instanceof ContactUsFragment);
		help.findViewById(R.id.submit_btn).performClick();
		AppDriver.awaitHttp();
		assertEquals("Please fill in all mandatory fields.", lastError());
		// The empty form is refused before any request: the server never logs saveContactUs.
		assertFalse(server.state().actionLog.contains("FBAjaxBean_saveContactUs"));

		fillContactForm(help, "sam.lee@example.com");
		help.findViewById(R.id.submit_btn).performClick();
		AppDriver.awaitHttp();
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertEquals("Thank you. We will get back to you soon.", text(thanks.getWindow().getDecorView(), R.id.fn_alert_message));
		thanks.findViewById(R.id.submitButton).performClick();
		// Dismissing the thank-you dialog clears the form, checked here on description and email.
		assertEquals("", text(help, R.id.descriptionView));
		assertEquals("", text(help, R.id.emailid_edittext));

		// The first payload the contact handler recorded; the asserted values mirror
		// fillContactForm, while category and apiKey are only checked for presence.
		JsonObject sent = server.handlers(HelpActions.class).contactUs.get(0);
		assertEquals("sam.lee@example.com", sent.get("emailID").getAsString());
		assertEquals("Sam", sent.get("firstName").getAsString());
		assertEquals("The app closes when I open my schedule.", sent.get("description").getAsString());
		assertEquals(2, sent.get("usrType").getAsInt());
		assertTrue(sent.has("category") && sent.has("apiKey"));
	}

	@Test
	public void contactUsRefusesAnInvalidEmail() {
		Activity help = openFromLogin(R.id.contact_us_container);
		fillContactForm(help, "sam.lee@");
		help.findViewById(R.id.submit_btn).performClick();
		AppDriver.awaitHttp();
		assertEquals("Please enter a valid email ID.", lastError());
		// The malformed address stops the submit in the app, so the handler recorded nothing.
		assertTrue(server.handlers(HelpActions.class).contactUs.isEmpty());
	}

	private Activity openFromLogin(int linkId) {
		AppDriver.pointAt(server);
		Activity login = AppDriver.launch();
		login.findViewById(linkId).performClick();
		return AppDriver.follow(login);
	}

	/**
	 * Fills every contact field with fixed values except the email, which each test chooses to
	 * take the valid or invalid path.
	 */
	private static void fillContactForm(Activity help, String email) {
		((TextView) help.findViewById(R.id.emailid_edittext)).setText(email);
		((TextView) help.findViewById(R.id.contactNumber)).setText("2025550188");
		((TextView) help.findViewById(R.id.firstName_edittext)).setText("Sam");
		((TextView) help.findViewById(R.id.lastName_edittext)).setText("Lee");
		((TextView) help.findViewById(R.id.descriptionView)).setText("The app closes when I open my schedule.");
	}

	/**
	 * Casts to FNActivity, so it throws ClassCastException for any other activity.
	 */
	static FNFragment page(Activity activity) {
		return ((FNActivity) activity).getPageFragment();
	}

	/** The row of the page's list that shows the text. */
	static View row(Activity activity, String text) {
		// getChildCount and getChildAt cover only the rows laid out on screen, not every adapter
		// item, so a row out of view is not found.
		ListView list = page(activity).getView().findViewById(R.id.list_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			// The text is matched with its quotes, so a longer label that merely contains it does
			// not match; searching Help does not match a row described as "Help topics".
			if (AppDriver.describe(list.getChildAt(i)).contains('"' + text + '"'))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text + " in\n" + AppDriver.describe(list));
	}

	static void click(View view) {
		// Every row tap in the tests goes through here, so each one runs AppDriver.awaitHttp
		// before the next step.
		view.performClick();
		AppDriver.awaitHttp();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if no
		// view has the id.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The message of the red error bar, or of the toast shown in its place. */
	static String lastError() {
		// A popup window, when one was shown, is taken as the error bar and its content view is
		// read as a TextView; otherwise the latest toast's text is returned.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null)
			return ((TextView) popup.getContentView()).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}
}
