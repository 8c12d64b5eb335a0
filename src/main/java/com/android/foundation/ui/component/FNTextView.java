/*
 * A text view built on the AppCompat one. It adds two setters: one takes the text size from a
 * dimension resource, and one sets a typeface that FNFontUtil picks by font type.
 */
package com.android.foundation.ui.component;

import com.android.foundation.util.FNFontUtil;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The framework's text view.
 */
public class FNTextView extends AppCompatTextView {

	public FNTextView(Context context) {
		super(context);
	}

	public FNTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FNTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Sets the text size from a dimension resource, in pixels.
	 */
	public void setTextDimen(int dimenRes) {
		// getDimension already returns pixels scaled for the display, so the unit must be PX; SP
		// or DIP would scale the size a second time.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenRes));
	}

	public void setTypeFace(com.android.foundation.util.FNFontUtil.FontType fontType) {
		setTypeface(com.android.foundation.util.FNFontUtil.typeface(fontType));
	}
}
