/*
 * Shows a dialog with an hour wheel and a quarter-hour wheel, limited by a maximum duration. The
 * constructor turns that duration into minutes, bounds the hour wheel with it and builds the
 * dialog. show() opens it, and the Done button calls the subclass's onConfirmation. There the
 * subclass reads getHours and getMinutes, which cap the picked total at the maximum.
 */
package com.ralrotix.zipschedulesers.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.ralrotix.R;
import com.android.foundation.util.FNTimeUtil;

/**
 * Picks hours and quarter hours up to a maximum duration ("H:MM"); a pick over it is capped to it.
 */
public abstract class ZSHrsMinPicker {

    /**
     * These are the quarter-hour labels. The minute wheel's value is an index into this array, and
     * each step is worth 15 minutes.
     */
    private static final String[] MINUTES = {"00", "15", "30", "45"};
    private final AlertDialog dialog;
    private final NumberPicker hourPicker, minutePicker;
    /**
     * This is the cap in minutes that selectedMinutes applies. It is never negative.
     */
    private final int maxMinutes;

    public ZSHrsMinPicker(Context context, String maxDuration, int hour, int minuteIndex) {
        // Math.max keeps a negative parsed value from turning into a negative wheel bound; a
        // result of zero leaves only hour 0.
        maxMinutes = Math.max(0, FNTimeUtil.getMntsFromDurationStr(maxDuration));
        hourPicker = new NumberPicker(context);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(maxMinutes / 60);
        // The starting hour is clamped to the wheel's top. If the maximum is 510 minutes, the top
        // is 8, so a starting hour of 10 shows as 8.
        hourPicker.setValue(Math.min(hour, maxMinutes / 60));
        minutePicker = new NumberPicker(context);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(MINUTES.length - 1);
        minutePicker.setDisplayedValues(MINUTES);
        minutePicker.setValue(minuteIndex);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(hourPicker);
        layout.addView(minutePicker);
        dialog = new AlertDialog.Builder(context).setView(layout)
                .setPositiveButton(R.string.text_done, (d, w) -> onConfirmation())
                .setNegativeButton(R.string.cancel, null).create();
    }

    public void show() {
        dialog.show();
    }

    private int selectedMinutes() {
        // The wheels alone can go past the maximum, so the total is capped here. Take 510 minutes
        // with 8 hours and index 3: that gives 480 + 45 = 525, which is capped to 510.
        return Math.min(hourPicker.getValue() * 60 + minutePicker.getValue() * 15, maxMinutes);
    }

    public String getHours() {
        return String.valueOf(selectedMinutes() / 60);
    }

    public String getMinutes() {
        // This rebuilds the label from the capped total. For 510 minutes, 510 % 60 = 30 and 30 /
        // 15 = 1, which gives "30", with getHours giving "8".
        return MINUTES[(selectedMinutes() % 60) / 15];
    }

    public abstract void onConfirmation();
}
