package com.android.foundation.resource;

import com.android.foundation.FNApplicationHelper;

/**
 * The app's resources by name, e.g. the id of the view a request names (FNView.componentId).
 */
public final class FNResources {

	private FNResources() {
	}

	private static int get(String name, String type) {
		if (name == null) return 0;
		android.content.Context context = FNApplicationHelper.application().getContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static final class id {
		public static int get(String name) {
			return FNResources.get(name, "id");
		}
	}

	public static final class drawable {
		public static int get(String name) {
			return FNResources.get(name, "drawable");
		}
	}
}
