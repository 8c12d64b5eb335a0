package com.ralrotix.foundation.service;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralrotix.AppDriver;
import com.ralrotix.foundation.ui.activity.ERSMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ERSLoginServiceTest {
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
	public void logsInToMainScreen() {
		Activity screen = AppDriver.login(server);
		assertTrue(screen instanceof ERSMainActivity);
	}
}
