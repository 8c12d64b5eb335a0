package com.android.foundation.ui.component;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import java.text.DecimalFormatSymbols;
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

	/** Shows the amount, with the currency symbol or as a plain number; empty for null. */
	public void setValue(Double value, boolean withSymbol) {
		setText(value == null ? "" : withSymbol ? NumberFormat.getCurrencyInstance().format(value) : String.format(java.util.Locale.US, "%.2f", value));
	}

	/** The amount typed, 0 when there is none; withSymbol tells whether the text carries the symbol. */
	public Number getValue(boolean withSymbol) {
		String raw = getText() == null ? "" : getText().toString();
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
		char sep = withSymbol ? symbols.getMonetaryDecimalSeparator() : '.';
		StringBuilder digits = new StringBuilder();
		boolean negative = false;
		for (char c : raw.toCharArray()) {
			if (c >= '0' && c <= '9') digits.append(c);
			else if (c == sep) digits.append('.');
			else if (c == '-' || c == symbols.getMinusSign()) negative = true;
		}
		String text = digits.toString();
		if (text.isEmpty() || text.equals(".")) return 0d;
		double value = Double.valueOf(text);
		return negative ? -value : value;
	}
}
