/*
 * Extends the foundation alert dialog with two check boxes for a mass offer: one for available
 * employees, which starts checked, and one for overtime employees, which starts unchecked. They
 * are added to the message view's parent layout in onCreate. On confirmation, both checked states
 * go to the subclass's two-argument onConfirmation.
 */
package com.ralrotix.zipschedulesers.ui.dialog;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.android.foundation.ui.component.FNAlertDialog;

/**
 * Asks whom a mass offer of unassigned shifts goes to: available employees, and employees it
 * would take into overtime.
 */
public abstract class ShiftOfferChoiceDialog extends FNAlertDialog {
    private CheckBox availableBox, overTimeBox;

    public ShiftOfferChoiceDialog(FNAlertDialogType type) {
        super(type);
        setMessage(getContext().getString(R.string.massOffer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The boxes go into the container that holds the alert's message view, so they appear
        // inside the standard alert layout.
        LinearLayout root = (LinearLayout) findViewById(R.id.fn_alert_message).getParent();
        availableBox = new CheckBox(getContext());
        availableBox.setText(R.string.offer_to_available);
        availableBox.setChecked(true);
        overTimeBox = new CheckBox(getContext());
        overTimeBox.setText(R.string.offer_to_overtime);
        // The fixed indexes 2 and 3 put the boxes after the parent's first two children. The
        // parent must already have at least two children at this point.
        root.addView(availableBox, 2);
        root.addView(overTimeBox, 3);
    }

    @Override
    public void onConfirmation() {
        // The boxes exist only once onCreate has run, so this confirmation reads them after the
        // dialog has been created.
        onConfirmation(availableBox.isChecked(), overTimeBox.isChecked());
    }

    public abstract void onConfirmation(boolean isOfferToAvailableEmployee, boolean isOfferOverTimeEmployee);
}
