package com.android.foundation;

/**
 * Static access to the running application.
 */
public final class FNApplicationHelper {

	private static FNApplication application;

	private FNApplicationHelper() {
	}

	static void register(FNApplication app) {
		application = app;
	}

	public static FNApplication application() {
		return application;
	}

	/**
	 * The application as its own subclass, e.g. application(ERSApplication.class).
	 */
	public static <T extends FNApplication> T application(Class<T> type) {
		return type.cast(application);
	}
}
