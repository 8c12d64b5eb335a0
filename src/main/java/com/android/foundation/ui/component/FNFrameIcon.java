/*
 * Colours a glyph view: setFrameColor gives it a background built by FNUIUtil.setBackgroundRect
 * from the given colour, and setIconColor sets the glyph's text colour.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.android.foundation.util.FNUIUtil;

/**
 * A glyph in a round frame, as a tappable action (call, message...).
 */
public class FNFrameIcon extends FNFontViewField {

    public FNFrameIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrameColor(int colorRes) {
        // The last argument is 20 scaled by screen density, e.g. 40 px at density 2.
        FNUIUtil.setBackgroundRect(this, android.R.color.transparent, colorRes, 2, getResources().getDisplayMetrics().density * 20);
    }

    public void setIconColor(int colorRes) {
        setTextColor(FNUIUtil.getColor(colorRes));
    }
}
