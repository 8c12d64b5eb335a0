/*
 * Adds nothing to LinearLayout: each constructor passes its arguments straight to the matching
 * superclass one, so inflation from XML and style attributes work unchanged.
 */
package com.android.foundation.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The framework's linear layout.
 */
public class FNLinearLayout extends LinearLayout {

	public FNLinearLayout(Context context) {
		super(context);
	}

	public FNLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FNLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
