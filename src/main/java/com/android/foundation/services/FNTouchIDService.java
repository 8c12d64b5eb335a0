package com.android.foundation.services;

import com.android.foundation.FingerPrintAuthDialog;
import com.android.foundation.ui.base.FNActivity;

/**
 * Asks for the user's fingerprint with FingerPrintAuthDialog and reports the outcome. Too many
 * failed attempts are handled by the dialog itself (device data is reset), with no report.
 */
public final class FNTouchIDService {

    public interface TouchIDCallback {
        void onTouchIDResult(boolean authenticated);
    }

    private static final FNTouchIDService INSTANCE = new FNTouchIDService();

    private FNTouchIDService() {
    }

    public static FNTouchIDService touchIDInstance() {
        return INSTANCE;
    }

    /**
     * Reports true once a fingerprint is recognised, false when the user cancels.
     */
    public void authenticateTouchID(FNActivity activity, TouchIDCallback callback) {
        if (activity == null) {
            callback.onTouchIDResult(false);
            return;
        }
        new FingerPrintAuthDialog(activity, null) {
            @Override
            public void onAuthenticated() {
                super.onAuthenticated();
                callback.onTouchIDResult(true);
            }

            @Override
            public void logout() {
                callback.onTouchIDResult(false);
            }
        }.show();
    }
}
