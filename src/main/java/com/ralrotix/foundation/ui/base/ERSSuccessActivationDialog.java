package com.ralrotix.foundation.ui.base;

import com.ralrotix.foundation.R;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.util.FNStringUtil;

/**
 * Tells the user that the email ID or mobile number was verified. onDefault runs when the user
 * closes it.
 */
public class ERSSuccessActivationDialog {

    private final boolean isEmail;

    public ERSSuccessActivationDialog(boolean isEmail) {
        this.isEmail = isEmail;
    }

    public void onDefault() {
    }

    public void show() {
        new FNAlertDialog() {
            @Override
            public void onDefault() {
                ERSSuccessActivationDialog.this.onDefault();
            }

            @Override
            protected int getHeaderIcon() {
                return R.drawable.icon_check_circle;
            }
        }.show(FNStringUtil.getStringForID(isEmail ? R.string.ersb_email_activated : R.string.ersb_mobile_activated));
    }
}
