/*
 * A radio button built on the AppCompat one, created only from XML attributes.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * The framework's radio button.
 */
public class FNRadioButton extends AppCompatRadioButton {

	public FNRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
