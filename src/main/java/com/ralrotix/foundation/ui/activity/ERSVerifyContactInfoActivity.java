/*
 * Wraps ERSVerifyContactInfoFragment in the main container and passes it the "mobPassword" extra.
 * Its SSO response is the application's stored company response, and the fragment decides whether
 * a back press goes through.
 */
package com.ralrotix.foundation.ui.activity;

import android.os.Bundle;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNECompanyResponse;
import com.ralrotix.foundation.entity.SSOMobPassword;
import com.ralrotix.foundation.ui.fragment.ERSVerifyContactInfoFragment;

public class ERSVerifyContactInfoActivity extends ERSActivity {

    private SSOMobPassword mobPassword;

    @Override
    protected void getArgs() {
        // With no intent the field stays null, and the fragment receives null under "mobPassword".
        if(null != getIntent()){
            mobPassword = getIntent().getParcelableExtra("mobPassword");
        }
    }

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
        super.initView();
        ERSVerifyContactInfoFragment infoContactFragment = new ERSVerifyContactInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("mobPassword", mobPassword);
        updateFragment(infoContactFragment, bundle, false);
    }

    @Override
    public BNECompanyResponse ssoLoginResponse() {
        return ersApplication().getCompanyResponse();
    }

    @Override
    public void onBackPressed() {
        // The back press reaches the default handling only when the page fragment returns true.
        if (getPageFragment() == null || !getPageFragment().onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
