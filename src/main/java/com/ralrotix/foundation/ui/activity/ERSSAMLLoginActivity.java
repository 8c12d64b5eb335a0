/*
 * Shows the SAML login web page and watches its cookies for the configured cookie name. When that
 * cookie appears, it stops loading and offers an app URL picker, fetching the app configuration
 * list first if it is empty. Submitting or dismissing the picker both lead to ERSLoginActivity.
 */
package com.ralrotix.foundation.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.ralrotix.foundation.R;
import com.android.foundation.FNAppConfigLoadTask;
import com.android.foundation.bean.BNEAppInfo;
import com.android.foundation.ui.activities.FNSAMLLoginActivity;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.fragment.AppUrlPickerDialog;

import java.util.ArrayList;

public class ERSSAMLLoginActivity extends FNSAMLLoginActivity {

    protected ArrayList<BNEAppInfo> appConfigList;
    @Override
    protected void initView() {
        super.initView();
        ((FNFontViewField) findViewById(R.id.backBtn)).setOnClickListener(this);
        findViewById(R.id.logout).setVisibility(View.GONE);

        // Enables pinch zoom in the login web view.
        webView.getSettings().setBuiltInZoomControls(true);
    }
    @Override
    protected void proceedLoginWith(String cookieString) {
        // Each ';'-separated piece is checked by substring, so the first piece containing the cookie
        // name stops loading and opens the picker.
        String[] splitCookie = cookieString.split(";");
        for(String splitValue : splitCookie){
            if(splitValue.contains(samlConfig.cookieName)){
                webView.stopLoading();
                openDeveloperSetting();
                break;
            }
        }
    }

    public void openDeveloperSetting(){
        if(isEmpty(appConfigList)){
            // The config list is fetched only when empty; a null result is replaced by an empty
            // list before the picker opens.
            FNAppConfigLoadTask<BNEAppInfo> task = new FNAppConfigLoadTask<>(entityList->{
                appConfigList = entityList == null ? new ArrayList<>() : entityList;
                openAppUrlSelectionDialog();
            },true);
            task.loadAppConfig();
        } else {
            openAppUrlSelectionDialog();
        }
    }

    protected void openAppUrlSelectionDialog(){
        // The dialog attaches to the application's current activity rather than to this instance
        // directly.
        AppUrlPickerDialog dialog = new AppUrlPickerDialog(application().getActivity()) {
            @Override
            public void onSubmit() {
                Bundle arg = new Bundle();
                arg.putBoolean("isSupportLogin",isEnableSupportLogin());
                // Submit passes the picker's support-login choice on to the login screen, while
                // dismiss starts it without arguments.
                application().startActivity(ERSLoginActivity.class, arg, true);
            }
            @Override
            public void dismiss() {
                super.dismiss();
                application().startActivity(ERSLoginActivity.class, true);
            }
        };
        // The picker starts from the SAML configuration's support-login setting.
        dialog.setEnableSupportLogin(samlConfig.isSupportLogin);
        dialog.show();
    }
    @Override
    public void execute(View view) {
        if (view.getId() == R.id.backBtn) {
            onBackPressed();
        }
    }
}
