package com.android.foundation.ui.component;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNDate;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNTimeUtil;

/**
 * A date with a time or time range, as text lines: the date, the time (range) and, when asked,
 * the duration. Times are quarter-hour indexes counted from the store's opening; a single time
 * is minutes of the day. Where the picker may be changed, tapping its date opens a date chooser
 * (a range asks its end next); the choice goes to the fragment's onActivityResult as the "date"
 * (start) or "endDate" extra, and the fragment's page is built again.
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
    /** False for the end of a range shown on a picker of its own. */
    public boolean isStartDate = true;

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
        updateDateClick();
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    /** A one-day picker shows no end date. */
    public void setIsShowOneDayView(boolean oneDay) {
        if (oneDay) {
            endDate = null;
            showDate();
        }
    }

    public void setIsReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
        updateDateClick();
    }

    public void setIsDatePickerReadOnly(boolean readOnly) {
        isDateReadOnly = readOnly;
        updateDateClick();
    }

    private void updateDateClick() {
        boolean editable = fragment != null && !isReadOnly && !isDateReadOnly;
        dateView.setOnClickListener(editable ? v -> chooseDate(false) : null);
        dateView.setClickable(editable);
    }

    private void chooseDate(boolean isEnd) {
        FNDate shown = isEnd ? endDate : startDate;
        org.joda.time.LocalDate day = (shown != null ? shown : FNDateUtil.currentDate()).toLocalDate();
        new DatePickerDialog(getContext(), (picker, year, month, dayOfMonth) -> {
            FNDate chosen = new FNDate(year, month + 1, dayOfMonth);
            fragment.onActivityResult(FNFragment.TARGET_REQUEST_CODE, Activity.RESULT_OK,
                    new Intent().putExtra(isEnd || !isStartDate ? "endDate" : "date", chosen));
            if (!isEnd && isStartDate && endDate != null) {
                endDate = chosen.after(endDate) ? chosen : endDate;
                chooseDate(true);
            }
            fragment.reloadPage();
        }, day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth()).show();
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
