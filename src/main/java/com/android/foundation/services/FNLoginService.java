package com.android.foundation.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.factory.FNLoginActivityFactory;
import com.android.foundation.factory.FNMainActivityFactory;
import com.android.foundation.helper.ILoginService;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.util.FNObjectUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the application's login service: the parts of the login flow that need no knowledge of
 * the server's login steps.
 */
public abstract class FNLoginService implements ILoginService, IHttpCallback {

    /**
     * Logs in again with the saved login data, or opens the login screen when there is none.
     */
    @Override
    public void autoLogin(boolean welcomePageRequired) {
        BNELoginInfo loginInfo = application().savedLoginInfo();
        if (loginInfo != null) {
            autoLogin(loginInfo, welcomePageRequired);
        } else {
            openLoginActivity(false);
        }
    }

    /**
     * Opens the main screen with the entries of bundleData as intent extras, and closes the
     * screen in front.
     */
    @Override
    public void openMainPage(HashMap<String, Object> bundleData) {
        FNActivity current = application().getActivity();
        Intent intent = new Intent(application().getContext(), FNMainActivityFactory.factory().activityClass());
        if (bundleData != null) {
            intent.putExtras(toBundle(bundleData));
        }
        application().startActivity(intent, current != null, false);
    }

    /**
     * Forgets the session and the saved login data, then opens the login screen on a fresh task.
     */
    @Override
    public void logout() {
        application().removeSharedPrefData();
        application().resetSessionData();
        openLoginActivity(true);
    }

    protected void openLoginActivity(boolean clearTask) {
        Intent intent = new Intent(application().getContext(), FNLoginActivityFactory.factory().activityClass());
        application().startActivity(intent, true, clearTask);
    }

    private static Bundle toBundle(Map<String, Object> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                bundle.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(entry.getKey(), (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(entry.getKey(), (Long) value);
            } else if (value instanceof Parcelable) {
                bundle.putParcelable(entry.getKey(), (Parcelable) value);
            } else if (value instanceof Serializable) {
                bundle.putSerializable(entry.getKey(), (Serializable) value);
            }
        }
        return bundle;
    }

    public FNApplication application() {
        return FNApplicationHelper.application();
    }

    public boolean isEmpty(Object object) {
        return FNObjectUtil.isEmpty(object);
    }

    public boolean isNonEmpty(Object object) {
        return FNObjectUtil.isNonEmpty(object);
    }

    public boolean isEmptyStr(String str) {
        return FNObjectUtil.isEmptyStr(str);
    }

    public boolean isNonEmptyStr(String str) {
        return FNObjectUtil.isNonEmptyStr(str);
    }
}
