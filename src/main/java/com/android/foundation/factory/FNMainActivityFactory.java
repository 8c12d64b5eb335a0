/*
 * Holds one process-wide registration of the activity class opened after login; register stores it
 * and activityClass returns it, which is null until the application calls register, and a later
 * call replaces the earlier one.
 */
package com.android.foundation.factory;

import com.android.foundation.ui.activities.FNMainActivity;

/**
 * Knows the activity that opens after login.
 * The application registers it: FNMainActivityFactory.factory().register(MyMainActivity.class).
 */
public final class FNMainActivityFactory {

	private static final FNMainActivityFactory FACTORY = new FNMainActivityFactory();

	private Class<? extends FNMainActivity> activityClass;

	private FNMainActivityFactory() {
	}

	public static FNMainActivityFactory factory() {
		return FACTORY;
	}

	public void register(Class<? extends FNMainActivity> activityClass) {
		this.activityClass = activityClass;
	}

	public Class<? extends FNMainActivity> activityClass() {
		return activityClass;
	}
}
