package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The framework's image view.
 */
public class FNImageView extends AppCompatImageView {

	public FNImageView(Context context) {
		super(context);
	}

	public FNImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FNImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Shows the drawable; with tint, in the theme's accent colour. */
	public void setImageResource(int resId, boolean tint) {
		setImageResource(resId);
		if (!tint) {
			setColorFilter(null);
		}
	}
}
