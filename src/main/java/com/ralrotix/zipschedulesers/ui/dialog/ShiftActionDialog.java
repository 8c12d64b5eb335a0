/*
 * Shows a titleless dialog for one shift, with its timing as the title and three actions: delete,
 * assign, and offer. The offer label reads "unassign and offer" for a schedule shift. All three
 * views report to the dialog as listener, and execute forwards the view to the subclass's onClick,
 * so the opener tells the actions apart by view id.
 */
package com.ralrotix.zipschedulesers.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralrotix.R;
import com.ralrotix.zipschedulesers.entity.EOEmpShift;
import com.android.foundation.ui.base.FNDialog;

/**
 * The actions of a shift: delete, assign, and offer (unassign and offer for an assigned shift).
 * The opener handles the choice in onClick.
 */
public abstract class ShiftActionDialog extends FNDialog {
    private final EOEmpShift eoEmpShift;
    /**
     * This only chooses the text of the offer action. It does not change which views are
     * clickable.
     */
    private final boolean isScheduleShift;

    public ShiftActionDialog(Activity activity, EOEmpShift eoEmpShift, boolean isScheduleShift) {
        super(activity);
        this.eoEmpShift = eoEmpShift;
        this.isScheduleShift = isScheduleShift;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android accepts window features only before content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shift_action_dialog);
        ((TextView) findViewById(R.id.shiftActionTitle)).setText(eoEmpShift.shiftTiming());
        ((TextView) findViewById(R.id.unassignToOView)).setText(isScheduleShift ? R.string.unassign_and_offer : R.string.Offer_this_shift);
        // All three action views share this dialog as listener, so the subclass's onClick must
        // tell them apart by view id.
        findViewById(R.id.deleteShift).setOnClickListener(this);
        findViewById(R.id.assignToOView).setOnClickListener(this);
        findViewById(R.id.unassignToOView).setOnClickListener(this);
    }

    @Override
    public abstract void onClick(View v);

    @Override
    public void execute(View view) {
        // Clicks that arrive through execute reach the same onClick the subclass implements.
        onClick(view);
    }
}
