package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch with a label that reports each change to its listener.
 */
public class FNTextSwitch extends Switch {

    public interface OnSwitchChangeListener {
        void onCheckedChanged(boolean onOff);
    }

    public FNTextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        setOnCheckedChangeListener(listener == null ? null : (b, on) -> listener.onCheckedChanged(on));
    }
}
