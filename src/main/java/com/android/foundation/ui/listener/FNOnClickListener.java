package com.android.foundation.ui.listener;

import android.view.View;

import com.android.foundation.ui.component.FNAlertDialog;

/**
 * Click listener of the framework. A click first runs preClick; an action that needs confirmation
 * asks with confirmationMessage and runs execute only when the user confirms, any other runs
 * execute at once.
 */
public interface FNOnClickListener extends View.OnClickListener {

	void execute(View view);

	default boolean isConfirmationAction(View view) {
		return false;
	}

	default String confirmationMessage(View view) {
		return com.android.foundation.util.FNStringUtil.getStringForID(com.android.foundation.R.string.fn_confirm);
	}

	default void preClick(View view) {
	}

	@Override
	default void onClick(View view) {
		preClick(view);
		if (isConfirmationAction(view)) {
			new FNAlertDialog(FNAlertDialog.FNAlertDialogType.confirmation) {
				@Override
				public void onConfirmation() {
					FNOnClickListener.this.execute(view);
				}
			}.show(confirmationMessage(view));
		} else {
			execute(view);
		}
	}
}
