/*
 * Starts the app from its launcher with no server configured and checks that the first screen is
 * the login page. The page checks the number live: a too-short number gets the cross icon and Next
 * stays put, while a full ten-digit number gets the check icon.
 */
package com.ralrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.foundation.ui.component.FNFontViewField;
import com.ralrotix.foundation.ui.activity.ERSLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensLoginPageThatFlagsAnInvalidNumber() {
		Activity screen = AppDriver.launch();
		assertTrue(screen instanceof ERSLoginActivity);
		TextView loginId = screen.findViewById(R.id.userEditText);
		TextView next = screen.findViewById(R.id.loginButton);
		FNFontViewField indicator = screen.findViewById(R.id.validLoginIdIndicator);
		assertEquals("Next", next.getText().toString());
		assertEquals(View.VISIBLE, loginId.getVisibility());

		// Two digits are enough to bring up the country-code box showing +1. idle() runs the work
		// the entry queued on the main looper before the visibility and icon checks read the
		// views.
		loginId.setText("12");
		AppDriver.idle();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.isd_code_layout).getVisibility());
		assertEquals("+1", ((TextView) screen.findViewById(R.id.isd_code)).getText().toString());
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertEquals(screen.getString(R.string.icon_delete_circle), indicator.getText().toString());

		// Next with an invalid number stays on the login page and sends nothing.
		next.performClick();
		AppDriver.idle();
		// A null next activity means the click neither left the login page nor reached the code
		// screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The same field, given ten digits, flips the indicator from the cross icon to the check
		// icon with no other step.
		loginId.setText("2025550143");
		AppDriver.idle();
		assertEquals(screen.getString(R.string.icon_check_cricle), indicator.getText().toString());
	}
}
