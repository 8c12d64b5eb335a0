package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.foundation.FNDate;
import com.android.foundation.util.FNTimeUtil;

/**
 * A day with a start and end time (15-minute steps from midnight) and the duration. Only the
 * read-only form is built here: it shows the values it is given.
 */
public class FNDateTimePicker extends LinearLayout {
    private final FNTextView dateView, timeView, durationView;
    private boolean isShowDuration;
    private Object object;
    private int mntsToDeduct;

    public FNDateTimePicker(Context context) {
        this(context, null);
    }

    public FNDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        dateView = new FNTextView(context);
        timeView = new FNTextView(context);
        durationView = new FNTextView(context);
        addView(dateView);
        addView(timeView);
        addView(durationView);
    }

    public void setIsDatePickerReadOnly(boolean readOnly) {
    }

    public void setIsTimePickerReadOnly(boolean readOnly) {
    }

    public void setFragment(Fragment fragment) {
    }

    public void setIsShowOneDayView(boolean oneDay) {
    }

    public void setIsShowDuration(boolean show) {
        isShowDuration = show;
        durationView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setStartDate(FNDate date) {
        dateView.setText(date == null ? "" : date.toRowFormat());
    }

    /** Start and end in 15-minute steps from midnight. */
    public void setTime(int startIndex, int endIndex) {
        timeView.setText(FNTimeUtil.getTimeRangeFromMnts(startIndex * 15, endIndex * 15));
        if (isShowDuration) {
            showDuration(FNTimeUtil.getDurationString((endIndex - startIndex) * 15 - mntsToDeduct));
        }
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setMntsToDeductFrmDuration(int minutes) {
        mntsToDeduct = minutes;
    }

    public void showDuration(String duration) {
        durationView.setText(duration);
    }
}
