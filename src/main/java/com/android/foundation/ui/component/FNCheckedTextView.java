package com.android.foundation.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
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
		if (isRadio) {
			setCheckMarkDrawable(android.R.drawable.btn_radio);
			return;
		}
		TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorMultiple});
		setCheckMarkDrawable(a.getDrawable(0));
		a.recycle();
	}
}
