/*
 * Shows a full-screen dialog with no title bar that displays a heading and body text with a single
 * close button. show(title, message) stores the text and then opens the dialog. onCreate runs
 * while the dialog is first shown: it inflates the layout, hides the submit button, relabels the
 * cancel button as close and fills in whichever strings are non-empty.
 */
package com.ralrotix.foundation.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralrotix.foundation.R;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUIUtil;

public class ERSTermsConditionsDialog extends Dialog implements View.OnClickListener{
	
	/**
	 * Both start empty, so onCreate leaves the layout's own text in place when the inherited
	 * show() is used without setting them.
	 */
	private String title="", message="";
	private int layoutId = R.layout.terms_disclaimer_dialog;
	
	public ERSTermsConditionsDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}
	
	/**
	 * The fields must be set before super.show(), because onCreate reads them while the dialog is
	 * first shown.
	 */
	public void show(String title,String message) {
		this.title = title;
		this.message = message;
		super.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, since Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
      	getWindow().getAttributes().windowAnimations = R.style.ScaleFromCenter;
      	setContentView(layoutId);
      	// Outside taps do not close the dialog; the close button, which calls dismiss, does.
      	setCanceledOnTouchOutside(false);
      	findViewById(R.id.submitButton).setVisibility(View.GONE);
      	FNButton button = (FNButton) findViewById(R.id.cancelButton);
      	button.setText(getContext().getString(R.string.close));
		button.setOnClickListener(this);
		
		// Show the title and message only when provided
		if(FNObjectUtil.isNonEmptyStr(title))
			((FNTextView) findViewById(R.id.headerText)).setText(title);
		if(FNObjectUtil.isNonEmptyStr(message))
			((FNTextView) findViewById(R.id.contentDiscription)).setText(FNUIUtil.fromHtml(message));
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button registers this listener, so this check is the only path to
		// dismiss here.
		if(v.getId() == R.id.cancelButton)
			dismiss();
	}
}
