package com.android.foundation.factory;

import com.android.foundation.services.FNLoginService;

/**
 * Holds the one login service of the application, made from the registered class on first use.
 * The application registers its class: FNLoginServiceFactory.register(MyLoginService.class).
 */
public final class FNLoginServiceFactory {

	private static Class<? extends FNLoginService> serviceClass;
	private static FNLoginService service;

	private FNLoginServiceFactory() {
	}

	public static synchronized void register(Class<? extends FNLoginService> loginServiceClass) {
		if (serviceClass != loginServiceClass) {
			serviceClass = loginServiceClass;
			service = null;
		}
	}

	public static synchronized FNLoginService factory() {
		if (service == null) {
			if (serviceClass == null) {
				throw new IllegalStateException("No login service registered");
			}
			try {
				service = serviceClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create " + serviceClass.getName(), e);
			}
		}
		return service;
	}

	/**
	 * The service as its own class; the class is registered when none is yet.
	 */
	public static synchronized <T extends FNLoginService> T factory(Class<T> type) {
		if (serviceClass == null) {
			register(type);
		}
		return type.cast(factory());
	}
}
