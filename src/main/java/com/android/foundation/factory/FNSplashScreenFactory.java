package com.android.foundation.factory;

import com.android.foundation.ui.activities.FNSplashScreen;

/**
 * Knows the splash screen, where the application starts over; FNSplashScreen unless the
 * application registers another: FNSplashScreenFactory.factory().register(MySplash.class).
 */
public final class FNSplashScreenFactory {

	private static final FNSplashScreenFactory FACTORY = new FNSplashScreenFactory();

	private Class<? extends FNSplashScreen> activityClass = FNSplashScreen.class;

	private FNSplashScreenFactory() {
	}

	public static FNSplashScreenFactory factory() {
		return FACTORY;
	}

	public void register(Class<? extends FNSplashScreen> activityClass) {
		this.activityClass = activityClass;
	}

	public Class<? extends FNSplashScreen> activityClass() {
		return activityClass;
	}
}
