package com.ralrotix.zipclockers.bean;

import android.content.Context;

import com.ralrotix.zipclockers.entity.ZCObject;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;

/**
 * An employee on the clock whom the manager may suggest a break or a clock-out to; the row's own
 * violation type drives its counter, face and description.
 */
public class BNESuggestions extends ZCObject {
    public String title, objUrl, violationType;

    public FNTextView setCounter(FNTextView textView) {
        return setCounter(textView, violationType);
    }

    public FNFontViewField setStatusFrameView(Context context, FNFontViewField imageView) {
        return setStatusFrameView(context, imageView, violationType);
    }

    public int alertDescViewColor() {
        return alertDescViewColor(violationType);
    }

    public String violTypeString() {
        return violTypeString(violationType);
    }

    public String alertDescription() {
        return alertStatusForType(violationType);
    }
}
