/*
 * Tests the feedback page. The first test fills in a rating, a feedback type, a text and one file
 * attachment, sends them, and checks the thank-you dialog, the reset form and the JSON the
 * server's HelpActions handler recorded. The second test checks the limits of ten files and five
 * megabytes. pick answers the attachment chooser: it takes the started chooser intent and feeds
 * back a result with one Uri as data or several as ClipData. file writes a small UTF-8 file in the
 * cache directory for it.
 */
package com.ralrotix.foundation.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.foundation.ui.activities.FNMainActivity;
import com.google.gson.JsonObject;
import com.ralrotix.AppDriver;
import com.ralrotix.R;
import com.ralrotix.foundation.ui.component.smileyrating.ERSRating;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import standin.HelpActions;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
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
	public void feedbackFromMainMenuSendsRatingTypeTextAndAttachmentThenResets() throws Exception {
		Activity main = openFeedback();
		assertEquals("alex.morgan@example.com", HelpCentreTest.text(main, R.id.emailid_edittext));
		ERSRating rating = main.findViewById(R.id.ratingView);
		// The child at index 3 is the fourth smiley, which is sent as rating 4.
		rating.getChildAt(3).performClick(); // Good
		((RadioButton) main.findViewById(R.id.suggestion_radio_button)).setChecked(true);
		((TextView) main.findViewById(R.id.descriptionView)).setText("Show my hours on the clock screen.");
		pick(main, file(main, "hours.txt", "Week 12: 38.5 h"));
		ViewGroup attachments = main.findViewById(R.id.attachmentRow);
		assertEquals(View.VISIBLE, attachments.getVisibility());
		// AppDriver.describe's text of the attachment row holds the quoted file name once the file
		// is added.
		assertTrue(AppDriver.describe(attachments).contains("\"hours.txt\""));

		main.findViewById(R.id.submitButton).performClick();
		AppDriver.awaitHttp();
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertEquals("Thank you for your feedback.", HelpCentreTest.text(thanks.getWindow().getDecorView(), R.id.fn_alert_message));
		// Closing the thank-you dialog clears the description and removes every attachment view.
		thanks.findViewById(R.id.submitButton).performClick();
		assertEquals("", HelpCentreTest.text(main, R.id.descriptionView));
		assertEquals(0, attachments.getChildCount());

		// The first feedback the HelpActions handler recorded, as the JSON the page sent.
		JsonObject sent = server.handlers(HelpActions.class).feedbacks.get(0);
		assertEquals(4, sent.get("rating").getAsInt());
		assertEquals("Suggestion", sent.get("feedbackType").getAsString());
		assertEquals("Show my hours on the clock screen.", sent.get("feedback").getAsString());
		assertEquals("alex.morgan@example.com", sent.get("emailID").getAsString());
		JsonObject attachment = sent.getAsJsonArray("attachments").get(0).getAsJsonObject();
		assertEquals("hours.txt", attachment.get("fileName").getAsString());
		// The attachment's data is the Base64 of the file's bytes, and decoding with flags 0 gives
		// back the text written by file.
		assertEquals("Week 12: 38.5 h", new String(Base64.decode(attachment.get("data").getAsString(), 0), StandardCharsets.UTF_8));
	}

	@Test
	public void feedbackRefusesMoreThanTenFilesOrMoreThanFiveMegabytes() throws Exception {
		Activity main = openFeedback();
		Uri[] eleven = new Uri[11];
		for (int i = 0; i < eleven.length; i++)
			eleven[i] = file(main, "photo" + i + ".txt", "photo " + i);
		// Eleven files in one pick exceed the limit of 10, so the whole pick is refused and none
		// is added.
		pick(main, eleven);
		assertEquals("You can attach only 10 more file(s).", ShadowToast.getTextOfLatestToast());
		ViewGroup attachments = main.findViewById(R.id.attachmentRow);
		assertEquals(0, attachments.getChildCount());

		File large = new File(main.getCacheDir(), "video.txt");
		try (RandomAccessFile out = new RandomAccessFile(large, "rw")) {
			// 5242881 bytes is 5 × 1024 × 1024 plus one, one byte over the 5120 KB the message
			// names; setLength makes the file that large without writing its content.
			out.setLength(5242881L);
		}
		pick(main, Uri.fromFile(large));
		// The oversized file is refused as well, and the row still has no attachments.
		assertEquals("The attachments can add up to only 5120 KB more.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, attachments.getChildCount());
	}

	private Activity openFeedback() {
		Activity main = AppDriver.login(server);
		((FNMainActivity) main).navigateToMenu("MENU_FEEDBACK", false);
		AppDriver.awaitHttp();
		assertTrue(HelpCentreTest.page(main) instanceof FeedbackFragment);
		return main;
	}

	private static Uri file(Activity activity, String name, String content) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return Uri.fromFile(file);
	}

	/** Taps Add attachment and answers the system picker with the files. */
	private static void pick(Activity main, Uri... files) throws Exception {
		main.findViewById(R.id.attachmentBtn).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
		Intent result = new Intent();
		// One file goes back as the intent's data. Several go as ClipData, whose first item is set
		// by newRawUri with a null label and the rest added one by one.
		if (files.length == 1) {
			result.setData(files[0]);
		} else {
			ClipData clip = ClipData.newRawUri(null, files[0]);
			for (int i = 1; i < files.length; i++)
				clip.addItem(new ClipData.Item(files[i]));
			result.setClipData(clip);
		}
		// receiveResult delivers RESULT_OK with these files to the activity, as the system picker
		// would.
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, result);
		AppDriver.awaitHttp();
	}
}
