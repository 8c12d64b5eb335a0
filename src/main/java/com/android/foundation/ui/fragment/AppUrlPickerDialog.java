package com.android.foundation.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.foundation.R;
import com.android.foundation.entity.AppConfigObj;
import com.android.foundation.json.FNGson;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.base.FNDialog;
import com.android.foundation.util.FNUIUtil;

/**
 * Developer setting: the server URL the app talks to (appConfigObj().envUrl) and whether the
 * login screen runs as support login. Submit saves both and calls onSubmit(); Cancel only
 * dismisses.
 */
public class AppUrlPickerDialog extends FNDialog {

    public static final String KEY_SUPPORT_LOGIN = "isSupportLogin";

    private boolean enableSupportLogin;
    private EditText urlField;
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
        urlField = findViewById(R.id.fn_env_url);
        supportLoginBox = findViewById(R.id.fn_support_login);
        urlField.setText(application().appConfigObj().envUrl);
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
        String url = urlField.getText().toString().trim();
        if (isEmptyStr(url)) {
            FNUIUtil.showToast(R.string.fn_app_url_blank);
            return;
        }
        // A copy of the configuration in use, so its other settings stay as they are.
        AppConfigObj config = FNGson.store().fromJson(AppConfigObj.class, FNGson.store().toJson(application().appConfigObj()));
        config.setEnvUrl(url);
        application().saveAppConfig(config);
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
