package com.android.foundation.ui.component;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import java.text.NumberFormat;

/**
 * Amount input, shown in the currency format of the device's locale.
 */
public class FNCurrencyField extends FNEditText {

	public FNCurrencyField(Context context) {
		super(context);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public FNCurrencyField(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	public void setValue(double value) {
		setText(NumberFormat.getCurrencyInstance().format(value));
	}

}
