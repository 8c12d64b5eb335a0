/*
 * Requests a password reset email for an address typed by the user. The field shows a live
 * validity indicator, and either the button or the keyboard's done action calls resetPassword,
 * which checks the address and then sends AjaxBean_forgotPassword with the app's main key. On
 * success the field is cleared, and once the response message dialog is dismissed without error
 * the login activity goes back to previousPageId, the login page.
 */
package com.ralrotix.foundation.ui.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrotix.foundation.R;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

public class ERSForgotPwdFragment extends ERSAuthFragment {
    
	/**
	 * Last address taken from the field; resetPassword sets it before createForgotPwdRequest reads
	 * it.
	 */
	protected String emailID;

	protected FNTextView forgotPwdText;
	
    protected FNButton resetPwdButton;

    protected FNEditText emailIdView;
    
    protected FNFontViewField emailIdValidIndicator;
    
	@Override
	protected void setAccessibility(){
		
	}
	
    @Override
    protected int fragmentLayout() {

        return R.layout.fragment_forgot_pwd;
    }

    @Override
    protected void loadView() {

        emailIdView = (FNEditText) this.findViewById(R.id.emailIdView);
        emailIdValidIndicator = (FNFontViewField) this.findViewById(R.id.validEmailIndicator);
        resetPwdButton = (FNButton) this.findViewById(R.id.forgotPwdBttn);
        forgotPwdText = (FNTextView) this.findViewById(R.id.forgotPwdText);
    }

    @Override
    protected void setClickListeners() {

        emailIdView.addTextChangedListener(FNUtil.validEmailChecker(emailIdValidIndicator));
        emailIdView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (isDoneOnEnter(event, actionId)) {
                    resetPassword();
                }
                // Returning false leaves further handling of the editor action to the default
                // behaviour.
                return false;
            }
        });
        resetPwdButton.setOnClickListener(this);
    }

	@Override
	public int bottomText() {

		return R.string.back_to_login;
	}
	
	@Override
	public String previousPageId() {

		// Also used as the page to open after a successful reset.
		return "LOGIN_PAGE";
	}
	
	@Override
	protected void resetViews(){
		
    	emailIdView.setText("");
    	forgotPwdText.setText(R.string.forgot_pwd_instruction);
		
	}
    
    @Override
    public void execute(View sourceView) {
    
        if (sourceView.getId() == R.id.forgotPwdBttn) {
            resetPassword();
        }
    }
    
    private void resetPassword() {
        
    	this.emailID = this.getTextFromView(this.emailIdView);
    	
    	// An empty or malformed address shows a dialog and sends no request.
    	if (isEmptyStr(this.emailID) || !FNUtil.isValidEmail(this.emailID)) {
    		FNUIUtil.showDialog(R.string.enterValidMail);
    		return;
    	}
    	
    	this.createForgotPwdRequest();
    }
    
    /**
     * Expects emailID to be set already; it is protected, so subclasses can extend or replace the
     * request.
     */
    protected void createForgotPwdRequest() {
        
    	FNHttpRequest forgotPwdRequest = this.ersApplication().initRequest("AjaxBean_forgotPassword", new FNView(mView));
    	//appMainPk is required for forgotPassword url
    	forgotPwdRequest.addToObjectHash("eoappmainpk", ersApplication().getResources().getInteger(R.integer.eoappmainpk));
    	forgotPwdRequest.addToObjectHash("emailID", this.emailID);
        
        this.startHttpWorker(new IHttpCallback() {

			@Override
			public void onHttpSuccess(IHTTPReq httpRequest, FNHttpResponse httpResponse) {

				// Only the field is cleared here; navigation waits for onHttpMsgDlgDismiss so the
				// user sees the server's message first.
				ERSForgotPwdFragment.this.emailIdView.setText(null);
			}

			@Override
			public void onHttpMsgDlgDismiss(IHTTPReq httpRequest, FNHttpResponse httpResponse) {
				
				if (!httpResponse.isError()) {
					ERSForgotPwdFragment.this.getLoginAcitivty().openPageForId(previousPageId());
				}
			}
			
    	}, forgotPwdRequest);
    }
}
