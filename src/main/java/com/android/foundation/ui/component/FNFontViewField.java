package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Shows one glyph; the text set on it (an R.string.icon_* value) is the glyph.
 */
public class FNFontViewField extends FNTextView {

	public FNFontViewField(Context context) {
		super(context);
		setIncludeFontPadding(false);
	}

	public FNFontViewField(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIncludeFontPadding(false);
	}

	public FNFontViewField(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setIncludeFontPadding(false);
	}
}
