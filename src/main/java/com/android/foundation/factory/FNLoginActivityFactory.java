package com.android.foundation.factory;

import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.ui.activities.FNLoginActivity;

/**
 * Knows the login screen.
 * The application registers it: FNLoginActivityFactory.factory().register(MyLoginActivity.class).
 */
public final class FNLoginActivityFactory {

	private static final FNLoginActivityFactory FACTORY = new FNLoginActivityFactory();

	private Class<? extends FNLoginActivity> activityClass;

	private FNLoginActivityFactory() {
	}

	public static FNLoginActivityFactory factory() {
		return FACTORY;
	}

	public void register(Class<? extends FNLoginActivity> activityClass) {
		this.activityClass = activityClass;
	}

	public Class<? extends FNLoginActivity> activityClass() {
		return activityClass;
	}

	/**
	 * A new, unstarted instance of the login screen (callers take its class to start it), or null
	 * when none is registered.
	 */
	public FNLoginActivity activity() {
		if (activityClass == null) {
			return null;
		}
		try {
			return activityClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			FNExceptionUtil.logException(e);
			return null;
		}
	}
}
