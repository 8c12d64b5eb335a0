/*
 * Runs a screen that verifies a one-time code. It reads the login ID, ISD code and an optional
 * SSOMobPassword from its arguments, asks the server for a code in getRequest, and counts down a
 * resend timer in doBackgroundTask. It then submits the typed code through verifyAuthCode. Whether
 * mobPassword is present chooses between the ERS_ and the AjaxBean_ server actions. The test
 * "isEmailVerification or isMobileVerified()" chooses the email or mobile path: the ID field name,
 * which resend controls show, and the title image. After a successful verify, the flow shows a
 * success dialog, logs out, goes back, or hands the credentials to location setup, pending
 * registration or normal authentication.
 */
package com.ralrotix.foundation.ui.fragment;

import android.content.Intent;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.entity.SSOMobPassword;
import com.ralrotix.foundation.service.ERSLoginService;
import com.ralrotix.foundation.ui.activity.ERSCurrentLocationActivity;
import com.ralrotix.foundation.ui.activity.ERSMainActivity;
import com.ralrotix.foundation.ui.activity.ERSRegistrationActivity;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.ui.base.ERSSuccessActivationDialog;
import com.ralrotix.foundation.ui.component.ERSOtpEditText;
import com.ralrotix.foundation.ui.helper.ERSTextWatcher;
import com.ralrotix.foundation.util.ERSUtil;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.logger.FNLogUtil;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.layout.FNLinearLayout;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

public class ERSVerifyOtpFragment extends ERSFragment {

    /**
     * getArgs reads the fragment arguments under these keys, and ARG_TOAST_MSG supplies the first
     * message shown in the message bar.
     */
    public static final String ARG_ISD_CODE = "isdCode";
    public static final String ARG_IS_EMAIL_ACTIVATION = "isEmailActivation";
    public static final String ARG_ACTIVATION_LOGIN_ID = "activationLoginID";
    public static final String ARG_TOAST_MSG = "toastMsg";
    private final int resendOtpSeconds = 20;
    FNTextView activationMsg;
    private FNTextView resendCodeTimer;
    private FNButton verifyActivationCode;
    private ERSOtpEditText otpEditText;
    private FNLinearLayout resendCodeLink;
    private String isdCode;
    /**
     * True when the code was sent to an email ID; false means the mobile path, unless mobPassword
     * reports the mobile as already verified.
     */
    private boolean isEmailVerification;
    private String activationLoginID;
    private String toastMsg;

    FNImageView titleImage;
    private FNTextView heading;
    private FNLinearLayout backToLoginLayout;
    private FNTextView backToPrev;
    private FNTextView alertMsg;
    private FNFontViewField closeToastMsg;
    private FNButton callForOtpBtn;
    private FNButton resendOtpCodeBtn;
    /**
     * Present only when a "mobPassword" parcelable was passed in; it then switches both requests
     * to the AjaxBean_ actions, and a successful verify replaces it with the server result.
     */
    private SSOMobPassword mobPassword;
    /**
     * True when hosted by ERSMainActivity; it hides the back-to-login link and changes what
     * happens after a successful verify.
     */
    private boolean isProfilePage;
    private FNLinearLayout resendEmailOtpLayout;
    private FNLinearLayout resendMobileOtpLayout;
    /**
     * Set by execute just before a new code is requested; getRequest sends it, and resendOtpView
     * uses it to choose which button shows the countdown.
     */
    private boolean isVoiceSMS;
    /**
     * Seconds left before a resend is allowed; getArgs and onHttpSuccess overwrite the initial
     * value with the application's generateOTPInterval.
     */
    private int time = 20;

    @Override
    protected int bgTaskIntervalSeconds() {
        // The countdown in doBackgroundTask treats each tick as one second, which depends on this
        // interval of 1.
        return 1;
    }

    @Override
    protected void getArgs() {
        isdCode = getArgsString(ARG_ISD_CODE);
        isEmailVerification = getArgsBoolean(ARG_IS_EMAIL_ACTIVATION, false);
        activationLoginID = getArgsString(ARG_ACTIVATION_LOGIN_ID);
        toastMsg = getArgsString(ARG_TOAST_MSG);
        isProfilePage = (getHostActivity() instanceof ERSMainActivity);
        time = ersApplication().generateOTPInterval();
        // Read with the literal key "mobPassword" rather than an ARG_ constant; when it is absent,
        // isMobileVerified() is false and the ERS_ actions are used.
        mobPassword = (SSOMobPassword) getParcelable("mobPassword");
    }

    @Override
    protected void loadView() {
        activationMsg = (FNTextView) findViewById(R.id.activation_msg_to_user);
        resendCodeLink = (FNLinearLayout) findViewById(R.id.resend_code_link);
        resendCodeTimer = (FNTextView) findViewById(R.id.resend_code_timer);
        verifyActivationCode = (FNButton) findViewById(R.id.verify_user);
        otpEditText = (ERSOtpEditText) findViewById(R.id.inputCode);

        titleImage = findViewById(R.id.title_image);
        heading = findViewById(R.id.heading);
        backToLoginLayout = findViewById(R.id.backToLoginLayout);
        backToPrev = findViewById(R.id.backToLogin);

        alertMsg = findViewById(R.id.pop_up_msg);
        closeToastMsg = findViewById(R.id.closeToastIndicator);

        initBackgroundTask();

        mView.setBackgroundColor(FNUIUtil.getColor(R.color.colorPrimary));
        resendEmailOtpLayout = findViewById(R.id.resend_email_otp_layout);
        resendMobileOtpLayout = findViewById(R.id.resend_mobile_otp_layout);

        callForOtpBtn = findViewById(R.id.otp_on_call_btn);
        resendOtpCodeBtn = findViewById(R.id.resend_code_btn);
    }

    /**
     * This method returns layout id which u wish to display
     *
     * @return layout id which u wish to display on UI
     */
    @Override
    protected int fragmentLayout() {
        return R.layout.activation_page;
    }

    @Override
    protected void setClickListeners() {
        resendCodeLink.setOnClickListener(this);
        verifyActivationCode.setOnClickListener(this);

        backToLoginLayout.setOnClickListener(this);
        closeToastMsg.setOnClickListener(this);
        resendOtpCodeBtn.setOnClickListener(this);
        callForOtpBtn.setOnClickListener(this);

        // The verify button starts disabled and grey; the text watcher below enables it once the
        // input reaches the code length.
        verifyActivationCode.setEnabled(false);
        FNUIUtil.setBackgroundRect(verifyActivationCode, verifyActivationCode.isEnabled()
                ? R.color.login_button
                : R.color.darkGray2, FNUIUtil.getDimensionInt(R.dimen._22dp));
        otpEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (FNUtil.isDoneOnEnter(event, actionId)) {
                    // The Done key calls execute directly, so it skips the six-character gate on
                    // the button; isValidOTPPassword then rejects input of fewer than six
                    // characters.
                    execute(verifyActivationCode);
                }
                // Returning false leaves the key event to the default editor handling, even after
                // execute has run.
                return false;
            }
        });
        otpEditText.addTextChangedListener(new ERSTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Requires an exact match: with an otpLength of 6, five characters keep the button
                // disabled and six enable it.
                verifyActivationCode.setEnabled(s.length() == ersApplication().otpLength());
                FNUIUtil.setBackgroundRect(verifyActivationCode, verifyActivationCode.isEnabled()
                        ? R.color.login_button
                        : R.color.darkGray2, FNUIUtil.getDimensionInt(R.dimen._22dp));
            }
        });
    }

    @Override
    protected void dataToView() {
        if (FNObjectUtil.isNonEmptyStr(toastMsg))
            alertMsg.setText(toastMsg);
        // On the mobile path the ISD code and number are joined with a dash, so isdCode "91" and
        // ID "5550100" show as "91-5550100"; on the email path the bare ID is shown.
        activationMsg.setText(FNStringUtil.getStringForID(R.string.activation_msg_reciever,
                (!isEmailVerification && !isMobileVerified()) ? FNObjectUtil.join("-", isdCode, activationLoginID) : activationLoginID));
        backToPrev.setText(FNStringUtil.getStringForID(R.string.back));
        // The email-code image replaces the default title image on the email path, including when
        // mobPassword marks the mobile as verified.
        if (isMobileVerified() || isEmailVerification) {
            titleImage.setImageResource(R.drawable.email_activation_code);
        }
    }

    /**
     * This method is for all the setter of accessibility like view visibility,textcolor, etc
     */
    @Override
    protected void setAccessibility() {
        // The message bar is visible only while toastMsg holds text.
        findViewById(R.id.message_bar).setVisibility(FNObjectUtil.isEmptyStr(toastMsg) ? View.INVISIBLE : View.VISIBLE);
        backToLoginLayout.setVisibility(isProfilePage ? View.GONE : View.VISIBLE);
        findViewById(R.id.message_bar).setVisibility(FNObjectUtil.isNonEmptyStr(toastMsg) ? View.VISIBLE : View.INVISIBLE);
        // Only one of the two resend layouts is visible at a time: the email path shows the single
        // resend link, and the mobile path shows the SMS and call buttons.
        resendMobileOtpLayout.setVisibility(isEmailVerification || isMobileVerified() ? View.GONE : View.VISIBLE);
        resendEmailOtpLayout.setVisibility(isEmailVerification || isMobileVerified() ? View.VISIBLE : View.GONE);
    }

    @Override
    public FNHttpRequest getRequest() {
        // The action name follows mobPassword: no entity gives ERS_getOTP, and an entity gives
        // AjaxBean_getOTP.
        FNHttpRequest request = ersApplication().initRequest((isEmpty(mobPassword) ? "ERS_getOTP" : "AjaxBean_getOTP"), new FNView(mView));
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        request.addToObjectHash("isdCode", isdCode);
        request.addToObjectHash("isTesting", ersApplication().testingOTP());
        // The login ID goes under emailID on the email path and under mobileNumber otherwise,
        // using the same test as the rest of the screen.
        request.addToObjectHash((isEmailVerification || isMobileVerified()) ? "emailID" : "mobileNumber", activationLoginID);
        request.addToObjectHash("isSharedDevice", ersApplication().isSharedDevice());
        request.addToObjectHash("isVoiceSMS", isVoiceSMS);
        request.setShowInfo(false);
        return request;
    }

    @Override
    public void doBackgroundTask() {
        // Post-decrement: the check uses the old value. With time at N and one tick per second,
        // the timer shows N-1 down to 01, and the resend controls come back on the Nth tick.
        // After that, time keeps dropping below zero and the else branch runs on every tick.
        if (time-- > 1) {
            resendOtpView();
        } else {
            // When the countdown ends, the email path swaps the timer text for the resend link,
            // and the mobile path re-enables both buttons with their normal labels.
            if (isEmailVerification || isMobileVerified()) {
                resendCodeLink.setVisibility(View.VISIBLE);
                resendCodeTimer.setVisibility(View.GONE);
            } else {
                setEnableViewOfCallBtn();
                setEnableViewOfResendBtn();
            }
        }
    }

    private void resendOtpView() {
        // Single digits get a leading zero, so a time of 7 shows "07" and 12 shows "12"; time is
        // at least 1 here because the caller checked it before decrementing.
        final String regenerate_code_timer_msg = FNStringUtil.getStringForID(R.string.regenerate_code_timer_msg_caps, String.valueOf(time).length() > 1 ? time : "0" + time);

        if (isEmailVerification || isMobileVerified()) {
            resendCodeTimer.setText(regenerate_code_timer_msg);
            resendCodeTimer.setVisibility(View.VISIBLE);
            resendCodeLink.setVisibility(View.GONE);
        } else {
            // The countdown text goes on the button for the channel last requested, while both
            // buttons are disabled and greyed until the timer runs out.
            if (!isVoiceSMS) {
                resendOtpCodeBtn.setText(regenerate_code_timer_msg);
            } else {
                callForOtpBtn.setText(regenerate_code_timer_msg);
            }
            resendOtpCodeBtn.setEnabled(false);
            callForOtpBtn.setEnabled(false);
            FNUIUtil.setBackgroundRect(callForOtpBtn, R.color.darkGray2, FNUIUtil.getDimensionInt(R.dimen._22dp));
            FNUIUtil.setBackgroundRect(resendOtpCodeBtn, R.color.darkGray2, FNUIUtil.getDimensionInt(R.dimen._22dp));
        }
        // The message bar is hidden once time drops to 11.
        if (time < 12) {
            findViewById(R.id.message_bar).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void execute(View v) {
        // Clicks are told apart by view ID; a code is sent for checking only after
        // isValidOTPPassword accepts it.
        if (v.getId() == verifyActivationCode.getId()) {
            String value = otpEditText.getValue();
            if (isValidOTPPassword(value)) {
                verifyAuthCode(value, v);
            }
        } else if (v.getId() == resendCodeLink.getId() || v.getId() == resendOtpCodeBtn.getId()) {
            // The resend link and the resend button both ask for a text code; the call button sets
            // isVoiceSMS to true instead, so the next getRequest carries the chosen channel.
            isVoiceSMS = false;
            reloadPage();
        } else if (v.getId() == callForOtpBtn.getId()) {
            isVoiceSMS = true;
            reloadPage();
        } else if (v.getId() == backToLoginLayout.getId()) {
            // Back-to-login is handed to the activity's normal back handling.
            getActivity().onBackPressed();
        } else if (v.getId() == closeToastMsg.getId()) {
            findViewById(R.id.message_bar).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse resp) {
        // A successful resend restarts the countdown at generateOTPInterval and shows the server's
        // message in the bar.
        time = ersApplication().generateOTPInterval();
        // dataToView and setAccessibility run again so the bar shows the new message;
        // resendOtpView hides it once the time drops below 12.
        toastMsg = resp.message();
        dataToView();
        setAccessibility();
    }

    protected boolean isValidOTPPassword(String otpValue) {
        // Zero means the code is acceptable; any other value is a string resource ID that is shown
        // in a dialog, and the method then returns false.
        int messageCode = 0;
        try {
            if (isEmptyStr(otpValue)) {
                messageCode = R.string.Activation_code_blank;
            } else if (otpValue.length() < ersApplication().otpLength()) {
                messageCode = R.string.Activation_code_incomplete;
            }
        } catch (Exception e) {
            FNLogUtil.sendToLogger(e.getMessage());
        }
        if (messageCode != 0) {
            FNUIUtil.showDialog(messageCode);
            return false;
        }
        return true;
    }

    private void otpVerified() {
        if (isProfilePage) {
            // isLogout is true when the verified ID has the same kind as the login type. Verifying
            // an email during an email login logs out, while verifying a mobile number during an
            // email login goes back with willReloadBackScreen set.
            final boolean isLogout = isEmailVerification == ersApplication().isEmailLogin();
            new FNAlertDialog() {
                @Override
                public void onDefault() {
                    if (isLogout)
                        ERSUtil.doLogout(ERSVerifyOtpFragment.this.getHostActivity(), true);
                    else {
                        ERSVerifyOtpFragment.this.willReloadBackScreen = true;
                        ERSVerifyOtpFragment.this.getHostActivity().onBackPressed();
                    }
                }

                @Override
                protected int getHeaderIcon() {
                    return R.drawable.icon_check_circle;
                }
            }.show(FNStringUtil.getStringForID(R.string.updated_login_id_congrats_msg, isEmailVerification ? "Email ID" : "Mobile Number"));
        } else {
            // Outside the profile page, pressing OK in the success dialog writes the verified ID
            // and its verified flag onto the current user before the main page opens.
            new ERSSuccessActivationDialog(isEmailVerification) {
                @Override
                public void onDefault() {
                    if (ERSVerifyOtpFragment.this.isEmailVerification) {
                        ERSVerifyOtpFragment.this.currentUser().emailID = activationLoginID;
                        ERSVerifyOtpFragment.this.currentUser().isEmailVerified = true;
                    } else {
                        ERSVerifyOtpFragment.this.currentUser().cellNumber = activationLoginID;
                        ERSVerifyOtpFragment.this.currentUser().isMobileVerified = true;
                    }
                    FNLoginServiceFactory.factory(ERSLoginService.class).openMainPage(ERSVerifyOtpFragment.this.ersApplication().getCurrentUser(), false);
                }
            }.show();
        }
    }

    private void verifyAuthCode(String activationCode, View v) {
        // The success callback below branches on this same action ID, so the two names must match.
        FNHttpRequest request = ersApplication().initRequest(!isEmpty(mobPassword) ? "AjaxBean_verifyOTPNew" : "ERS_verifyOTP", new FNView(v));
        request.addToQueryParamHash("deviceModel", application().deviceModel());
        request.addToQueryParamHash("deviceOS", application().deviceOS());
        request.addToObjectHash("isdCode", isdCode);
        request.addToObjectHash((isEmailVerification || isMobileVerified()) ? "emailID" : "mobileNumber", activationLoginID);
        // With mobPassword present, the ISD code with the mobile number, or the email ID, is added
        // again under the same keys, taken from the login service's stored credentials.
        if (mobPassword != null) {
            if (isMobileVerified()) {
                request.addToObjectHash("isdCode", ersLoginService().loginCredentials.isdCode());
                request.addToObjectHash("mobileNumber", ersLoginService().loginCredentials.mobileNumber);
            } else {
                request.addToObjectHash("emailID", ersLoginService().loginCredentials.emailId);
            }
        }
        request.addToObjectHash("otp", activationCode);
        request.addToQueryParamHash("langId", "en");
        // The AjaxBean path sends isEmailPreferred from mobPassword. The ERS path sends the
        // verification type plus the current user's other ID: the mobile number when an email is
        // verified, and the email ID otherwise.
        if (!isEmpty(mobPassword)) {
            request.addToObjectHash("isEmailPreferred", mobPassword.isEmailVerified);
        } else {
            request.addToObjectHash("isEmailVerification", isEmailVerification);
            request.addToObjectHash(isEmailVerification ? "mobileNumber" : "emailID", (isEmailVerification ? ersApplication().getCurrentUser().cellNumber : ersApplication().getCurrentUser().emailID));
        }
        request.setResultEntityType(SSOMobPassword.class);
        FNHttpUtil.doRequest(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq req, FNHttpResponse resp) {
                mobPassword = null;
                // From here on, mobPassword and isMobileVerified() reflect the server's result
                // rather than the fragment argument.
                mobPassword = (SSOMobPassword) resp.resultObject();
                if (req.actionId().equals("AjaxBean_verifyOTPNew")) {
                    // The login type is stored as the inverse of the server's isMobileLogin flag.
                    ersLoginService().loginCredentials.isEmailLogin = !mobPassword.isMobileLogin;
                    if (!mobPassword.isRegistrationRequired) {
                        // saveLoginCredentials runs before the ID that is not used for login is
                        // set to null on the in-memory credentials.
                        ersApplication().saveLoginCredentials(ersLoginService().loginCredentials);
                        if (mobPassword.isMobileLogin) {
                            ersLoginService().loginCredentials.emailId = null;
                        } else {
                            ersLoginService().loginCredentials.mobileNumber = null;
                        }
                    }
                    authenticateUserMobPassword(mobPassword);
                } else {
                    otpVerified();
                }
            }
        }, request, true);
    }

    /**
     * Stores the mobile password on the credentials, then routes by the result. If registration is
     * required, the location activity opens with the credentials. If temporary user details exist,
     * the registration activity opens in pending mode with request code 1. Otherwise the user is
     * authenticated with the stored credentials.
     */
    public void authenticateUserMobPassword(SSOMobPassword mobPassword) { // mobile password
        ersLoginService().loginCredentials.setMobPassword(mobPassword.mobPassword);
        if (mobPassword.isRegistrationRequired) {  // redirect to location
            Intent intent = new Intent(application().getActivity(), ERSCurrentLocationActivity.class);
            // The extra's key comes from loginIDKey(), so the ID travels under a name that matches
            // the login type.
            intent.putExtra(ersLoginService().loginCredentials.loginIDKey(), ersLoginService().loginCredentials.loginIDValue());
            intent.putExtra("isEmailLogin", ersLoginService().loginCredentials.isEmailLogin);
            intent.putExtra("isdCode", ersLoginService().loginCredentials.isdCode());
            intent.putExtra("loginCredentials", ersLoginService().loginCredentials);
            ersApplication().startActivity(intent, true, false);
        } else if (isNonEmpty(mobPassword.tempUsrDetail)) { // redirect to pending status
            Intent intent = new Intent(application().getActivity(), ERSRegistrationActivity.class);
            intent.putExtra("isPendingStatus", true);
            intent.putExtra("storeDetails", mobPassword.tempUsrDetail);
            ersApplication().getActivity().startActivityForResult(intent, 1);
        } else { // authenticate user normally
            FNLoginServiceFactory.factory(ERSLoginService.class).authenticateUser(true, ersLoginService().loginCredentials);
        }
    }

    public ERSLoginService ersLoginService() {
        return FNLoginServiceFactory.factory(ERSLoginService.class);
    }

    private boolean isMobileVerified() {
        // Returns false when there is no mobPassword, so the email-or-mobile tests elsewhere can
        // call it without a null check.
        return mobPassword != null && mobPassword.isMobileVerified;
    }

    /**
     * Restores the call button's normal label, enabled state and login colour once the countdown
     * has run out.
     */
    private void setEnableViewOfCallBtn() {
        FNUIUtil.setBackgroundRect(callForOtpBtn, R.color.login_button, FNUIUtil.getDimensionInt(R.dimen._22dp));
        callForOtpBtn.setEnabled(true);
        callForOtpBtn.setText(FNStringUtil.getStringForID(R.string.call_for_code));
    }

    /**
     * Restores the resend button's label, enabled state and login colour, matching
     * setEnableViewOfCallBtn.
     */
    private void setEnableViewOfResendBtn() {
        resendOtpCodeBtn.setText(FNStringUtil.getStringForID(R.string.resend_code_caps));
        resendOtpCodeBtn.setEnabled(true);
        FNUIUtil.setBackgroundRect(resendOtpCodeBtn, R.color.login_button, FNUIUtil.getDimensionInt(R.dimen._22dp));
    }
}
