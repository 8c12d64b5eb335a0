package com.ralrotix.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.android.foundation.ui.component.FNEditText;

/**
 * Input for the one-time code. The value is read without surrounding whitespace, so a pasted code
 * with a trailing space still verifies.
 */
public class ERSOtpEditText extends FNEditText {

    public ERSOtpEditText(Context context) {
        super(context);
    }

    public ERSOtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ERSOtpEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getValue() {
        return getText() == null ? "" : getText().toString().trim();
    }
}
