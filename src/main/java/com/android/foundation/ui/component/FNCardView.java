/*
 * Adds nothing to the card view; every constructor forwards its arguments unchanged to the
 * superclass, so it can be built in code or from a layout.
 */
package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * The framework's card container.
 */
public class FNCardView extends CardView {

	public FNCardView(Context context) {
		super(context);
	}

	public FNCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FNCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
