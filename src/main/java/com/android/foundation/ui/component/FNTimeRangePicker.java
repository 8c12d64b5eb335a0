/*
 * A dialog with up to two number pickers, for start and end. Each picker lists 97 time labels that
 * begin at the store's opening index and advance one index per position, wrapping at 96. OK passes
 * the dialog to onConfirmation and Cancel calls onCancelConfirmation, so subclasses decide when to
 * dismiss. Selections are read through the index getters.
 */
package com.android.foundation.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.util.FNTimeUtil;

/**
 * A dialog that picks a start and an end time in quarter hours from the store's opening
 * (0..96); OK calls onConfirmation, Cancel onCancelConfirmation.
 */
public abstract class FNTimeRangePicker extends Dialog {

    private final NumberPicker startPicker, endPicker;

    public FNTimeRangePicker(Context context, boolean showStart, boolean showEnd) {
        super(context);
        int open = FNApplicationHelper.application().storeOpenIndex();
        // The 97th entry repeats the opening label, so a range can span a full cycle. For example,
        // with an opening of 32, entry 0 shows index 32, entry 64 shows index 0 and entry 96 shows
        // 32 again.
        String[] times = new String[97];
        for (int i = 0; i < times.length; i++) {
            times[i] = FNTimeUtil.getTimeStrFromIndex((open + i) % 96);
        }
        startPicker = picker(context, times);
        endPicker = picker(context, times);
        LinearLayout pickers = new LinearLayout(context);
        // Both pickers exist even when not added, so the getters still return a value for a hidden
        // picker.
        if (showStart) pickers.addView(startPicker);
        if (showEnd) pickers.addView(endPicker);
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> onConfirmation(this));
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> onCancelConfirmation());
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(pickers);
        content.addView(ok);
        content.addView(cancel);
        setContentView(content);
    }

    private static NumberPicker picker(Context context, String[] times) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(times.length - 1);
        picker.setDisplayedValues(times);
        return picker;
    }

    /**
     * The values are positions in the list, counted from the opening, not absolute indexes.
     */
    public void setSelectedIndex(int start, int end) {
        startPicker.setValue(start);
        endPicker.setValue(end);
    }

    /**
     * A position: e.g. 4 with an opening of 32 stands for index 36.
     */
    public int getSelectedStartTimeIndex() {
        return startPicker.getValue();
    }

    public int getSelectedEndTimeIndex() {
        return endPicker.getValue();
    }

    public abstract void onConfirmation(Dialog inst);

    public abstract void onCancelConfirmation();
}
