/*
 * Adds nothing to the AppCompat auto-complete view; each constructor hands its arguments to the
 * matching superclass one, so both code and layout inflation can create it.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The framework's text input with a suggestion drop-down.
 */
public class FNAutocompleteTextView extends AppCompatAutoCompleteTextView {

	public FNAutocompleteTextView(Context context) {
		super(context);
	}

	public FNAutocompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FNAutocompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
