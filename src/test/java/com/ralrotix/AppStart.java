package com.ralrotix;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the app in its host (Robolectric), from the launcher, and
 * prints what the first screen shows. Not part of the test suite (its name is no *Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Activity screen = AppDriver.launch();
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.print(AppDriver.describe(screen.getWindow().getDecorView()));
	}
}
