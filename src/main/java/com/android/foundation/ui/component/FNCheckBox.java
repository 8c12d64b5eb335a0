/*
 * Adds nothing to the AppCompat check box; each constructor passes its arguments straight to the
 * superclass, so it can be created in code or inflated from a layout.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The framework's check box.
 */
public class FNCheckBox extends AppCompatCheckBox {

	public FNCheckBox(Context context) {
		super(context);
	}

	public FNCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FNCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
