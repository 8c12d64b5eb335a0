/*
 * Base for the app's activities: each accessor fetches the ERSApplication instance through
 * FNApplicationHelper and reads the current user, login responses, selected site or selected
 * object from it, so every activity sees the session state held by the application. Subclasses
 * inherit an empty click handler.
 */
package com.ralrotix.foundation.ui.activity;

import android.view.View;

import com.ralrotix.foundation.ERSApplication;
import com.ralrotix.foundation.bean.BNECompanyResponse;
import com.ralrotix.foundation.entity.EOCurrentUser;
import com.ralrotix.foundation.entity.EOLoginResponse;
import com.ralrotix.foundation.entity.EOSelectedObject;
import com.ralrotix.foundation.entity.EOSiteMain;
import com.ralrotix.foundation.helper.IERSApplicationHelper;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.base.FNActivity;

public abstract class ERSActivity extends FNActivity implements IERSApplicationHelper {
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

    @Override
    public EOSiteMain selectedSite() {
        return ersApplication().getCurrentUser().selectedSite();
    }

    @Override
    public EOSelectedObject selectedObject() {
        return ersApplication().eoSelectedObject();
    }

    /**
     * Yields 0 when no user is signed in; otherwise reads storeOpenIndex from the current user's
     * selected site.
     */
    public int getStoreOpenIndex() {
        if (currentUser() == null) {
            return 0;
        }
        return selectedSite().storeOpenIndex;
    }

    /**
     * Does nothing by default; subclasses override it to react to clicks on their views.
     */
    @Override
    public void execute(View rowView) {
    }
}
