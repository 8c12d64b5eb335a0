/*
 * Collects the contact detail that the user did not log in with, checks it and requests a one-time
 * password for it. If the login was not by email it asks for an email address; otherwise it asks
 * for a mobile number with a selectable country. getArgs reads the optional mobPassword. loadView
 * binds the views and derives the mode and country that the later hooks read, and the other hooks
 * set listeners, text and visibility. The send button, or the done key, validates the input and
 * posts an OTP request. On success the value is stored in the login credentials and the app moves
 * on to ERSVerifyOtpFragment.
 */
package com.ralrotix.foundation.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.dialog.DeviceRegionDialog;
import com.ralrotix.foundation.entity.DeviceRegion;
import com.ralrotix.foundation.entity.SSOMobPassword;
import com.ralrotix.foundation.factory.DeviceRegionFactory;
import com.ralrotix.foundation.service.ERSLoginService;
import com.ralrotix.foundation.ui.activity.ERSLoginActivity;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.ui.helper.ERSTextWatcher;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.layout.FNLinearLayout;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

public class ERSVerifyContactInfoFragment extends ERSFragment {

	private FNLinearLayout customerEmailLayout, customerMobileNumberLayout, countryCodeLayout;
	private FNEditText emailIDField, mobileNumberTextView;
	private FNTextView headerMsg, warningMsg,registrationMsg;
	private FNTextView countryCodeTextView;
	private FNButton sendActivationBtn;
	private FNImageView registerNowImage;
	public FNFontViewField emailIdValidIndicator, mobileIdValidIndicator;	
	private DeviceRegion currentCountry;
	/**
	 * True means the fragment asks for an email address, because the login was not by email; false
	 * means it asks for a mobile number.
	 */
	boolean isEmailVerification;
	private FNTextView skipLink;
	/**
	 * When present, the flow uses the AjaxBean_getOTP request, labels the button NEXT, hides the
	 * skip link and heading, and sends back to ERSLoginActivity; its isMobileVerified flag
	 * switches entry to email.
	 */
	private SSOMobPassword mobPassword;
	
	@Override
	protected void getArgs() {
		mobPassword = (SSOMobPassword) getParcelable("mobPassword");
	}
	
	@Override
	protected int fragmentLayout() {
		// The filled layout is used when the current user already holds the value being asked for,
		// as decided by isActivationOnly.
		return isActivationOnly()?R.layout.register_now_filled_page:R.layout.register_now_page;
	}
	
	@Override
	protected void loadView() {
		customerEmailLayout = (FNLinearLayout) findViewById(R.id.customerEmailIDLayout);
		emailIdValidIndicator = (FNFontViewField) findViewById(R.id.emailIdValidIndicator);
		mobileIdValidIndicator = (FNFontViewField) findViewById(R.id.mobileIdValidIndicator);
		customerMobileNumberLayout = (FNLinearLayout) findViewById(R.id.customerMobileNumberLayout);
		countryCodeTextView = (FNTextView) findViewById(R.id.isd_code);
		registrationMsg = (FNTextView) findViewById(R.id.registration_msg);
		mobileNumberTextView = (FNEditText) findViewById(R.id.userEditText);
		registerNowImage = (FNImageView) findViewById(R.id.register_now_img);
		emailIDField = (FNEditText) findViewById(R.id.customerEmailIdText);
		warningMsg = (FNTextView) findViewById(R.id.cell_number_network_warning_msg);
		sendActivationBtn = (FNButton) findViewById(R.id.add);
		skipLink = (FNTextView) findViewById(R.id.skip);
		countryCodeLayout = (FNLinearLayout) findViewById(R.id.isd_code_layout);
		headerMsg = (FNTextView) findViewById(R.id.heading);
		
		isEmailVerification = !ersLoginService().loginCredentials.isEmailLogin;
		// The country comes from the signed-in user's ISD code, or from the login credentials'
		// code when no user is signed in.
		currentCountry = DeviceRegionFactory.factory().deviceRegion(currentUser() == null? ersLoginService().loginCredentials.isdCode():(currentUser().isdCode));
	}
	
	@Override
	protected void setClickListeners() {
		sendActivationBtn.setOnClickListener(this);
		skipLink.setOnClickListener(this);
		// If email is not yet verified, the email field is watched with the email indicator;
		// otherwise the mobile field is watched with the mobile indicator, and the country picker
		// is enabled.
		if (!isEmailVerified()) {
		    emailIDField.addTextChangedListener(validUserLoginChecker(emailIdValidIndicator));
		    emailIDField.setOnEditorActionListener(editor);
		}
		else
		{
		    mobileNumberTextView.addTextChangedListener(validUserLoginChecker());
		    mobileNumberTextView.setOnEditorActionListener(editor);
		    countryCodeLayout.setOnClickListener(this);
		}
	}
	
	TextView.OnEditorActionListener editor = new TextView.OnEditorActionListener()
    {
	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	    {
		// Pressing done or enter acts like tapping the send button; returning false leaves the
		// event unconsumed, so default editor handling still runs.
		if (FNUtil.isDoneOnEnter(event, actionId))
		    execute(sendActivationBtn);
		return false;
	    }
    };

    /**
     * This watcher always drives mobileIdValidIndicator and picks its rule from isEmailVerified().
     * When that is true it applies the country's mobile format; otherwise it applies the email
     * check.
     */
    public TextWatcher validUserLoginChecker() {
		
		return new ERSTextWatcher() {
			boolean isvalid;
			@Override
			public void afterTextChanged(Editable s) {
				if (mobileIdValidIndicator == null)
					return;
				if (isEmailVerified())
					isvalid = currentCountry.isRegionSpecificMobileNumber(s.toString());
				else
					isvalid = FNUtil.isValidEmail(s.toString());
				// Empty text hides the indicator with INVISIBLE, so its space in the layout is
				// kept.
				if (FNObjectUtil.isNonEmptyStr(s.toString())) {
				    mobileIdValidIndicator.setText((isvalid) ? R.string.icon_check_cricle	: R.string.icon_delete_circle);
				    mobileIdValidIndicator.setTextColor(FNUIUtil.getColor((isvalid) ? R.color.green1 : R.color.darkRed));
				    mobileIdValidIndicator.setVisibility(View.VISIBLE);
				}  else
					mobileIdValidIndicator.setVisibility(View.INVISIBLE);
			
			}
		};
	}
	
	@Override
	protected void dataToView() {
		// currentUser() is non-null in this branch because isActivationOnly requires it, so the
		// stored email or cell number can be pre-filled.
		if(isActivationOnly())
		{
			if(isEmailVerification)
			{
				registerNowImage.setImageResource(R.drawable.register_email);
				registrationMsg.setText(R.string.confirm_email_now);
				emailIDField.setText(currentUser().emailID);
				headerMsg.setText(R.string.email_login_activation_msg);
			}
			else
			{
				mobileNumberTextView.setText(currentUser().cellNumber);
				registrationMsg.setText(R.string.confirm_mobile);
				headerMsg.setText(R.string.mobile_login_activation_msg);
				countryCodeTextView.setText(currentCountry.isdCode);
			}
		}
		else
		{
			if(isEmailVerification)
			{
				registerNowImage.setImageResource(R.drawable.register_email);
				registrationMsg.setText(R.string.register_now_email_msg);
			}
			else
			{
				countryCodeTextView.setText(currentCountry.isdCode);
			}
		}
		
		// In the mobPassword flow the message becomes a plain prompt for the missing value, for
		// example "Enter Email Id" once the mobile is verified.
		if(mobPassword != null){
			registrationMsg.setTextDimen(R.dimen._20dp);
			registrationMsg.setText(isMobileVerified()?"Enter Email Id":"Enter Mobile Number");
		}
	}
	
	@Override
	protected void setAccessibility() {
		
		// The email layout is shown whenever email is being collected, whether because of the
		// login type or because mobPassword reports the mobile already verified.
		if(isEmailVerification || isMobileVerified())
		{
			warningMsg.setVisibility(View.GONE);
			customerEmailLayout.setVisibility(View.VISIBLE);
			customerMobileNumberLayout.setVisibility(View.GONE);
		}
		// The label is ACTIVATE NOW for pre-filled activation, NEXT in the mobPassword flow, and
		// ADD otherwise.
		sendActivationBtn.setText(isActivationOnly()?"ACTIVATE NOW":(mobPassword != null?"NEXT":"ADD"));
		skipLink.setVisibility(isEmpty(mobPassword)?View.VISIBLE:View.GONE);
		findViewById(R.id.heading).setVisibility(!isEmpty(mobPassword)?View.GONE:View.VISIBLE);
	}
	
	@Override
	public void execute(View v) {
		if(v.getId() == sendActivationBtn.getId())
		{
			getOTP(v);
		}
		else if(v.getId() == skipLink.getId()){
            onBackPressed();
        }
		else if (v.getId() == countryCodeLayout.getId())
		{
		    countryCodeTextView.requestFocus();
		    // Picking a region replaces currentCountry, shows its country code and re-runs
		    // validation on the current mobile text, so the indicator follows the new region's
		    // rules.
		    DeviceRegionDialog regionDialog = new DeviceRegionDialog(getHostActivity()){
                @Override
                public void dismissDialog(DeviceRegion selectedRegion) {
                    currentCountry = selectedRegion;
                    countryCodeTextView.setText(currentCountry.countryCode());
                    validUserLoginChecker(mobileIdValidIndicator).afterTextChanged(mobileNumberTextView.getText());
                }
            };
            regionDialog.show();
		}
	}
	
	/**
	 * Hands the entered value, the current country's ISD code, the mode flag, the server message
	 * and mobPassword to the OTP screen.
	 */
	private void openActivationPage(String loginId,String toastMsg)
	{
	    String isdCode = currentCountry.isdCode;
		ERSVerifyOtpFragment fragment = new ERSVerifyOtpFragment();
		Bundle data = new Bundle();
		data.putString("activationLoginID", loginId);
		data.putString("isdCode", isdCode);
		data.putBoolean("isEmailActivation", isEmailVerification);
		data.putString("toastMsg", toastMsg);
		data.putParcelable("mobPassword", mobPassword);
	    getHostActivity().updateFragment(fragment, data, true);
	}
	private void getOTP(final View view)
	{
		// The same test, email mode or mobile already verified, chooses the email field here and
		// also picks the request key, the success branch and the validation messages, so these
		// must change together.
		final String newActivationLoginID = getTextFromView(isEmailVerification || isMobileVerified()?emailIDField:mobileNumberTextView);
		if(!isValidLogin(newActivationLoginID))
			return;
		// The endpoint depends on the flow: ERS_getOTP without mobPassword, AjaxBean_getOTP with
		// it.
		FNHttpRequest request = ersApplication().initRequest(isEmpty(mobPassword)?"ERS_getOTP":"AjaxBean_getOTP", new FNView(view));
			request.addToQueryParamHash("deviceModel",application().deviceModel());
			request.addToQueryParamHash("deviceOS",application().deviceOS());
			// The ISD code sent is the text currently shown, which the region dialog may have
			// changed, rather than currentCountry.isdCode.
			request.addToObjectHash("isdCode", countryCodeTextView.getText());
			request.addToObjectHash(isEmailVerification || isMobileVerified()?"emailID":"mobileNumber", newActivationLoginID);
			request.addToObjectHash("isTesting", ersApplication().testingOTP());
			request.addToObjectHash("isSharedDevice", ersApplication().isSharedDevice());
			request.setShowInfo(false);
		    FNHttpUtil.doRequest(new IHttpCallback() {
					
					@Override
					public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
							// Only success is handled here: the number and the country resolved
							// from the shown code, or the email, are saved to the login
							// credentials before the OTP page opens with the server's message.
							if(!isEmailVerification && !isMobileVerified())
							{
								ersLoginService().loginCredentials.mobileNumber = newActivationLoginID;
								ersLoginService().loginCredentials.country = DeviceRegionFactory.factory().deviceRegion(countryCodeTextView.getText().toString());
							}
							else
							{
								ersLoginService().loginCredentials.emailId = newActivationLoginID;
							}
							openActivationPage(newActivationLoginID, result.message());
					}
			}, request);
	}

	/**
	 * Unlike the no-argument version, this watcher takes its rule from isEmailVerification and
	 * updates whichever indicator it is given; it backs the email field and the re-check after a
	 * region change.
	 */
	public TextWatcher validUserLoginChecker(final FNFontViewField validIndicator) {
	return new TextWatcher() {
		boolean isvalid;
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		public void afterTextChanged(Editable s) {
					if (validIndicator == null)
						return;
					if (isEmailVerification)
						isvalid = FNUtil.isValidEmail(s.toString());
					else
						isvalid = currentCountry.isRegionSpecificMobileNumber(s.toString());
				if (FNObjectUtil.isNonEmptyStr(s.toString())) {
				    validIndicator.setText((isvalid) ? R.string.icon_check_cricle	: R.string.icon_delete_circle);
				    validIndicator.setTextColor(FNUIUtil.getColor((isvalid) ? R.color.green1 : R.color.darkRed));
				    validIndicator.setVisibility(View.VISIBLE);
				}  else
					validIndicator.setVisibility(View.INVISIBLE);
		};
	};
}
	@Override
	public boolean onBackPressed() {
		// Without mobPassword the main page opens for the current user; with it, the login
		// activity starts again.
		if(isEmpty(mobPassword))
			FNLoginServiceFactory.factory(ERSLoginService.class).openMainPage(ersApplication().getCurrentUser(), true);	
		else
			startActivity(new Intent(getHostActivity(),ERSLoginActivity.class));
		return false;
	}

	/**
	 * Returns true only when no error message was produced. For example, an empty value in mobile
	 * mode shows phone_number_not_blank and returns false; a mobile number is checked only when
	 * currentCountry is set.
	 */
	private boolean isValidLogin(String newActivationLoginID)
    {
        String message = null;
        if (FNObjectUtil.isEmptyStr(newActivationLoginID))
        {
            message = FNStringUtil.getStringForID(isEmailVerification || isMobileVerified() ? R.string.email_id_not_blank
                : R.string.phone_number_not_blank);
        }
        else if (!isEmailVerification && !isMobileVerified())
        {
            if (currentCountry != null && !currentCountry.isRegionSpecificMobileNumber(newActivationLoginID))
            {
                message = getString(R.string.valid_mobile_number_msg);
            }
        }
        else
        {
            if (!FNUtil.isValidEmail(newActivationLoginID))
            {
                message = getString(R.string.enterValidMail);
            }
        }
        if (FNObjectUtil.isNonEmptyStr(message))
        {
            FNUIUtil.showDialog(message);
            return false;
        }
        return true;
    }
	
	/**
	 * The login service is fetched from the factory on each call instead of being kept in a field.
	 */
	public ERSLoginService ersLoginService(){
		return FNLoginServiceFactory.factory(ERSLoginService.class);
	}
	
	private boolean isMobileVerified(){
		return mobPassword != null && mobPassword.isMobileVerified;
	}
	
	/**
	 * For example, a user who logged in by phone and already has an emailID yields true, so the
	 * page pre-fills and offers activation.
	 */
	private boolean isActivationOnly(){
		return currentUser() != null && isNonEmptyStr(!ersLoginService().loginCredentials.isEmailLogin?currentUser().emailID:currentUser().cellNumber);
	}
	
	private boolean isEmailVerified(){
		// With no signed-in user the answer falls back to mobPassword's isEmailVerified flag,
		// which counts as false when mobPassword is absent.
		return currentUser() == null? (mobPassword != null && mobPassword.isEmailVerified):currentUser().isEmailVerified();
	}

}
