package com.android.foundation.ui.activities;

import android.content.Intent;

import com.android.foundation.ui.base.FNActivity;

/**
 * Base of the login screen. loadView() builds the login pages; it runs when the screen is made
 * and again when the screen is brought back with a new intent.
 */
public abstract class FNLoginActivity extends FNActivity {

    private boolean enableSupportLogin;

    @Override
    protected void initView() {
        super.initView();
        loadView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        getArgs();
        loadView();
    }

    public abstract void loadView();

    public boolean isEnableSupportLogin() {
        return enableSupportLogin;
    }

    public void setEnableSupportLogin(boolean enableSupportLogin) {
        this.enableSupportLogin = enableSupportLogin;
    }

    /**
     * Whether the developer app-URL picker may be opened from this screen.
     */
    public boolean isOpenAppUrlSelectionDlg() {
        return false;
    }
}
