package com.ralrotix.foundation.helper;

import com.ralrotix.foundation.ERSApplication;
import com.ralrotix.foundation.bean.BNECompanyResponse;
import com.ralrotix.foundation.entity.EOCurrentUser;
import com.ralrotix.foundation.entity.EOLoginResponse;
import com.ralrotix.foundation.entity.EOSelectedObject;
import com.ralrotix.foundation.entity.EOSiteMain;
import com.android.foundation.FNApplicationHelper;

/**
 * Session accessors shared by the app's activities, fragments and login service. Each asks the
 * ERSApplication instance on each call, so its caller always sees the current login, user and
 * selection.
 */
public interface IERSApplicationHelper {

	default ERSApplication ersApplication() {
		return FNApplicationHelper.application(ERSApplication.class);
	}

	default EOCurrentUser currentUser() {
		return ersApplication().getCurrentUser();
	}

	default BNECompanyResponse ssoLoginResponse() {
		return ersApplication().getCompanyResponse();
	}

	default EOLoginResponse loginResponse() {
		return ersApplication().getLoginResponse();
	}

	/**
	 * Needs a signed-in user.
	 */
	default EOSiteMain selectedSite() {
		return currentUser().selectedSite();
	}

	default EOSelectedObject selectedObject() {
		return ersApplication().eoSelectedObject();
	}
}
