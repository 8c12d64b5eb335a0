package com.ralrotix.foundation.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.ui.fragment.InviteCoworkersFragment;
import com.android.foundation.factory.FNMainActivityFactory;

/**
 * Shown once after login, before the main screen, when the user has promotion data or a pending
 * mass-email invitation. It hosts the invite-coworkers page in promotion mode: the invitation card
 * or the app's share code. That page goes on to the main screen itself (skip, or after inviting).
 */
public class AppsPromotionActivity extends ERSActivity {

    @Override
    protected int layoutResID() {
        return R.layout.activity_fn_main;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.mainContainer);
    }

    @Override
    protected void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.initView();
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_PROMO_ACTIVITY", true);
        updateFragment(new InviteCoworkersFragment(), bundle, false);
    }

    /**
     * Back skips the promotion, like the page's skip link, and keeps the notification that started
     * the login for the main screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, FNMainActivityFactory.factory().activityClass());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
