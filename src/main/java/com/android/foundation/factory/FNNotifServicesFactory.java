package com.android.foundation.factory;

import com.android.foundation.ui.model.BNENotifNavItem;
import com.android.foundation.util.FNFileUtil;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a push notification leads: a JSON asset maps each notification page ID to its
 * navigation item, e.g. {"CHIT_CHAT_MESSAGE": {"compName": "...", "menuID": "..."}}.
 * The application registers the asset: FNNotifServicesFactory.register("notification_nav.json").
 */
public final class FNNotifServicesFactory {

	private static String assetName;
	private static Map<String, BNENotifNavItem> navigationItems;

	private FNNotifServicesFactory() {
	}

	public static synchronized void register(String navigationAssetName) {
		assetName = navigationAssetName;
		navigationItems = null;
	}

	/**
	 * The navigation item of the page ID, or null when the page ID is unknown.
	 */
	public static synchronized BNENotifNavItem navigationItem(String pageID) {
		if (navigationItems == null) {
			Map<String, BNENotifNavItem> items = assetName == null ? null
					: FNFileUtil.assetFileToObject(assetName, new TypeToken<HashMap<String, BNENotifNavItem>>() {
					}.getType());
			navigationItems = items != null ? items : new HashMap<>();
		}
		return pageID != null ? navigationItems.get(pageID) : null;
	}
}
