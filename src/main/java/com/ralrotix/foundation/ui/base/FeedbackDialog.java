package com.ralrotix.foundation.ui.base;

import com.ralrotix.foundation.R;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;

/**
 * Thank-you popup shown after a feedback or contact form is sent. The message defaults to the
 * feedback thank-you text; onDefault runs when the user closes it.
 */
public class FeedbackDialog {

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public void onDefault() {
    }

    public void show() {
        new FNAlertDialog() {
            @Override
            public void onDefault() {
                FeedbackDialog.this.onDefault();
            }

            @Override
            protected int getHeaderIcon() {
                return R.drawable.icon_check_circle;
            }
        }.show(FNObjectUtil.isNonEmptyStr(message) ? message : FNStringUtil.getStringForID(R.string.ersb_feedback_thanks));
    }
}
