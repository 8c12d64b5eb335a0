package com.ralrotix.foundation.dialog;

import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.util.FNStringUtil;

/**
 * Popup that explains a registration field. The flag shows the text as a warning instead of
 * plain information (the user ID field uses it).
 */
public class ERSRegistrationInfoDialog {

    private final boolean isWarning;

    public ERSRegistrationInfoDialog(boolean isWarning) {
        this.isWarning = isWarning;
    }

    public void show(int messageResId) {
        show(FNStringUtil.getStringForID(messageResId));
    }

    public void show(String message) {
        new FNAlertDialog(isWarning ? FNAlertDialog.FNAlertDialogType.warning : FNAlertDialog.FNAlertDialogType.info).show(message);
    }
}
