/*
 * getArgs reads the toast text and the forgot-password flag from the intent. initView forwards
 * them, with the login ID, ISD code and email flag from the login service's credentials, to a
 * LoginOtpFragment in its argument bundle. The fragment builds the resend request in getRequest
 * and the verify request when the verify button is pressed, reading the credentials again at each
 * call. On the normal path the login service itself is the HTTP callback. On the forgot path the
 * fragment handles the reply, opens ERSPasswordActivity and finishes this activity.
 */
package com.ralrotix.foundation.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNELoginCredentials;
import com.ralrotix.foundation.entity.SSOMobPassword;
import com.ralrotix.foundation.service.ERSLoginService;
import com.ralrotix.foundation.ui.component.ERSOtpEditText;
import com.ralrotix.foundation.ui.fragment.ERSVerifyOtpFragment;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;

/**
 * Login code screen, opened after AjaxBean_getOTP. It shows the OTP page for the login ID held by
 * the login service. The code is verified with AjaxBean_verifyOTPNew, whose result the login
 * service carries on with (authenticateUserMobPassword). In forgot-password mode a verified code
 * leads to the password screen, where the temporary password is entered.
 */
public class ERSActivationActivity extends ERSActivity {

    public static final String EXTRA_TOAST_MSG = "toastMsg";
    public static final String EXTRA_IS_FORGOT_PASSWORD = "isForgotPassword";

    private String toastMsg;
    private boolean isForgotPassword;

    @Override
    protected void getArgs() {
        // Null when the extra is absent; it reaches the fragment as ARG_TOAST_MSG.
        toastMsg = getIntent().getStringExtra(EXTRA_TOAST_MSG);
        isForgotPassword = getIntent().getBooleanExtra(EXTRA_IS_FORGOT_PASSWORD, false);
    }

    @Override
    protected int layoutResID() {
        return R.layout.activity_fn_main;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.mainContainer);
    }

    @Override
    protected void initView() {
        super.initView();
        // The login service must already hold credentials before this screen opens, or the calls
        // below throw NullPointerException.
        BNELoginCredentials credentials = loginService().loginCredentials;
        Bundle bundle = new Bundle();
        bundle.putString(ERSVerifyOtpFragment.ARG_ACTIVATION_LOGIN_ID, credentials.loginIDValue());
        bundle.putString(ERSVerifyOtpFragment.ARG_ISD_CODE, credentials.isdCode());
        bundle.putBoolean(ERSVerifyOtpFragment.ARG_IS_EMAIL_ACTIVATION, credentials.isEmailLogin);
        bundle.putString(ERSVerifyOtpFragment.ARG_TOAST_MSG, toastMsg);
        // The activity's extra name is reused as the bundle key, and LoginOtpFragment.getArgs
        // reads it back under that same key.
        bundle.putBoolean(EXTRA_IS_FORGOT_PASSWORD, isForgotPassword);
        updateFragment(new LoginOtpFragment(), bundle, false);
    }

    private static ERSLoginService loginService() {
        return FNLoginServiceFactory.factory(ERSLoginService.class);
    }

    /**
     * The OTP page with the login requests: a resend asks AjaxBean_getOTP again for the same
     * login ID, and verify sends AjaxBean_verifyOTPNew.
     */
    public static class LoginOtpFragment extends ERSVerifyOtpFragment {

        private boolean isForgotPassword;

        @Override
        protected void getArgs() {
            super.getArgs();
            // A missing flag defaults to false, which takes the normal login path in verifyOtp.
            isForgotPassword = getArgsBoolean(EXTRA_IS_FORGOT_PASSWORD, false);
        }

        @Override
        public FNHttpRequest getRequest() {
            BNELoginCredentials credentials = loginService().loginCredentials;
            FNHttpRequest request = ersApplication().initRequest("AjaxBean_getOTP", new FNView(mView));
            request.addToQueryParamHash(ERSLoginService.DEVICE_MODEL, application().deviceModel());
            request.addToQueryParamHash(ERSLoginService.DEVICE_OS, application().deviceOS());
            request.addToObjectHash(credentials.loginIDKey(), credentials.loginIDValue());
            request.addToObjectHash("isdCode", credentials.isdCode());
            // The shared-device and testing flags are read from the application on each resend,
            // not fixed when the screen opens.
            request.addToObjectHash("isSharedDevice", ersApplication().isSharedDevice());
            request.addToObjectHash("isTesting", ersApplication().testingOTP());
            request.setShowInfo(false);
            return request;
        }

        @Override
        public void execute(View v) {
            if (v.getId() == R.id.verify_user) {
                // isValidOTPPassword gates the request, so an invalid code sends nothing.
                String otp = ((ERSOtpEditText) findViewById(R.id.inputCode)).getValue();
                if (isValidOTPPassword(otp)) {
                    verifyOtp(otp, v);
                }
            } else {
                // All other clicks, such as resend, are left to ERSVerifyOtpFragment.
                super.execute(v);
            }
        }

        private void verifyOtp(String otp, View v) {
            BNELoginCredentials credentials = loginService().loginCredentials;
            FNHttpRequest request = ersApplication().initRequest("AjaxBean_verifyOTPNew", new FNView(v));
            request.addToQueryParamHash(ERSLoginService.DEVICE_MODEL, application().deviceModel());
            request.addToQueryParamHash(ERSLoginService.DEVICE_OS, application().deviceOS());
            // The language is always sent as "en".
            request.addToQueryParamHash("langId", "en");
            request.addToObjectHash(credentials.loginIDKey(), credentials.loginIDValue());
            request.addToObjectHash("isdCode", credentials.isdCode());
            request.addToObjectHash("otp", otp);
            request.addToObjectHash("isEmailPreferred", credentials.isEmailLogin);
            // The reply is parsed as SSOMobPassword, which the forgot-password callback casts
            // resultObject() to.
            request.setResultEntityType(SSOMobPassword.class);
            if (isForgotPassword) {
                // This anonymous callback overrides only onHttpSuccess, so the password screen
                // opens only on a successful reply.
                FNHttpUtil.doRequest(new IHttpCallback() {
                    @Override
                    public void onHttpSuccess(IHTTPReq req, FNHttpResponse resp) {
                        openPasswordScreen((SSOMobPassword) resp.resultObject());
                    }
                }, request, true);
            } else {
                // The login service routes the result on to authenticateUserMobPassword.
                FNHttpUtil.doRequest(loginService(), request, true);
            }
        }

        private void openPasswordScreen(SSOMobPassword mobPassword) {
            // A null or empty mobPassword leaves the stored credentials unchanged, but the
            // password screen still opens.
            if (mobPassword != null && isNonEmptyStr(mobPassword.mobPassword)) {
                loginService().loginCredentials.setMobPassword(mobPassword.mobPassword);
            }
            Intent intent = new Intent(getHostActivity(), ERSPasswordActivity.class);
            intent.putExtra(ERSPasswordActivity.EXTRA_IS_FORGOT_PASSWORD, true);
            // The company key is passed only when a company response and its companyPK both exist.
            if (ssoLoginResponse() != null && ssoLoginResponse().companyPK != null) {
                intent.putExtra(ERSPasswordActivity.EXTRA_SELECTED_COMPANY_PK, ssoLoginResponse().companyPK);
            }
            startActivity(intent);
            // Finishing removes the OTP screen, so back from the password screen does not return
            // here.
            getHostActivity().finish();
        }
    }
}
