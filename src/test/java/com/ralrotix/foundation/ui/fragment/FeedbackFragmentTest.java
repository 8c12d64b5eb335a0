package com.ralrotix.foundation.ui.fragment;

import android.app.Activity;

import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNActivity;
import com.ralrotix.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
	public void explore() {
		Activity main = AppDriver.login(server);
		((FNMainActivity) main).navigateToMenu("MENU_FEEDBACK", false);
		AppDriver.awaitHttp();
		System.out.println(((FNActivity) main).getPageFragment());
		System.out.println(AppDriver.describe(main.getWindow().getDecorView()));
	}
}
