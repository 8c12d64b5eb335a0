package com.android.foundation.ui.component;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Arrays;

/**
 * A dialog to pick one of the given values; the caller's onConfirmation reads the pick with
 * getValue() (its index) or getDisplayValue() and closes it with dismiss().
 */
public abstract class FNOptionChooser {
	private final String[] values;
	private final AlertDialog dialog;
	private int value;

	public FNOptionChooser(Activity activity, String[] values, String currentValue, String title, boolean cancelable) {
		this.values = values;
		value = Math.max(0, Arrays.asList(values).indexOf(currentValue));
		dialog = new AlertDialog.Builder(activity).setTitle(title).setCancelable(cancelable)
				.setSingleChoiceItems(values, value, (d, which) -> value = which)
				.setPositiveButton(android.R.string.ok, null).create();
		dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onConfirmation()));
	}

	public abstract void onConfirmation();

	public int getValue() {
		return value;
	}

	public String getDisplayValue() {
		return values[value];
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
