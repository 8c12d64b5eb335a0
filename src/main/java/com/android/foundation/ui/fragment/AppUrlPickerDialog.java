package com.android.foundation.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.foundation.FNAppConfigLoadTask;
import com.android.foundation.R;
import com.android.foundation.bean.BNEAppInfo;
import com.android.foundation.entity.AppConfigObj;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.base.FNDialog;
import com.android.foundation.util.FNUIUtil;

/**
 * Developer setting: the environment the app talks to, picked from the list FNAppConfigLoadTask
 * loaded last (the one in use starts checked), and whether the login screen runs as support
 * login. Submit saves both (the environment as the configuration appConfigObj() returns) and
 * calls onSubmit(); Cancel only dismisses.
 */
public class AppUrlPickerDialog extends FNDialog {

    public static final String KEY_SUPPORT_LOGIN = "isSupportLogin";

    private boolean enableSupportLogin;
    private RadioGroup envGroup;
    private CheckBox supportLoginBox;

    public AppUrlPickerDialog(FNActivity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fn_app_url_picker);
        setCanceledOnTouchOutside(false);
        envGroup = findViewById(R.id.fn_env_list);
        supportLoginBox = findViewById(R.id.fn_support_login);
        String currentUrl = application().appConfigObj().envUrl;
        for (BNEAppInfo app : FNAppConfigLoadTask.loadedAppInfos()) {
            for (AppConfigObj env : app.envList) {
                RadioButton button = new RadioButton(getContext());
                button.setId(View.generateViewId());
                button.setText(app.appName + " - " + env.envName + "\n" + env.envUrl);
                button.setTag(env);
                envGroup.addView(button);
                if (env.envUrl != null && env.envUrl.equals(currentUrl)) {
                    envGroup.check(button.getId());
                }
            }
        }
        supportLoginBox.setChecked(enableSupportLogin);
        findViewById(R.id.submitButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
    }

    public boolean isEnableSupportLogin() {
        return enableSupportLogin;
    }

    public void setEnableSupportLogin(boolean enableSupportLogin) {
        this.enableSupportLogin = enableSupportLogin;
        if (supportLoginBox != null) {
            supportLoginBox.setChecked(enableSupportLogin);
        }
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.submitButton) {
            submit();
        } else if (view.getId() == R.id.cancelButton) {
            dismiss();
        }
    }

    private void submit() {
        View checked = envGroup.findViewById(envGroup.getCheckedRadioButtonId());
        if (checked == null) {
            FNUIUtil.showToast(R.string.fn_app_url_blank);
            return;
        }
        application().saveAppConfig((AppConfigObj) checked.getTag());
        enableSupportLogin = supportLoginBox.isChecked();
        application().storeAppData(KEY_SUPPORT_LOGIN, enableSupportLogin);
        // Closed without dismiss(), which subclasses use for the cancel path.
        super.dismiss();
        onSubmit();
    }

    /**
     * Called after the setting is saved and the dialog closed.
     */
    public void onSubmit() {
    }
}
