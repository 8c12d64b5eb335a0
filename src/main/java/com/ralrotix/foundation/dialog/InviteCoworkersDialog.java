package com.ralrotix.foundation.dialog;

import android.os.Bundle;

import com.android.foundation.ui.component.FNAlertDialog;

/**
 * Tells the user the outcome of the coworker invitation with the server's message. OK closes it
 * and calls actionOnOk().
 */
public abstract class InviteCoworkersDialog extends FNAlertDialog {

    private final String message;

    public InviteCoworkersDialog(String message) {
        super(FNAlertDialogType.info);
        this.message = message;
    }

    public abstract void actionOnOk();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMessage(message);
    }

    @Override
    public void onDefault() {
        actionOnOk();
    }
}
