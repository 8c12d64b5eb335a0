package com.android.foundation.ui.model;

import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.util.FNStringUtil;

/**
 * Where a notification page ID leads: a page (compName) or a menu (menuID); title is a string
 * resource name.
 */
public class BNENotifNavItem {

	public String compName;
	public String menuID;
	public String title;

	/**
	 * A new instance of the page, or null when compName names no fragment.
	 */
	public FNFragment compInstance() {
		try {
			return (FNFragment) Class.forName(compName).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	public String pageTitle() {
		return FNStringUtil.getStringForName(title);
	}
}
