/*
 * Adds nothing to the AppCompat button; each constructor passes its arguments unchanged to the
 * superclass, so it can be made in code or from a layout.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The framework's button.
 */
public class FNButton extends AppCompatButton {

	public FNButton(Context context) {
		super(context);
	}

	public FNButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FNButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
