package com.android.foundation.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.android.foundation.FNApplicationHelper;

/**
 * Phone number input. The digits typed are laid out in the phone format of the region, where each
 * X stands for a digit and every other character is a separator (e.g. "XXX-XXX-XXXX").
 * getValue returns the digits alone.
 */
public class FNCellNumberField extends FNEditText {

	private static final String DEFAULT_FORMAT = "XXX-XXX-XXXX";

	private String phoneFormat;
	private int maxLength, setDigits;
	private boolean formatting;

	public FNCellNumberField(Context context) {
		super(context);
		init();
	}

	public FNCellNumberField(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FNCellNumberField(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setInputType(InputType.TYPE_CLASS_PHONE);
		if (!isInEditMode()) {
			setCellRegion(FNApplicationHelper.application().phoneFormat(), FNApplicationHelper.application().phoneNumberMaxLength());
		} else {
			setCellRegion(DEFAULT_FORMAT, 10);
		}
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (formatting) return;
				String formatted = format(digitsOf(s.toString()));
				if (!formatted.equals(s.toString())) {
					formatting = true;
					s.replace(0, s.length(), formatted);
					formatting = false;
				}
			}
		});
	}

	/**
	 * Sets the region's phone format and the most digits a number may have, and lays the current
	 * number out again.
	 */
	public void setCellRegion(String phoneFormat, int maxLength) {
		this.phoneFormat = phoneFormat == null || phoneFormat.isEmpty() ? DEFAULT_FORMAT : phoneFormat;
		this.maxLength = maxLength > 0 ? maxLength : placeholderCount(this.phoneFormat);
		// Room for the separators the format adds, and for digits beyond the format's slots.
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.phoneFormat.length() + this.maxLength)});
		if (getText() != null) {
			String formatted = format(digitsOf(getText().toString()));
			if (!formatted.equals(getText().toString())) setText(formatted);
		}
	}

	public String getValue() {
		return getText() == null ? "" : digitsOf(getText().toString());
	}

	public void setValue(String value) {
		// The region's most digits limit typing; a number that is set keeps every digit.
		setDigits = value == null ? 0 : value.replaceAll("\\D", "").length();
		setText(value == null ? "" : value);
	}

	public boolean isValidPhoneNumber() {
		return FNApplicationHelper.application().isValidPhoneNumber(getValue());
	}

	private String digitsOf(String text) {
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < text.length() && digits.length() < Math.max(maxLength, setDigits); i++) {
			char c = text.charAt(i);
			if (Character.isDigit(c)) digits.append(c);
		}
		return digits.toString();
	}

	/**
	 * Places the digits into the format's X slots; separators are written only between digits.
	 * Digits beyond the format's slots follow unformatted.
	 */
	private String format(String digits) {
		StringBuilder out = new StringBuilder();
		int d = 0;
		for (int i = 0; i < phoneFormat.length() && d < digits.length(); i++) {
			char f = phoneFormat.charAt(i);
			if (f == 'X' || f == 'x') {
				out.append(digits.charAt(d++));
			} else {
				out.append(f);
			}
		}
		out.append(digits.substring(d));
		return out.toString();
	}

	private static int placeholderCount(String format) {
		int count = 0;
		for (int i = 0; i < format.length(); i++) {
			char f = format.charAt(i);
			if (f == 'X' || f == 'x') count++;
		}
		return count;
	}

	/**
	 * A read-only field shows the number but takes no typing or focus.
	 */
	public void setReadOnly(boolean readOnly) {
		setFocusable(!readOnly);
		setFocusableInTouchMode(!readOnly);
		setCursorVisible(!readOnly);
		setKeyListener(readOnly ? null : android.text.method.DialerKeyListener.getInstance());
	}
}
