/*
 * A clock-out confirmation whose caller supplies the next shift and says whether notes and tips
 * apply; the subclass gets the typed notes through onConfirm only when submit is pressed, while
 * cancel just closes it. Tips are read separately through getCashTip and getCreditTip, each
 * parsing its own field and falling back to zero.
 */
package com.ralrotix.zipclockers.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrotix.R;
import com.ralrotix.zipclockers.entity.EOEmpShift;
import com.android.foundation.ui.base.FNDialog;

/**
 * Confirms a clock-out: shows the next shift, and asks for notes and tips where enabled.
 */
public abstract class ClockOutDialog extends FNDialog {
    private final EOEmpShift upcomingShift;
    private final boolean showNotes, isTipped;

    public ClockOutDialog(Activity activity, EOEmpShift upcomingShift, boolean showNotes, boolean isTipped) {
        super(activity);
        this.upcomingShift = upcomingShift;
        this.showNotes = showNotes;
        this.isTipped = isTipped;
    }

    public abstract void onConfirm(String notes);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_out_dialog);
        ((TextView) findViewById(R.id.nextShift)).setText(upcomingShift == null ? getContext().getString(R.string.noSchedule)
                : upcomingShift.upcomingShiftString());
        findViewById(R.id.notesEditText).setVisibility(showNotes ? View.VISIBLE : View.GONE);
        findViewById(R.id.tipLayout).setVisibility(isTipped ? View.VISIBLE : View.GONE);
        findViewById(R.id.submitButton).setOnClickListener(this);
        findViewById(R.id.cancelButton).setOnClickListener(this);
    }

    /** The amount typed, 0 when empty. */
    private Double amount(int id) {
        String text = ((EditText) findViewById(id)).getText().toString().trim();
        try {
            // Both an empty field and unparseable text such as "1,5" yield 0, so callers never see
            // an exception or null; "12.50" gives 12.5.
            return text.isEmpty() ? 0d : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    public Double getCashTip() {
        return amount(R.id.cashTipView);
    }

    public Double getCreditTip() {
        return amount(R.id.creditTipView);
    }

    @Override
    public void execute(View v) {
        // Dismissing first closes the dialog for either button; only submit then hands over the
        // notes text.
        dismiss();
        if (v.getId() == R.id.submitButton) {
            onConfirm(((EditText) findViewById(R.id.notesEditText)).getText().toString());
        }
    }
}
