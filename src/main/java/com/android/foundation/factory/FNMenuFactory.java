package com.android.foundation.factory;

import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.util.FNFileUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The menu and settings items of the main screen, read from JSON assets (each a list of
 * FNMenuItem) on first use.
 * The application registers its assets: FNMenuFactory.factory().register("menu.json", "settings.json").
 */
public final class FNMenuFactory {

	private static final FNMenuFactory FACTORY = new FNMenuFactory();

	private String menuAsset;
	private String settingAsset;
	private ArrayList<FNMenuItem> menuItems;
	private ArrayList<FNMenuItem> settingItems;

	private FNMenuFactory() {
	}

	public static FNMenuFactory factory() {
		return FACTORY;
	}

	/**
	 * Either asset may be null when the application has no such list.
	 */
	public synchronized void register(String menuAssetName, String settingAssetName) {
		menuAsset = menuAssetName;
		settingAsset = settingAssetName;
		reset();
	}

	/**
	 * Forgets the loaded items, so the next use reads the assets again.
	 */
	public synchronized void reset() {
		menuItems = null;
		settingItems = null;
	}

	public synchronized ArrayList<FNMenuItem> menuItems() {
		if (menuItems == null) {
			menuItems = load(menuAsset);
		}
		return menuItems;
	}

	public synchronized ArrayList<FNMenuItem> settingItems() {
		if (settingItems == null) {
			settingItems = load(settingAsset);
		}
		return settingItems;
	}

	/**
	 * The menu item with that id, else the settings item with it, else null.
	 */
	public FNMenuItem menuOrSettingForId(String id) {
		FNMenuItem item = itemForId(menuItems(), id);
		return item != null ? item : itemForId(settingItems(), id);
	}

	private static FNMenuItem itemForId(ArrayList<FNMenuItem> items, String id) {
		if (id == null) {
			return null;
		}
		for (FNMenuItem item : items) {
			if (id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<FNMenuItem> load(String assetName) {
		if (assetName == null) {
			return new ArrayList<>();
		}
		Type listType = new TypeToken<ArrayList<FNMenuItem>>() {
		}.getType();
		ArrayList<FNMenuItem> items = (ArrayList<FNMenuItem>) FNFileUtil.assetFileToObject(assetName, listType);
		return items != null ? items : new ArrayList<>();
	}
}
