package com.android.foundation.factory;

import com.android.foundation.entity.FNUser;

/**
 * Knows the application's user class and holds the logged-in user.
 * The application registers its class: FNUserFactory.factory().register(MyUser.class).
 */
public final class FNUserFactory {

	private static final FNUserFactory FACTORY = new FNUserFactory();

	private Class<? extends FNUser> userClass;
	private FNUser loggedInUser;

	private FNUserFactory() {
	}

	public static FNUserFactory factory() {
		return FACTORY;
	}

	public void register(Class<? extends FNUser> userClass) {
		this.userClass = userClass;
	}

	/**
	 * The class the login response's user is read into.
	 */
	public Class<? extends FNUser> userClass() {
		return userClass;
	}

	public FNUser getLoggedInUser() {
		return loggedInUser;
	}

	public void setLoggedInUser(FNUser user) {
		loggedInUser = user;
	}
}
