package com.android.foundation.util;

import com.android.foundation.FNApplicationHelper;

/**
 * Strings from the application's resources.
 */
public final class FNStringUtil {

	private FNStringUtil() {
	}

	public static String getStringForID(int resId) {
		return FNApplicationHelper.application().getString(resId);
	}

	public static String getStringForID(int resId, Object... formatArgs) {
		return FNApplicationHelper.application().getString(resId, formatArgs);
	}

	/**
	 * The string resource of that name, or the name itself when there is none.
	 */
	public static String getStringForName(String resName) {
		if (FNObjectUtil.isEmptyStr(resName)) {
			return resName;
		}
		int resId = FNApplicationHelper.application().getResources()
				.getIdentifier(resName, "string", FNApplicationHelper.application().getPackageName());
		return resId != 0 ? getStringForID(resId) : resName;
	}
}
