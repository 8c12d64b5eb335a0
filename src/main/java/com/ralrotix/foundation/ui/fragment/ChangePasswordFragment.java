/*
 * Lets the signed-in user change their password. Submit clicks and the done action on the confirm
 * field both run changePassword, which validates the three fields and then sends
 * "AjaxBean_changePassword". The request identifies the account by email or by mobile number and
 * ISD code, depending on how the saved login was made. When the message dialog for a successful
 * change is dismissed, the new password is stored with the selected company key and the host
 * returns to the home menu.
 */
package com.ralrotix.foundation.ui.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.ERSLoginInfo;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.util.ERSUtil;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

public class ChangePasswordFragment extends ERSFragment{


    FNEditText oldPassword;
    FNEditText newPassword;
    FNEditText confirmPassword;
    FNButton cancelButton, submitButton;

    @Override
    protected int fragmentLayout() {
        return R.layout.fragment_change_password;
    }

    @Override
    protected void loadView() {
        oldPassword = (FNEditText)findViewById(R.id.oldpasswordEditText);
        newPassword = (FNEditText)findViewById(R.id.newpasswordEditText);
        confirmPassword = (FNEditText)findViewById(R.id.confirmpasswordEditText);
        cancelButton = (FNButton) findViewById(R.id.cancelButton);
        submitButton = (FNButton) findViewById(R.id.submitButton);
    }

    @Override
    protected void setAccessibility() {
        // The cancel button is always hidden on this screen.
        cancelButton.setVisibility(View.GONE);
    }

    @Override
    protected void setClickListeners() {

        submitButton.setOnClickListener(this);
        confirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
          @Override
          public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

              // Returning false leaves the editor action unconsumed, so its default handling still
              // runs after the change attempt.
              if(isDoneOnEnter(event, actionId)) changePassword();
              return false;
          }
      });
        // Pairs each password field with its indicator view so the field's text can be shown or
        // hidden.
        ERSUtil.showHidePassword(oldPassword, (FNFontViewField) findViewById(R.id.oldPasswordIndicator));
        ERSUtil.showHidePassword(newPassword, (FNFontViewField) findViewById(R.id.newPasswordIndicator));
        ERSUtil.showHidePassword(confirmPassword, (FNFontViewField) findViewById(R.id.confirmPasswordIndicator));
    }

    @Override
    protected void dataToView() {
        submitButton.setText(R.string.changePassword);
        FNUIUtil.setBackgroundRect(submitButton, FNUIUtil.getColor(R.color.login_button), getDimension(R.dimen._25dp));
    }

    @Override
    public void execute(View view) {
        changePassword();
    }

    private boolean isValidPassword() {

        // Checks run in this order, and the first one that fails shows its message and stops: any
        // empty field, then a confirm value that differs from the new one, then a new password
        // shorter than 4 characters. Example: "abc" in both fields passes the match check but
        // fails on length, since 3 < 4; "ab" against "abc" shows the match message first.
        if(isEmptyView(oldPassword) || isEmptyView(newPassword) || isEmptyView(confirmPassword)){
            FNUIUtil.showErrorIndicator(getString(R.string.passwordValidation));
            return false;
        }else if(!getTextFromView(confirmPassword).equals(getTextFromView(newPassword))){
            FNUIUtil.showErrorIndicator(getString(R.string.passwordMatchValidation));
            return false;
        } else if (getTextFromView(newPassword).length() < 4){
            FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(R.string.password_min_length));
            return false;
        }
        return true;

    }

    private void changePassword(){

        if(!isValidPassword()) return;
        String newPasswordValue = getTextFromView(newPassword);
        FNHttpRequest fnHttpRequest = ersApplication().initRequest("AjaxBean_changePassword", new FNView(submitButton));
        ERSLoginInfo savedLoginInfo = ersApplication().savedLoginInfo();
        // No saved login info, or a login that was not by email, takes the mobile-number path.
        if (savedLoginInfo != null && savedLoginInfo.isEmailLogin) {
            fnHttpRequest.addToObjectHash("emailID", ersApplication().emailID());
        } else {
            fnHttpRequest.addToObjectHash("mobileNumber", ersApplication().mobileNumber());
            fnHttpRequest.addToObjectHash("isdCode", currentUser().isdCode);
        }
        // The confirm value is sent as well, although it has already been checked equal to the new
        // value here.
        fnHttpRequest.addToObjectHash("confirmPassword", getTextFromView(confirmPassword));
        fnHttpRequest.addToObjectHash("newPassword", newPasswordValue);
        fnHttpRequest.addToObjectHash("passwordHash", getTextFromView(oldPassword));
        // Device model and OS go as query parameters, while the credentials go in the body.
        fnHttpRequest.addToQueryParamHash("deviceModel", application().deviceModel());
        fnHttpRequest.addToQueryParamHash("deviceOS", application().deviceOS());
        startHttpWorker(this, fnHttpRequest);

    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq iHTTPReq, FNHttpResponse fnHttpResponse) {
        // Only a non-error response to this action moves on; after an error dialog the user stays
        // on the form to try again.
        if(!fnHttpResponse.isError() && "AjaxBean_changePassword".equals(iHTTPReq.actionId())){
            // The new password is read from the field again at dismissal, so this relies on the
            // field still holding the value that was sent.
            ersApplication().storeSelectedCompanyPk(ersApplication().selectedCompanyPk(), getTextFromView(newPassword));
            getHostActivity().redirectToHomeMenu();
        }
    }
}
