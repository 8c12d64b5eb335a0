package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNDate;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.util.FNTimeUtil;

/**
 * A date with a time or time range, as text lines: the date, the time (range) and, when asked,
 * the duration. Times are quarter-hour indexes counted from the store's opening; a single time
 * is minutes of the day. Read-only pickers only show; editing is not built here.
 */
public class FNDateTimePicker extends LinearLayout {
    private final TextView dateView, timeView, durationView;
    private FNDate startDate, endDate;
    private boolean isShowDuration;
    private int mntsToDeduct;
    private Integer startIndex, endIndex;
    private Object object;
    private FNFragment fragment;
    private boolean isReadOnly, isDateReadOnly, isTimeReadOnly;

    public FNDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        dateView = addLine(context);
        timeView = addLine(context);
        durationView = addLine(context);
        durationView.setVisibility(GONE);
    }

    private TextView addLine(Context context) {
        TextView view = new TextView(context);
        addView(view);
        return view;
    }

    public void setFragment(FNFragment fragment) {
        this.fragment = fragment;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setIsReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
    }

    public void setIsDatePickerReadOnly(boolean readOnly) {
        isDateReadOnly = readOnly;
    }

    public void setIsTimePickerReadOnly(boolean readOnly) {
        isTimeReadOnly = readOnly;
    }

    public void setIsShowDuration(boolean show) {
        isShowDuration = show;
        durationView.setVisibility(show && durationView.length() > 0 ? VISIBLE : GONE);
    }

    public void setStartDate(FNDate date) {
        startDate = date;
        showDate();
    }

    public void setEndDate(FNDate date) {
        endDate = date;
        showDate();
    }

    private void showDate() {
        String text = startDate == null ? "" : startDate.toRowFormat();
        if (endDate != null && !endDate.equals(startDate)) {
            text += " - " + endDate.toRowFormat();
        }
        dateView.setText(text);
    }

    /** A single time, in minutes of the day. */
    public void setTime(int minutes) {
        startIndex = null;
        endIndex = null;
        timeView.setText(FNTimeUtil.getTimeStrFromMnts(minutes));
    }

    /** A range, in quarter hours from the store's opening. */
    public void setTime(Integer start, Integer end) {
        startIndex = start;
        endIndex = end;
        int open = FNApplicationHelper.application().storeOpenIndex();
        timeView.setText(FNTimeUtil.getTimeRangeFromMnts((start + open) * 15, (end + open) * 15));
    }

    public void setMntsToDeductFrmDuration(int minutes) {
        mntsToDeduct = minutes;
    }

    /** The range's length less the deducted minutes, e.g. "7:30". */
    public String duration() {
        return startIndex == null || endIndex == null ? "" : FNTimeUtil.getDurationString((endIndex - startIndex) * 15 - mntsToDeduct);
    }

    public void showDuration(String duration) {
        durationView.setText(duration);
        durationView.setVisibility(isShowDuration && duration != null && !duration.isEmpty() ? VISIBLE : GONE);
    }
}
