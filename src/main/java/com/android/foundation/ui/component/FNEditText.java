/*
 * A text input built on the AppCompat edit text; each constructor only passes its arguments to the
 * matching parent constructor and adds no state.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The framework's text input.
 */
public class FNEditText extends AppCompatEditText {

	public FNEditText(Context context) {
		super(context);
	}

	public FNEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FNEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
