package com.ralrotix.foundation.helper;

import com.ralrotix.foundation.ERSApplication;
import com.ralrotix.foundation.bean.BNECompanyResponse;
import com.ralrotix.foundation.entity.EOCurrentUser;
import com.ralrotix.foundation.entity.EOLoginResponse;
import com.ralrotix.foundation.entity.EOSelectedObject;
import com.ralrotix.foundation.entity.EOSiteMain;

/**
 * Session accessors shared by the app's activities, fragments and login service.
 */
public interface IERSApplicationHelper {

	ERSApplication ersApplication();

	EOCurrentUser currentUser();

	BNECompanyResponse ssoLoginResponse();

	EOLoginResponse loginResponse();

	EOSiteMain selectedSite();

	EOSelectedObject selectedObject();
}
