package com.android.foundation.ui.component;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

/**
 * A time of day, as minutes from midnight; a tap opens the time dialog when picking is enabled.
 * Its one-day view marks a time that falls on the next day.
 */
public class FNTimePicker extends LinearLayout {

    /** Called with the picked time in minutes from midnight. */
    public interface OnTimeSetListener {
        void onTimeSet(int minutes);
    }

    private final TextView timeView, oneDayView;
    private boolean clickEnable;
    private Object disabledMessage;
    private Integer minutes;
    private OnTimeSetListener listener;

    public FNTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        timeView = new FNTextView(context);
        oneDayView = new FNTextView(context);
        oneDayView.setText(" +1");
        oneDayView.setVisibility(GONE);
        addView(timeView);
        addView(oneDayView);
        setOnClickListener(v -> {
            if (clickEnable && isEnabled()) {
                int m = minutes == null ? 0 : minutes % 1440;
                new TimePickerDialog(getContext(), (picker, hour, minute) -> {
                    setTime(hour * 60 + minute);
                    if (listener != null) listener.onTimeSet(hour * 60 + minute);
                }, m / 60, m % 60, false).show();
            } else if (disabledMessage != null) {
                FNUIUtil.showToast(disabledMessage.toString());
            }
        });
    }

    public void setTime(Integer minutes) {
        this.minutes = minutes;
        hideOneDayView();
        timeView.setText(minutes == null ? "" : FNTimeUtil.getTimeStrFromMnts(minutes % 1440));
    }

    /** As setTime(minutes); a time of the next day (1440 and more) shows the one-day view when nextDay is set. */
    public void setTime(Integer minutes, boolean nextDay) {
        setTime(minutes);
        if (nextDay && minutes != null && minutes >= 1440) showOneDayView();
    }

    public void setHint(String hint) {
        timeView.setHint(hint);
    }

    public void setClickEnable(boolean enable) {
        setClickEnable(enable, null);
    }

    /** Whether a tap opens the dialog; when it does not, a tap shows message (if any). */
    public void setClickEnable(boolean enable, Object message) {
        clickEnable = enable;
        disabledMessage = message;
    }

    public void showOneDayView() {
        oneDayView.setVisibility(VISIBLE);
    }

    public void hideOneDayView() {
        oneDayView.setVisibility(GONE);
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }
}
