package com.android.foundation.ui.activities;

import android.content.Intent;
import android.view.View;

import com.android.foundation.R;
import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.factory.FNLoginActivityFactory;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.ui.base.FNActivity;

/**
 * Launcher screen. With saved login data (and auto-login allowed) it logs in again through the
 * login service, which moves on to the next screen; otherwise it opens the login screen.
 */
public class FNSplashScreen extends FNActivity {

    private boolean started;

    @Override
    protected int layoutResID() {
        return R.layout.fn_splash_screen;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once; coming back to the splash (e.g. from a failed login) does not start it again.
        if (!started) {
            started = true;
            startApp();
        }
    }

    protected void startApp() {
        BNELoginInfo loginInfo = application().autoLoginEnabled() ? application().savedLoginInfo() : null;
        if (loginInfo != null) {
            FNLoginServiceFactory.factory().autoLogin(loginInfo, true);
        } else {
            openLoginActivity();
        }
    }

    protected void openLoginActivity() {
        startActivity(new Intent(this, FNLoginActivityFactory.factory().activityClass()));
        finish();
    }

    @Override
    public void execute(View view) {
    }
}
