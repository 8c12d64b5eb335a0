/*
 * Builds a modal message dialog whose look and behaviour follow its type, fixed at construction.
 * The dialog belongs to the activity that the application helper reports when the dialog is made.
 * onCreate lays out the icon, message and buttons from the type. Both buttons route through
 * onClick to execute, which closes the dialog and then calls one empty hook for a subclass to
 * override. The message may be set before or after the dialog first shows.
 */
package com.android.foundation.ui.component;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.R;
import com.android.foundation.ui.base.FNDialog;

/**
 * Message dialog of the framework, shown over the current activity. An info dialog has one OK
 * button that calls onDefault(); a warning has one OK button that calls onWarningDismiss(); a
 * confirmation has Yes and No, and Yes calls onConfirmation(). Every button closes the dialog.
 */
public class FNAlertDialog extends FNDialog {

    /**
     * The type picks the icon, the button labels and which hook the submit button calls.
     */
    public enum FNAlertDialogType {
        info,
        warning,
        confirmation
    }

    private final FNAlertDialogType type;
    private String message;

    public FNAlertDialog() {
        this(FNAlertDialogType.info);
    }

    public FNAlertDialog(FNAlertDialogType type) {
        super(FNApplicationHelper.application().getActivity());
        // A null type becomes info, so the switches on type never meet null.
        this.type = type != null ? type : FNAlertDialogType.info;
    }

    public FNAlertDialogType getType() {
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before any content is set, so this runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fn_alert_dialog);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setCanceledOnTouchOutside(false);
        // Neither outside taps nor the back key close the dialog, so the user leaves through a
        // button.
        setCancelable(false);
        ImageView icon = findViewById(R.id.fn_alert_icon);
        int iconRes = getHeaderIcon();
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.fn_alert_message)).setText(message);
        Button submit = findViewById(R.id.submitButton);
        Button cancel = findViewById(R.id.cancelButton);
        boolean isConfirmation = type == FNAlertDialogType.confirmation;
        submit.setText(isConfirmation ? R.string.fn_alert_yes : R.string.fn_alert_ok);
        cancel.setText(R.string.fn_alert_no);
        // Only a confirmation shows the No button; info and warning show OK alone.
        cancel.setVisibility(isConfirmation ? View.VISIBLE : View.GONE);
        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreate the layout may not be there yet, so the field keeps the message for
        // onCreate to show.
        TextView messageView = findViewById(R.id.fn_alert_message);
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void show(String message) {
        setMessage(message);
        show();
    }

    public void show(int messageRes) {
        show(getContext().getString(messageRes));
    }

    /**
     * Icon shown above the message; 0 shows none.
     */
    protected int getHeaderIcon() {
        switch (type) {
            case warning:
                return android.R.drawable.ic_dialog_alert;
            case confirmation:
                return android.R.drawable.ic_menu_help;
            default:
                return android.R.drawable.ic_dialog_info;
        }
    }

    @Override
    public void onClick(View view) {
        execute(view);
    }

    /**
     * Closes the dialog, then tells the hook of the button and type.
     */
    @Override
    public void execute(View view) {
        // The dialog is closed before the hook runs, so the hook sees it already gone.
        dismiss();
        if (view.getId() == R.id.submitButton) {
            switch (type) {
                case confirmation:
                    onConfirmation();
                    break;
                case warning:
                    onWarningDismiss();
                    break;
                default:
                    onDefault();
                    break;
            }
        } else if (view.getId() == R.id.cancelButton) {
            // Reached only from a confirmation, the one type that shows this button.
            onCancelConfirmation();
        }
    }

    /**
     * Empty hooks; a subclass overrides the ones its type can reach.
     */
    public void onConfirmation() {
    }

    public void onCancelConfirmation() {
    }

    public void onWarningDismiss() {
    }

    public void onDefault() {
    }
}
