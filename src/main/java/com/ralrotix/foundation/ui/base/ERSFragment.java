package com.ralrotix.foundation.ui.base;

import com.ralrotix.foundation.ERSApplication;
import com.ralrotix.foundation.bean.BNECompanyResponse;
import com.ralrotix.foundation.entity.EOCurrentUser;
import com.ralrotix.foundation.entity.EOLoginResponse;
import com.ralrotix.foundation.entity.EOSelectedObject;
import com.ralrotix.foundation.entity.EOSiteMain;
import com.ralrotix.foundation.helper.IERSApplicationHelper;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.base.FNFragment;

/**
 * Base of the app's pages. The session accessors ask the ERSApplication instance on each call,
 * so a page always sees the current login, user and selection.
 */
public abstract class ERSFragment extends FNFragment implements IERSApplicationHelper {

    @Override
    public ERSApplication ersApplication() {
        return FNApplicationHelper.application(ERSApplication.class);
    }

    @Override
    public EOCurrentUser currentUser() {
        return ersApplication().getCurrentUser();
    }

    @Override
    public BNECompanyResponse ssoLoginResponse() {
        return ersApplication().getCompanyResponse();
    }

    @Override
    public EOLoginResponse loginResponse() {
        return ersApplication().getLoginResponse();
    }

    /**
     * Needs a signed-in user.
     */
    @Override
    public EOSiteMain selectedSite() {
        return currentUser().selectedSite();
    }

    @Override
    public EOSelectedObject selectedObject() {
        return ersApplication().eoSelectedObject();
    }

    /**
     * The selected site's opening slot (quarter hours from midnight), or 0 when no user is signed
     * in.
     */
    public int getStoreOpenIndex() {
        return currentUser() == null ? 0 : selectedSite().storeOpenIndex;
    }
}
