/*
 * Starts the app and registers which classes the framework's factories hand out: the current user
 * type, the login service, the login, main and splash screens, the main menu definition file and
 * the notification navigation file. The base application's own setup runs first. Framework code
 * asks these factories instead of naming the classes; for example, resetDeviceData opens the login
 * activity registered here and falls back to the registered splash screen when no login activity
 * is registered.
 */
package com.ralrotix;

import com.android.foundation.factory.FNLoginActivityFactory;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.factory.FNMainActivityFactory;
import com.android.foundation.factory.FNMenuFactory;
import com.android.foundation.factory.FNNotifServicesFactory;
import com.android.foundation.factory.FNSplashScreenFactory;
import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.ui.activities.FNSplashScreen;
import com.ralrotix.foundation.ERSApplication;
import com.ralrotix.foundation.entity.EOCurrentUser;
import com.ralrotix.foundation.service.ERSLoginService;
import com.ralrotix.foundation.ui.activity.ERSLoginActivity;
import com.ralrotix.foundation.ui.activity.ERSMainActivity;

/**
 * The app: wires the framework's factories to the app's classes.
 */
public class CSApplication extends ERSApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		FNUserFactory.factory().register(EOCurrentUser.class);
		FNLoginServiceFactory.register(ERSLoginService.class);
		FNLoginActivityFactory.factory().register(ERSLoginActivity.class);
		FNMainActivityFactory.factory().register(ERSMainActivity.class);
		FNSplashScreenFactory.factory().register(FNSplashScreen.class);
		FNMenuFactory.factory().register("main_menu.json", null);
		FNNotifServicesFactory.register("notification_nav.json");
	}
}
