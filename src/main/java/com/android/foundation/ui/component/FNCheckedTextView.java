package com.android.foundation.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * A checkable text with a radio (single choice) or check box mark.
 */
public class FNCheckedTextView extends AppCompatCheckedTextView {

	public FNCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** true shows a radio mark, false a check box mark. */
	public void selectionType(boolean isRadio) {
		setCheckMarkDrawable(isRadio ? android.R.drawable.btn_radio : android.R.drawable.checkbox_off_background);
	}
}
