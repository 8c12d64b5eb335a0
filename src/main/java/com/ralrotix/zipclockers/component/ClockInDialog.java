/*
 * A modal dialog shown after clocking in that cannot be dismissed with back or outside taps; the
 * only way out is the submit button, which closes it and then calls the subclass's onConfirm. Each
 * note's layout is hidden when its text is empty, so a missing shift note or day-notes object
 * leaves just the button.
 */
package com.ralrotix.zipclockers.component;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralrotix.R;
import com.ralrotix.zipclockers.bean.BNEMyClock;
import com.android.foundation.ui.base.FNDialog;

/**
 * Shown after a clock-in: the shift's note and the managers' notes of the day.
 */
public abstract class ClockInDialog extends FNDialog {
    private final BNEMyClock bneMyClock;

    public ClockInDialog(Activity activity, BNEMyClock bneMyClock) {
        super(activity);
        this.bneMyClock = bneMyClock;
    }

    public abstract void onConfirm();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before the content view is set, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock_in_dialog);
        setCancelable(false);
        setNote(R.id.shiftNote, R.id.shiftNoteLayout, bneMyClock.shiftNote);
        setNote(R.id.managerNote, R.id.managerNoteLayout, bneMyClock.dayNotesArray == null ? null : bneMyClock.dayNotesArray.getMangerNotes());
        findViewById(R.id.submitButton).setOnClickListener(this);
    }

    private void setNote(int textId, int layoutId, String note) {
        ((TextView) findViewById(textId)).setText(note);
        findViewById(layoutId).setVisibility(isNonEmptyStr(note) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void execute(View v) {
        dismiss();
        onConfirm();
    }
}
