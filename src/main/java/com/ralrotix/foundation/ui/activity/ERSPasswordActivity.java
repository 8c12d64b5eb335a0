/*
 * Runs a password screen in one of two modes picked from intent extras: when a company password
 * already exists or the forgot-password flow is active, it takes a single password and logs in;
 * otherwise it takes a new password plus confirmation and saves it on the server first. getArgs
 * fills the mode flags, initView shows or hides fields to match, and execute routes every click.
 * The submit button's own label carries extra state, because forgotPassword and
 * backToShowPasswordScreen rewrite it to switch between reset and login. Every login path writes
 * the password into the shared credentials from ersLoginService and then hands off to that
 * service.
 */
package com.ralrotix.foundation.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNEUserRegistration;
import com.ralrotix.foundation.entity.EOLoginResponse;
import com.ralrotix.foundation.service.ERSLoginService;
import com.ralrotix.foundation.util.ERSUtil;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNLoginActivityFactory;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.activities.FNLoginActivity;
import com.android.foundation.ui.adapter.PatternTextWatcher;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

public class ERSPasswordActivity extends ERSActivity {

	protected FNButton changePwd;
	protected FNEditText newPassword;
	LinearLayout backLayout;
	LinearLayout backToLoginLayout;
	LinearLayout customerEmailIDLayout;
	FNTextView forGotPassword;
	View confirmPasswordFooter;
	protected FNEditText customerEmailIdText;
	protected FNEditText confirmPasswordEditText;
	String emailId= "";
	private Long selectedCompanyPK;
	FNTextView forgotPwdInstruction;
	private boolean isCompanyPwdCreated;
	private boolean isForgotPassword;
	public static final String EXTRA_SELECTED_COMPANY_PK = "selectedCompanyPK";
	public static final String EXTRA_IS_PWD_CREATED = "isCompanyPwdCreated";
	public static final String EXTRA_IS_FORGOT_PASSWORD = "isForgotPassword";
	public static final String IS_AUTO_LOGIN = "isAutoLogin";
	private boolean isAutoLogin;
	public static final String EXTRA_IS_BIOMETRIC_APP_PASSWORD = "isUseAppPassword";

	private boolean isBiometricAppPassword;
	BNEUserRegistration bneUserRegistration;
	private String toastMsg;
	LinearLayout passwordEditTextLayout;
	LinearLayout userEditTextLayout;
	private FNFontViewField closeToastMsg;
	View newPwdView;
	FNTextView countryCodeTextView;
	private FNFontViewField emailIcon;
	/**
	 * Countdown seeded from the application's OTP interval; doBackgroundTask decrements it on each
	 * call and uses it to hide the message bar.
	 */
	private int time=ersApplication().generateOTPInterval();

	@Override
	protected void getArgs() {
		// With no extras every flag stays false and selectedCompanyPK stays null, so the screen
		// opens in set-new-password mode.
		if (isEmpty(getIntent().getExtras()))
			return;

		selectedCompanyPK = getIntent().getLongExtra(ERSPasswordActivity.EXTRA_SELECTED_COMPANY_PK, 0L);
		isCompanyPwdCreated = getIntent().getBooleanExtra(ERSPasswordActivity.EXTRA_IS_PWD_CREATED, false);
		isForgotPassword = getIntent().getBooleanExtra(ERSPasswordActivity.EXTRA_IS_FORGOT_PASSWORD, false);
		isBiometricAppPassword = getIntent().getBooleanExtra(ERSPasswordActivity.EXTRA_IS_BIOMETRIC_APP_PASSWORD, false);
		// Present when arriving from registration; doChangePassword then takes the login
		// identifier from it instead of from the stored credentials.
		bneUserRegistration = getIntent().getParcelableExtra("bneUserRegistrationDetail");
		toastMsg = getIntent().getStringExtra("toastMsg");
		isAutoLogin = getIntent().getBooleanExtra(ERSPasswordActivity.IS_AUTO_LOGIN, false);
	}

	@Override
	protected void initView() {
		super.initView();
		initBackgroundTask();
		newPwdView =findViewById(R.id.newPwdView);
		confirmPasswordFooter =findViewById(R.id.confirmPasswordFooter);

		forgotPwdInstruction=(FNTextView) findViewById(R.id.forgotPwdinstruct);
		userEditTextLayout = (LinearLayout) findViewById(R.id.userEditTextLayout);
		customerEmailIdText =  (FNEditText) findViewById(R.id.customerEmailIdText);
		customerEmailIDLayout =  (LinearLayout) findViewById(R.id.customerEmailIDLayout);
		forGotPassword = (FNTextView) findViewById(R.id.forGotPassword);
		newPassword =  (FNEditText) findViewById(R.id.newpasswordEditText);
		confirmPasswordEditText =  (FNEditText) findViewById(R.id.confrmpasswordEditText);
		changePwd =  (FNButton) findViewById(R.id.changePwdButton);
		passwordEditTextLayout = (LinearLayout) findViewById(R.id.passwordEditTextLayout);
		backToLoginLayout = (LinearLayout) findViewById(R.id.backToLoginLayout);
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		FNTextView pop_up_msg = (FNTextView) findViewById(R.id.pop_up_msg);
		closeToastMsg = (FNFontViewField) findViewById(R.id.closeToastIndicator);
		forGotPassword.setVisibility(View.GONE);
		// The pattern matches one non-whitespace character and applies to the new-password field
		// only, not to the confirmation field.
		PatternTextWatcher patternTextWatcher = new PatternTextWatcher("[^\\s]");
		newPassword.addTextChangedListener(patternTextWatcher);
		countryCodeTextView = findViewById(R.id.isd_code);
		emailIcon = findViewById(R.id.email_icon);
		forGotPassword.setVisibility(View.GONE);
		// Hides back for the biometric app-password case; the else branch below hides it in
		// set-new-password mode as well.
		backLayout.setVisibility(isBiometricAppPassword ? View.GONE : View.VISIBLE);

		confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (FNUtil.isDoneOnEnter(keyEvent, actionId)){
					changePassword();
				}
				// Returning false leaves the keyboard's default action handling in place after the
				// password change starts.
				return false;
			}
		});
		changePwd.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		backToLoginLayout.setOnClickListener(this);
		// Login mode: one password field, a Proceed label and no confirmation; the hint says
		// temporary password only in the forgot-password flow.
		if (isCompanyPwdCreated || isForgotPassword) {
			Boolean isSupportLogin = ersApplication().appDataForKey("isSupportLogin", Boolean.class);
			// The forgot link shows unless the app data flag isSupportLogin is true; a missing
			// flag counts as false.
			forGotPassword.setVisibility(isEmpty(isSupportLogin) || !isSupportLogin ? View.VISIBLE : View.GONE);
			forGotPassword.setOnClickListener(this);
			passwordEditTextLayout.setVisibility(View.GONE);
			newPassword.setHint(getString(isForgotPassword ? R.string.temp_password : R.string.password));
			changePwd.setText(getString(R.string.proceed));
			confirmPasswordEditText.setVisibility(View.GONE);
			confirmPasswordFooter.setVisibility(View.GONE);
			// In login mode, Done on the password field goes to proceedLogin rather than to the
			// change-password validation.
			newPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					if (FNUtil.isDoneOnEnter(keyEvent, actionId)){
						proceedLogin();
					}
					return false;
				}
			});
		} else {
			backLayout.setVisibility(View.GONE);
		}
		ERSUtil.showHidePassword(newPassword, (FNFontViewField) findViewById(R.id.showHideNewPasswordIndicator));
		ERSUtil.showHidePassword(confirmPasswordEditText, (FNFontViewField) findViewById(R.id.showHideConfPasswordIndicator));
		// The message bar and its close handler are enabled only when a non-empty toastMsg extra
		// arrived.
		findViewById(R.id.message_bar).setVisibility(isNonEmpty(toastMsg) ? View.VISIBLE : View.GONE);
		if(FNObjectUtil.isNonEmptyStr(toastMsg)){
			pop_up_msg.setText(toastMsg);
			findViewById(R.id.message_bar).setVisibility(View.VISIBLE);
			closeToastMsg.setOnClickListener(this);

		}

	}

	@Override
	protected int layoutResID() {
		return R.layout.changepwd_activity;
	}
	
	@Override
	protected void setMainLayout() {
		mainView = findViewById(R.id.main);
	}
	
	/**
	 * Checks run in order and only the first failure is shown: an empty new password, then a
	 * mismatch or empty confirmation, then a length under 4. For example "abc"/"abc" fails on
	 * length, while "abcd"/"abce" fails on mismatch.
	 */
	private boolean isValid(){

		String newpwd = getTextFromView(newPassword);
		String confirmpwd =getTextFromView(confirmPasswordEditText);
		String msg = null;
		if (isEmptyStr(newpwd)) {
			msg = FNStringUtil.getStringForID(R.string.new_password_cannot_blank);
		} else if (!newpwd.equals(confirmpwd) || isEmptyStr(confirmpwd)) {
			msg = FNStringUtil.getStringForID(R.string.compare_password);
		} else if (newpwd.length() < 4) {
			msg = FNStringUtil.getStringForID(R.string.password_min_length);
		}
		if(msg != null){
			FNUIUtil.showDialog(msg);
			return false;
		}else
			return true;
	}

	private void changePassword() {
		if(isValid()){
			doChangePassword();
		}
	}
	@Override
	public void execute(View view) {
		// The label is compared with the localized reset text, which forgotPassword sets; in that
		// state the click sends a reset request instead of logging in.
		if(view.getId() == R.id.changePwdButton){
			if(getTextFromView(changePwd).equals(getString(R.string.resetPassword))){
				resetPassword();
				return;
			}
			if(isCompanyPwdCreated || isForgotPassword){
				proceedLogin();
			}else{
				changePassword();
			}
		} else if (view.getId() == R.id.forGotPassword) {
			forgotPassword();
		}else if(view.getId()== R.id.backToLoginLayout){
			backToShowPasswordScreen();
		}else if(view.getId()== R.id.backLayout){
			// Back opens the login screen when exactly one company is listed; any other count,
			// including zero, opens the company picker.
			if(ersApplication().getCompanyResponse().companyArray.size() ==1){
				openLoginActivity();
			}else {
				Intent intent = new Intent(this, ERSCompanyActivity.class);
				startActivity(intent);
			}
		}else if(view.getId()==closeToastMsg.getId()){
			findViewById(R.id.message_bar).setVisibility(View.GONE);
		}
	}

	/**
	 * Only checks that the field is non-empty, then copies it into the shared credentials before
	 * any biometric check. The company key from the SSO response is stored first, with the
	 * password passed only in biometric mode. A failed biometric match therefore returns after
	 * that store has already happened.
	 */
	private void proceedLogin() {
		if (isValidPassword()) {
			ersLoginService().loginCredentials.password = getTextFromView(newPassword);
			if (null != ssoLoginResponse() && null != ssoLoginResponse().companyPK) {
				ersApplication().storeSelectedCompanyPk(ssoLoginResponse().companyPK, isBiometricAppPassword ? ersLoginService().loginCredentials.password : null);
			}
			if (isBiometricAppPassword) {
				// Compares the typed password with the one the application holds and marks the
				// mobile password as verified only on an exact match.
				if (isAuthenticated()) {
					ersLoginService().loginCredentials.isMobPasswordVerified = true;
				} else {
					new FNAlertDialog(FNAlertDialog.FNAlertDialogType.warning).show("Invalid Login Credentials");
					return;
				}
			}
			// Auto-login goes straight to authenticateUser; otherwise verifyCompany runs first,
			// and both receive the same shared credentials.
			if (isAutoLogin) {
				FNLoginServiceFactory.factory(ERSLoginService.class).authenticateUser(true, ersLoginService().loginCredentials);
			} else {
				FNLoginServiceFactory.factory(ERSLoginService.class).verifyCompany(true, ersLoginService().loginCredentials);
			}
		}
	}

	private boolean isAuthenticated() {
		// The comparison is case-sensitive.
		return ersLoginService().loginCredentials.password.equals(ersApplication().password());
	}

	/**
	 * Switches to the reset view. The identifier field is filled from the current login ID and
	 * disabled, mobile logins get the ISD code and a phone-specific instruction, and email logins
	 * get the email icon. Setting the reset label makes the next button press go to resetPassword.
	 */
	private void forgotPassword(){
		backLayout.setVisibility(View.GONE);
		backToLoginLayout.setVisibility(View.VISIBLE);
		backToLoginLayout.setVisibility(View.VISIBLE);
		newPwdView.setVisibility(View.GONE);
		userEditTextLayout.setVisibility(View.GONE);
		passwordEditTextLayout.setVisibility(View.GONE);
		customerEmailIDLayout.setVisibility(View.VISIBLE);
		customerEmailIdText.setEnabled(false);
		customerEmailIdText.setText(ersLoginService().loginCredentials.loginIDValue());
		if(!ersLoginService().loginCredentials.isEmailLogin)
		{
			forgotPwdInstruction.setText(getString(R.string.forget_psw_info_msg));
			countryCodeTextView.setVisibility(View.VISIBLE);
			countryCodeTextView.setText(ersLoginService().loginCredentials.isdCode());
			emailIcon.setVisibility(View.GONE);
		}
		else
		{
			emailIcon.setVisibility(View.VISIBLE);
			countryCodeTextView.setVisibility(View.GONE);
		}
		forgotPwdInstruction.setVisibility(View.VISIBLE);
		changePwd.setText(R.string.resetPassword);
		forGotPassword.setVisibility(View.GONE);
		confirmPasswordFooter.setVisibility(View.VISIBLE);
	}
	/**
	 * Restores the single-password login view, clears the typed password and puts back the Proceed
	 * label, so execute routes the next press to proceedLogin.
	 */
	private void backToShowPasswordScreen(){
		customerEmailIDLayout.setVisibility(View.GONE);
		userEditTextLayout.setVisibility(View.VISIBLE);
		passwordEditTextLayout.setVisibility(View.GONE);
		newPassword.setHint(getString(isForgotPassword ? R.string.temp_password : R.string.password));
		changePwd.setText(R.string.proceed);
		forGotPassword.setVisibility(View.VISIBLE);
		backToLoginLayout.setVisibility(View.INVISIBLE);
		forgotPwdInstruction.setVisibility(View.GONE);
		newPwdView.setVisibility(View.GONE);
		confirmPasswordFooter.setVisibility(View.VISIBLE);
		newPassword.setText(null);
		backLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Mobile logins with a non-empty ID are checked as phone numbers; email logins and any empty
	 * ID are checked as email. So an empty ID on a mobile login fails the email check and shows
	 * the same dialog.
	 */
	protected void resetPassword() {
		emailId = getTextFromView(customerEmailIdText);
		if ((!isEmptyStr(emailId) && !ersLoginService().loginCredentials.isEmailLogin) ? !FNUtil.isValidMobileNumber(emailId) : !FNUtil.isValidEmail(emailId)) {
			FNUIUtil.showDialog(R.string.enterValidMail);
			return;
		}
		FNHttpUtil.doRequest(new IHttpCallback() {

			@Override
			public void onHttpSuccess(IHTTPReq ihttpReq, FNHttpResponse httpResponse) {
				// The OTP handling is left to the login service; this screen only reacts once the
				// response dialog is dismissed.
				FNLoginServiceFactory.factory(ERSLoginService.class).processGSSOOTP(httpResponse, true);
			}

			@Override
			public void onHttpMsgDlgDismiss(IHTTPReq httpreq, FNHttpResponse httpResponse) {
				// Setting isForgotPassword before going back makes the password hint read as the
				// temporary password that was just sent.
				if (!httpResponse.isError()) {
					isForgotPassword = true;
					backToShowPasswordScreen();
				}
			}
		}, createForgotPwdRequest());
	}

	/**
	 * Builds the forgot-password request from the current credentials: the app key resource, the
	 * login ID under its own key and the ISD code go in the object hash, and the device model and
	 * OS go as query parameters.
	 */
	protected FNHttpRequest createForgotPwdRequest() {
		FNHttpRequest httpRequest = ersApplication().initRequest("AjaxBean_forgotPassword", new FNView(customerEmailIdText));
		httpRequest.addToObjectHash("eoappmainpk", ersApplication().getResources().getInteger(R.integer.eoappmainpk));
		httpRequest.addToObjectHash(ersLoginService().loginCredentials.loginIDKey(), ersLoginService().loginCredentials.loginIDValue());
		httpRequest.addToObjectHash("isdCode", ersLoginService().loginCredentials.isdCode());
		httpRequest.addToQueryParamHash("deviceModel", application().deviceModel());
		httpRequest.addToQueryParamHash("deviceOS", application().deviceOS());
		return httpRequest;
	}

	public boolean isValidPassword() {

		String passWord = getTextFromView(newPassword);
		if (isEmptyStr(passWord)) {
			FNUIUtil.showDialog(R.string.password_blank);
			return false;
		}
		return true;
	}
	/**
	 * Chooses the account identifier: a registration record with a non-empty email sends the
	 * mobile number and ISD code when the company response says mobile login, and the email
	 * otherwise. Without such a record it falls back to the stored credentials. The reply is typed
	 * as EOLoginResponse read from the "data" key.
	 */
	private void doChangePassword() {

		FNHttpRequest httpRequest = ersApplication().initRequest("AjaxBean_changeCompanyPwd", new FNView("company_login_passowrd", getClass().getSimpleName()));
		httpRequest.addToObjectHash("eoappmainpk", ersApplication().getResources().getInteger(R.integer.eoappmainpk));
		if (bneUserRegistration != null && isNonEmpty(bneUserRegistration.emailID)) {
			if (ersApplication().getCompanyResponse().isMobileLogin != null && ersApplication().getCompanyResponse().isMobileLogin) {
				httpRequest.addToObjectHash("mobileNumber", bneUserRegistration.contactNumber);
				httpRequest.addToObjectHash("isdCode", bneUserRegistration.isdCode);
			} else {
				httpRequest.addToObjectHash("emailID", bneUserRegistration.emailID);
			}
		} else {
			httpRequest.addToObjectHash(ersLoginService().loginCredentials.loginIDKey(), ersLoginService().loginCredentials.loginIDValue());
			httpRequest.addToObjectHash("isdCode", ersLoginService().loginCredentials.isdCode());
		}

		httpRequest.addToObjectHash("newPassword", getTextFromView(newPassword));
		httpRequest.addToQueryParamHash("deviceModel", application().deviceModel());
		httpRequest.addToQueryParamHash("deviceOS", application().deviceOS());

		httpRequest.setResultEntityType(EOLoginResponse.class);
		httpRequest.setResultKey("data");
		FNHttpUtil.doRequest(new IHttpCallback() {
			@Override
			public void onHttpMsgDlgDismiss(IHTTPReq ihttpReq, FNHttpResponse httpResponse) {
				// Work continues only after the server's message dialog closes without error;
				// proceedLogin then re-reads the password field, so the field must still hold the
				// new password.
				if (!httpResponse.isError()){
					if (null != bneUserRegistration) {
						// The login ID is switched to the registered email or phone, following the
						// credentials' email-login flag, before the automatic login.
						ersLoginService().loginCredentials.setLoginId(ersLoginService().loginCredentials.isEmailLogin ? bneUserRegistration.emailID: bneUserRegistration.contactNumber);
					}
					proceedLogin();
				}
			}

			@Override
			public void onHttpSuccess(IHTTPReq ihttpReq, FNHttpResponse httpResponse) {

			}
		}, httpRequest);
	}



	/**
	 * Uses whatever login activity the factory provides; if none is registered, a warning is shown
	 * and this screen finishes once it is dismissed.
	 */
	private void openLoginActivity() {
		FNLoginActivity loginActivity = FNLoginActivityFactory.factory().activity();
		if (null != loginActivity) {
			startActivity(new Intent(this, loginActivity.getClass()));
			finish();
		} else {
			new FNAlertDialog(FNAlertDialog.FNAlertDialogType.warning) {
				@Override
				public void onWarningDismiss() {
					dismiss();
					ERSPasswordActivity.this.finish();
				}
			}.show("Login activity is not defined");
		}

	}
	@Override
	public void doBackgroundTask() {
		// The test uses the value before decrementing and the comparison uses the value after.
		// Starting from 12, the first two calls leave 11 and 10 and do nothing, and the third
		// leaves 9 and hides the bar. Hiding repeats until the counter passes 1, after which it
		// stops.
		if (time-- > 1 && time < 10) {
			findViewById(R.id.message_bar).setVisibility(View.GONE);
		}
	}

	/**
	 * Looked up through the factory on every call, so all methods here read and write the same
	 * credentials object.
	 */
	public ERSLoginService ersLoginService(){
		return FNLoginServiceFactory.factory(ERSLoginService.class);
	}
}
