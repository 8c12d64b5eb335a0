/*
 * Looks up resource ids by name through Resources.getIdentifier in the application's own package,
 * at each call. get never reads entries stored in the map itself.
 */
package com.android.foundation.resource;

import com.android.foundation.FNApplicationHelper;

import java.util.HashMap;

/**
 * Resource ids by resource name, e.g. FNResources.drawable.get("icon_reply"); null for an unknown name.
 */
public final class FNResources {

	public static final ByName id = new ByName("id");
	public static final ByName drawable = new ByName("drawable");

	private FNResources() {
	}

	public static class ByName extends HashMap<String, Integer> {
		private final String type;

		ByName(String type) {
			this.type = type;
		}

		@Override
		public Integer get(Object name) {
			android.content.Context context = FNApplicationHelper.application().getContext();
			// getIdentifier gives 0 for an unknown name, and a null name is treated the same way,
			// so both come back as null.
			int resId = name == null ? 0 : context.getResources().getIdentifier(name.toString(), type, context.getPackageName());
			return resId == 0 ? null : resId;
		}
	}
}
