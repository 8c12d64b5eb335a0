package com.android.foundation.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

/**
 * A short label on a rounded background of one colour, e.g. a violation type on an alert row.
 */
public class FNTag extends FNTextView {

	public FNTag(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMessage(String message) {
		setText(message);
	}

	/** Fills the tag with the colour resource, white text on it. */
	public void changeColor(int colorRes) {
		GradientDrawable shape = new GradientDrawable();
		shape.setCornerRadius(getResources().getDisplayMetrics().density * 4);
		shape.setColor(ContextCompat.getColor(getContext(), colorRes));
		setBackground(shape);
		setTextColor(Color.WHITE);
	}
}
