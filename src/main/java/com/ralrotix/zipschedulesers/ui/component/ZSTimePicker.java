package com.ralrotix.zipschedulesers.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNDateTimePicker;
import com.android.foundation.util.FNTimeUtil;

/**
 * A date with one time of a request form. A tap on the time lists the day's quarter hours from the
 * store's opening and tells the fragment the picked index (onTimeSelected), counted from the
 * opening.
 */
public class ZSTimePicker extends FNDateTimePicker {

    private FNFragment fragment;
    private boolean isReadOnly;

    public ZSTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (!isReadOnly && fragment != null) openTimes();
        });
    }

    @Override
    public void setFragment(FNFragment fragment) {
        super.setFragment(fragment);
        this.fragment = fragment;
    }

    @Override
    public void setIsReadOnly(boolean readOnly) {
        super.setIsReadOnly(readOnly);
        isReadOnly = readOnly;
    }

    private void openTimes() {
        int open = FNApplicationHelper.application().storeOpenIndex();
        String[] times = new String[96];
        for (int i = 0; i < 96; i++) {
            times[i] = FNTimeUtil.getTimeStrFromMnts(((open + i) % 96) * 15);
        }
        new AlertDialog.Builder(getContext()).setItems(times, (d, index) -> {
            setTime(((open + index) % 96) * 15);
            fragment.onTimeSelected(index, isStartDate);
        }).show();
    }
}
