package com.android.foundation.ui.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.base.FNFragment;

import java.util.ArrayList;

/**
 * A menu entry, read from a JSON asset, e.g.
 * {"id": "MENU_CLOCK", "title": "MENU_CLOCK", "headerFragment": "com.example.HeaderFragment",
 *  "componentArray": [ ...FNMenuComp... ]}.
 * Its pages are componentArray; activeComponentArray holds the pages that are shown (those whose
 * hideUserKey setting is not set).
 */
public class FNMenuItem implements Parcelable {

	public String id;
	/**
	 * The menu title, as a string resource name.
	 */
	public String title;
	/**
	 * The class of the header fragment the menu's screen uses; empty for the activity's default.
	 */
	public String headerFragment;
	public ArrayList<FNMenuComp> componentArray;
	public ArrayList<FNMenuComp> activeComponentArray;

	public FNMenuItem() {
	}

	protected FNMenuItem(Parcel in) {
		id = in.readString();
		title = in.readString();
		headerFragment = in.readString();
		componentArray = in.createTypedArrayList(FNMenuComp.CREATOR);
		activeComponentArray = in.createTypedArrayList(FNMenuComp.CREATOR);
	}

	public String getId() {
		return id;
	}

	/**
	 * A new header fragment for the menu's screen, or null when the menu names none.
	 */
	public FNFragment headerFragmentInstance() {
		if (headerFragment == null || headerFragment.isEmpty()) return null;
		try {
			return (FNFragment) Class.forName(headerFragment).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No header fragment class " + headerFragment + " for menu " + id, e);
		}
	}

	/**
	 * The arguments of the page that shows this menu: the given bundle (a new one when null) with
	 * the menu under "picker_menu" and its title under "headerTxt", unless the bundle has one.
	 * The shown pages are worked out here when nobody has set them.
	 */
	public Bundle getPageBundle(Bundle bundle) {
		Bundle pageBundle = bundle != null ? bundle : new Bundle();
		if (activeComponentArray == null) {
			activePages();
		}
		if (!pageBundle.containsKey("headerTxt")) pageBundle.putString("headerTxt", title);
		pageBundle.putParcelable("picker_menu", this);
		return pageBundle;
	}

	/**
	 * Works out the shown pages afresh for the login that is in.
	 */
	public ArrayList<FNMenuComp> activePages() {
		activeComponentArray = new ArrayList<>();
		if (componentArray != null) {
			for (FNMenuComp comp : componentArray) {
				boolean hidden = comp.hideUserKey != null && !comp.hideUserKey.isEmpty()
						&& FNApplicationHelper.application().boolValueForKey(comp.hideUserKey);
				if (!hidden) activeComponentArray.add(comp);
			}
		}
		return activeComponentArray;
	}

	/**
	 * True when the menu has pages and every one of them is hidden for the login that is in.
	 */
	public boolean isHidden() {
		return componentArray != null && !componentArray.isEmpty() && activePages().isEmpty();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(headerFragment);
		dest.writeTypedList(componentArray);
		dest.writeTypedList(activeComponentArray);
	}

	public static final Creator<FNMenuItem> CREATOR = new Creator<FNMenuItem>() {
		@Override
		public FNMenuItem createFromParcel(Parcel in) {
			return new FNMenuItem(in);
		}

		@Override
		public FNMenuItem[] newArray(int size) {
			return new FNMenuItem[size];
		}
	};
}
