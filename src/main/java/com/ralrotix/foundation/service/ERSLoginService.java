/*
 * Runs the app's mobile login: it builds HTTP requests for the OTP, mobile-password check, company
 * lookup, user details and final customer login. It sends them through FNHttpUtil with this object
 * as the callback, and onHttpSuccess routes each reply by action ID to the next step. A typical
 * chain is authenticateUser, then AjaxBean_verifyMobPassword when needed, then the company lookup,
 * proceedWithCompany, verifyCompany, onOrganizationsReceived, verifyUser, getAppInfo and
 * openMainPage. Screens open wherever the user must choose a company, customer or user, or enter a
 * password. The fields loginCredentials and showBusy carry state between these asynchronous steps,
 * so each entry point sets them before its request goes out. reLogin repeats the user-details and
 * customer requests synchronously through doRequest to restore a session.
 */
package com.ralrotix.foundation.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrotix.foundation.ERSApplication;
import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNECompanyResponse;
import com.ralrotix.foundation.bean.BNELoginCredentials;
import com.ralrotix.foundation.bean.ERSLoginInfo;
import com.ralrotix.foundation.entity.EOCompany;
import com.ralrotix.foundation.entity.EOCurrentUser;
import com.ralrotix.foundation.entity.EOCustUser;
import com.ralrotix.foundation.entity.EOCustomer;
import com.ralrotix.foundation.entity.EOLoginResponse;
import com.ralrotix.foundation.entity.EOSelectedObject;
import com.ralrotix.foundation.entity.EOSiteMain;
import com.ralrotix.foundation.entity.ERSInstanceManager;
import com.ralrotix.foundation.entity.SSOMobPassword;
import com.ralrotix.foundation.helper.IERSApplicationHelper;
import com.ralrotix.foundation.ui.activity.AppsPromotionActivity;
import com.ralrotix.foundation.ui.activity.ERSActivationActivity;
import com.ralrotix.foundation.ui.activity.ERSAppUpgradeDlgActivity;
import com.ralrotix.foundation.ui.activity.ERSCompanyActivity;
import com.ralrotix.foundation.ui.activity.ERSCurrentLocationActivity;
import com.ralrotix.foundation.ui.activity.ERSCustomerActivity;
import com.ralrotix.foundation.ui.activity.ERSLoginActivity;
import com.ralrotix.foundation.ui.activity.ERSPasswordActivity;
import com.ralrotix.foundation.ui.activity.ERSRegistrationActivity;
import com.ralrotix.foundation.ui.activity.ERSSAMLLoginActivity;
import com.ralrotix.foundation.ui.activity.ERSSecondAuthLabelActivity;
import com.ralrotix.foundation.ui.activity.ERSVerifyContactInfoActivity;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.entity.EOAppVCDetail;
import com.android.foundation.entity.FNView;
import com.android.foundation.entity.SAMLConfig;
import com.android.foundation.factory.DeviceUUIDFactory;
import com.android.foundation.factory.FNMainActivityFactory;
import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.httpworker.FNHttpClient;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.services.FNLoginService;
import com.android.foundation.services.FNTouchIDService;
import com.android.foundation.ui.activities.FNLoginActivity;
import com.android.foundation.ui.activities.FNSAMLLoginActivity;
import com.android.foundation.ui.activities.FNSplashScreen;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.annotations.SerializedName;

public class ERSLoginService extends FNLoginService implements IERSApplicationHelper {
    /**
     * Keys of the device query parameters that each request built through initRequest in this
     * class carries; EXTRA_LOGIN_CREDENTIALS is the bundle key under which credentials go to the
     * password screen.
     */
    public static final String DEVICE_MODEL = "deviceModel";
    public static final String EXTRA_LOGIN_CREDENTIALS = "loginCredentials";
    public static final String DEVICE_OS = "deviceOS";
    /**
     * Credentials of the login in progress; authenticateUser, verifyCompany, verifySAMLCompany and
     * reLogin replace it, and the reply handlers read whatever the latest entry point stored, so
     * it must be set before any request builder that reads it runs.
     */
    public BNELoginCredentials loginCredentials;
    /**
     * Cleared by autoLogin and recomputed in getAppInfo; openMainPage reads it to decide whether
     * the contact-verification screen comes before the main page.
     */
    public boolean showContactInfo;
    /**
     * Busy-indicator choice of the latest authenticateUser or verifyCompany call, reused by later
     * steps of the chain that send follow-up requests.
     */
    private boolean showBusy;

    //AjaxBean_getOTP
    public void activationCodeRequest(BNELoginCredentials loginCredentials) {
        // Stored so that processGSSOOTP, which handles the reply, can attach the received mobile
        // password to these same credentials before authenticating.
        this.loginCredentials = loginCredentials;
        FNHttpRequest request = ersApplication().initRequest("AjaxBean_getOTP", new FNView(("loginOTPRequest"), getClass().getSimpleName()));
        request.addToQueryParamHash(DEVICE_MODEL, application().deviceModel());
        request.addToQueryParamHash(DEVICE_OS, application().deviceOS());
        // Key and value both come from the credentials, so whichever login ID they hold is sent
        // under its matching key; the other request builders use the same pair.
        request.addToObjectHash(loginCredentials.loginIDKey(), loginCredentials.loginIDValue());
        request.addToObjectHash("isdCode", loginCredentials.isdCode());
        request.addToObjectHash("isSharedDevice", ersApplication().isSharedDevice());
        request.addToObjectHash("isTesting", ersApplication().testingOTP());
        request.setResultEntityType(SSOMobPassword.class);
        request.setShowInfo(false);
        // The reply arrives in onHttpSuccess under AjaxBean_getOTP and is passed to processGSSOOTP
        // with isForgotPassword false.
        FNHttpUtil.doRequest(this, request, true);
    }

    //AjaxBean_verifyMobPassword
    private FNHttpRequest verifyMobPasswordRequest() {
        // Sent by authenticateUser when the credentials are not yet marked isMobPasswordVerified
        // and no support login applies; the reply handler marks them verified and calls
        // authenticateUser again.
        FNHttpRequest request = ersApplication().initRequest("AjaxBean_verifyMobPassword", new FNView(("verifyMobPassword"), getClass().getSimpleName()));
        request.addToQueryParamHash(DEVICE_MODEL, application().deviceModel());
        request.addToQueryParamHash(DEVICE_OS, application().deviceOS());
        request.addToObjectHash(loginCredentials.loginIDKey(), loginCredentials.loginIDValue());
        request.addToObjectHash("isdCode", loginCredentials.isdCode());
        request.addToObjectHash("mobPassword", loginCredentials.getMobPassword());
        request.setResultEntityType(SSOMobPassword.class);
        return request;
    }

    @Override
    public void autoLogin(BNELoginInfo bneLoginInfo, boolean showBusy) {
        // Cleared at the start of every auto-login; getAppInfo sets it again before the final
        // request.
        showContactInfo = false;
        ERSLoginInfo loginInfo = (ERSLoginInfo) bneLoginInfo;
        // Rebuilds login credentials from the saved login info through its readable accessors, so
        // the same values a manual login would carry are used.
        BNELoginCredentials question = new BNELoginCredentials(loginInfo.readableLoginID(), loginInfo.isEmailLogin, loginInfo.readableMobPassword(), loginInfo.readablePassword());
        question.setCountry(loginInfo.region);
        // The support login ID is copied only when present, so isSupportLogin later picks the
        // support request path only for support sessions.
        if(isNonEmptyStr(loginInfo.getSupportLoginId())) {
            question.setSupportLoginId(loginInfo.getSupportLoginId());
        }
        //If TouchID enrolled in devices settings
        if (FNUtil.hasEnrolledTouchID(application().getContext())) {
            //Checking if user has set preference for access settings.
            if (isEmpty(application().getPersistedString("enableTouchID"))) {
                //Opening dialog for user preference of access settings.
                biometricConsent(true, null, loginInfo);
            } else if (FNObjectUtil.boolValue(application().getPersistedString("enableTouchID"))) {
                //Launching Biometric
                FNTouchIDService.touchIDInstance().authenticateTouchID(application().getActivity(), response -> {
                    if (response) {//Biometric authenticated
                        authenticateUser(showBusy, question);
                    } else {//Biometric authentication failed user needs to enter manually
                        // Kept on the service before the password screen replaces the current
                        // activity, so a later step of the chain can use these credentials.
                        this.loginCredentials = question;
                        openERSPasswordActivity(loginInfo);
                    }
                });
            } else {//Biometric Access is denied by user.
                authenticateUser(showBusy, question);
            }
        } else {
            authenticateUser(showBusy, question);
        }
    }

    /**
     * Opens the password screen in auto-login mode for the saved company, with flags saying the
     * company password exists and the app password is used, then finishes the current activity.
     */
    private void openERSPasswordActivity(ERSLoginInfo loginInfo) {
        Intent passwordActivity = new Intent(application().getActivity(), ERSPasswordActivity.class);
        passwordActivity.putExtra("selectedCompanyPK", loginInfo.secCompanyPK);
        passwordActivity.putExtra("isCompanyPwdCreated", true);
        passwordActivity.putExtra("isAutoLogin", true);
        passwordActivity.putExtra("isUseAppPassword", true);
        application().getActivity().startActivity(passwordActivity);
        application().getActivity().finish();
    }

    /**
     * Handles an SSO mobile-password reply: the password is always recorded on loginCredentials,
     * which must already be set, then registration screens or authentication follow.
     */
    public void authenticateUserMobPassword(SSOMobPassword password) {
        loginCredentials.setMobPassword(password.mobPassword);
        // When registration is required, a user with both mobile and e-mail verified goes to the
        // current-location screen; otherwise the contact verification screen gets the whole reply.
        if (password.isRegistrationRequired) {
            if (password.isMobileVerified && password.isEmailVerified) {
                Intent currentLocActivity = new Intent(application().getActivity(), ERSCurrentLocationActivity.class);
                ersApplication().startActivity(currentLocActivity, true, false);
            } else {
                Intent verifyContactInfoActivity = new Intent(application().getActivity(), ERSVerifyContactInfoActivity.class);
                verifyContactInfoActivity.putExtra("mobPassword", password);
                ersApplication().startActivity(verifyContactInfoActivity, true, false);
            }
        } else if (isNonEmpty(password.tempUsrDetail)) {
            Intent registerUserdata = new Intent(application().getActivity(), ERSRegistrationActivity.class);
            registerUserdata.putExtra("isPendingStatus", true);
            registerUserdata.putExtra("storeDetails", password.tempUsrDetail);
            ersApplication().getActivity().startActivityForResult(registerUserdata, 1);
        } else {
            // Neither registration case applies, so authentication continues with the busy
            // indicator shown.
            authenticateUser(true, loginCredentials);
        }
    }

    @Override
    public void authenticateUser(boolean isBusy, Object object) {
        // Both fields are saved for the reply handlers that follow this request.
        showBusy = isBusy;
        loginCredentials = (BNELoginCredentials) object;
        // A verified mobile password or a support login goes straight to the company lookup;
        // otherwise the password is verified first, and its reply calls back here with
        // isMobPasswordVerified true, so the second pass takes this branch.
        if (loginCredentials.isMobPasswordVerified || isSupportLogin()) {
            FNHttpRequest request;
            if (isSupportLogin()) {
                request = supportLoginRequest();
            } else {
                request = loginRequest(loginCredentials);
            }
            // Both company requests use BNECompanyResponse as result type and share one case in
            // onHttpSuccess.
            request.setResultEntityType(BNECompanyResponse.class);
            FNHttpUtil.doRequest(this, request, showBusy);
        } else {
            FNHttpRequest request = verifyMobPasswordRequest();
            FNHttpUtil.doRequest(this, request, showBusy);
        }
    }

    @Override
    public FNHttpRequest loginRequest(Object object) {
        // Builds the AjaxBean_getCompany request from the given credentials; the caller sets the
        // result type and sends it.
        BNELoginCredentials bneLoginCredentials = (BNELoginCredentials) object;
        FNHttpRequest request = ersApplication().initRequest("AjaxBean_getCompany", new FNView(("getCompany"), getClass().getSimpleName()));
        request.addToQueryParamHash(DEVICE_MODEL, application().deviceModel());
        request.addToQueryParamHash(DEVICE_OS, application().deviceOS());
        request.addToObjectHash(bneLoginCredentials.loginIDKey(), bneLoginCredentials.loginIDValue());
        request.addToObjectHash("isdCode", bneLoginCredentials.isdCode());
        return request;
    }

    /**
     * Support-login variant: it adds the device token and sends both the user's login ID and the
     * support login ID, read from the loginCredentials field rather than an argument.
     */
    private FNHttpRequest supportLoginRequest() {
        FNHttpRequest request = ersApplication().initRequest("AjaxBean_loginViaMobile", new FNView(("loginSupportRequest"), getClass().getSimpleName()));
        request.addToQueryParamHash(DEVICE_MODEL, application().deviceModel());
        request.addToQueryParamHash(DEVICE_OS, application().deviceOS());
        request.addToQueryParamHash("deviceToken", ersApplication().deviceToken());
        request.addToObjectHash(loginCredentials.loginIDKey(), loginCredentials.loginIDValue());
        request.addToObjectHash(loginCredentials.supportLoginIDKey(), loginCredentials.supportLoginIDValue());
        request.addToObjectHash("isdCode", loginCredentials.isdCode());
        return request;
    }

    private void onAuthenticateUser(BNECompanyResponse companyResponse) {
        // An unknown company ends the flow with the unauthorized message, whose click may reset
        // device data through showErrorMsg.
        if (companyResponse.isCompanyNotExist()) {
            showErrorMsg(FNStringUtil.getStringForID(R.string.unauthorized));
            return;
        }
        this.onCompanyResponse(companyResponse);
    }

    private void onCompanyResponse(BNECompanyResponse companyResponse) {
        // Stored first because proceedWithCompany and verifyCompanyRequest read it back through
        // ssoLoginResponse and getCompanyResponse.
        ersApplication().setCompanyResponse(companyResponse);
        EOCompany selectedCompany = companyResponse.selectedCompany();
        // With no preselected company the user picks one on the company screen, which replaces the
        // old activity.
        if (selectedCompany != null) {
            proceedWithCompany(selectedCompany, showBusy);
        } else {
            application().startActivityFinishOld(ERSCompanyActivity.class);
        }
    }

    public void proceedWithCompany(EOCompany selectedCompany, boolean showBusy) {
        // True only when the saved login info names this company; e.g. a saved secCompanyPK of 42
        // and a selected primaryKey of 42 give true, while 43 or a null saved PK give false.
        boolean isSavedCompany = ersApplication().savedLoginInfo() != null && ersApplication().savedLoginInfo().secCompanyPK != null && ersApplication().savedLoginInfo().secCompanyPK.longValue() == selectedCompany.primaryKey;
        ssoLoginResponse().companyPK = selectedCompany.primaryKey;
        // SAML companies go to the identity-provider web login and skip all password handling
        // below.
        if (selectedCompany.isSamlLogin) {
            startSAMLLogin(selectedCompany);
        } else {
            String password = ersApplication().password();
            // A stored password is reused only for the saved company, so picking a different
            // company always leads to the password screen or the forgot-password path.
            if (isNonEmptyStr(password) && isSavedCompany) {
                loginCredentials.password = password;
                ersApplication().storeSelectedCompanyPk(selectedCompany.primaryKey, password);
                verifyCompany(showBusy, loginCredentials);
            } else {
                // In forgot-password mode processGSSOOTP gets a null response, which always opens
                // the activation screen.
                if (ssoLoginResponse().isForgotPassword) {
                    processGSSOOTP(null, ssoLoginResponse().isForgotPassword);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putLong("selectedCompanyPK", selectedCompany.primaryKey);
                    bundle.putParcelable(EXTRA_LOGIN_CREDENTIALS, loginCredentials);
                    bundle.putBoolean("isCompanyPwdCreated", ssoLoginResponse().isCompanyPwdCreated);
                    // Passes the company PK, the credentials and whether a company password
                    // already exists; the first flag is false only when the login screen is
                    // current.
                    application().startActivity(ERSPasswordActivity.class, bundle, !(ersApplication().getActivity() instanceof ERSLoginActivity), false);
                }
            }
        }
    }

    private void startSAMLLogin(EOCompany selectedCompany) {
        // The current screen is finished unless it is the company picker.
        if (!(application().getActivity() instanceof ERSCompanyActivity)) {
            application().getActivity().finish();
        }
        // The SAML screen is configured with the company's samlRequest URL and the cookie name
        // idpUserDetails.
        SAMLConfig samlConfig = new SAMLConfig();
        samlConfig.url = selectedCompany.samlRequest;
        samlConfig.cookieName = "idpUserDetails";
        openSAMLActivity(samlConfig);
    }

    @Override
    public void authenticateSAMLUser(String result, boolean showSignProgress) {
        // The SAML result is decoded from Base64 and treated as the e-mail login ID.
        String samlEmail = FNUtil.decodeStringFromBase64(result);
        verifySAMLCompany(samlEmail, showSignProgress);
    }

    private void verifySAMLCompany(String samlEmail, boolean showProgress) {
        // An empty decoded value falls back to the stored e-mail ID.
        if (!isNonEmptyStr(samlEmail)) {
            samlEmail = ersApplication().emailID();
        }
        // The credentials are replaced by an e-mail login built from that address before the
        // user-details request reads them.
        loginCredentials = new BNELoginCredentials(samlEmail, true);
        verifyCompany(showProgress, loginCredentials);
    }

    //AjaxBean_getUserDetails
    public void verifyCompany(boolean showBusy, BNELoginCredentials loginCredentials) {
        // Fields are set before the request is built because verifyCompanyRequest reads
        // loginCredentials and later handlers read showBusy.
        this.showBusy = showBusy;
        this.loginCredentials = loginCredentials;
        FNHttpUtil.doRequest(this, verifyCompanyRequest(ersApplication().selectedCompany()), showBusy);
    }

    private FNHttpRequest verifyCompanyRequest(EOCompany selectedCompany) {
        FNHttpRequest request = ersApplication().initRequest("AjaxBean_getUserDetails", new FNView(("getUserDetails"), getClass().getSimpleName()));
        request.addToQueryParamHash(DEVICE_MODEL, application().deviceModel());
        request.addToQueryParamHash(DEVICE_OS, application().deviceOS());
        // Chooses the identity to send: support logins send both IDs; otherwise a company response
        // with isMobileLogin set sends only the mobile number or only the e-mail ID; with no such
        // flag the generic login ID pair is sent.
        if (isSupportLogin()) {
            request.addToObjectHash(loginCredentials.supportLoginIDKey(), loginCredentials.supportLoginIDValue());
            request.addToObjectHash(loginCredentials.loginIDKey(), loginCredentials.loginIDValue());
        } else if (ersApplication().getCompanyResponse() != null && ersApplication().getCompanyResponse().isMobileLogin != null) {
            if (ersApplication().getCompanyResponse().isMobileLogin) {
                request.addToObjectHash("mobileNumber", loginCredentials.mobileNumber);
            } else {
                request.addToObjectHash("emailID", loginCredentials.emailId);
            }
        } else {
            request.addToObjectHash(loginCredentials.loginIDKey(), loginCredentials.loginIDValue());
        }
        request.addToObjectHash("isdCode", loginCredentials.isdCode());
        if (selectedCompany != null) {
            request.addToObjectHash("companyName", selectedCompany.getCompanyName());
            request.addToObjectHash("isSamlLogin", selectedCompany.isSamlLogin);
        }
        // The password hash is sent when no company is selected or the company does not use SAML.
        if (selectedCompany == null || !selectedCompany.isSamlLogin) {
            request.addToObjectHash("passwordHash", loginCredentials.password);
        }
        request.setResultEntityType(EOLoginResponse.class);
        return request;
    }

    @Override
    public void storeLoginResponse(Object object) {
        EOLoginResponse loginResponse = (EOLoginResponse) object;
        ersApplication().setLoginResponse(loginResponse);
    }

    private void onOrganizationsReceived(EOLoginResponse loginResponse) {
        // A reply denying access is logged and shown as unauthorized, and nothing is stored.
        if (!loginResponse.canAccessApp()) {
            FNExceptionUtil.logException(FNStringUtil.getStringForID(R.string.unauthorized), true);
            showErrorMsg(FNStringUtil.getStringForID(R.string.unauthorized));
            return;
        }

        // A forced password change opens the password screen before the response is stored.
        if (loginResponse.redirectForChangePassword()) {
            application().startActivity(ERSPasswordActivity.class, false, false);
            return;
        }

        storeLoginResponse(loginResponse);
        EOCompany selectedCompany = ersApplication().selectedCompany();
        // The company PK comes from the selected company when there is one, else from the company
        // response; the password is stored only for non-support logins, that is when supportId is
        // empty.
        if (selectedCompany == null) {
            ersApplication().storeSelectedCompanyPk(ersApplication().getCompanyResponse().companyPK, !isNonEmptyStr(loginCredentials.supportId) ? loginCredentials.password : null);
        } else {
            ersApplication().storeSelectedCompanyPk(ersApplication().selectedCompany().primaryKey, !isNonEmptyStr(loginCredentials.supportId) ? loginCredentials.password : null);
        }
        // A notification's customer wins over the saved customer PK; e.g. a notification for
        // customer 7 selects 7 even when 5 was saved.
        Long selectedOrgPk = isNonEmpty(loginCredentials.eoNotification) ? loginCredentials.eoNotification.customerPK : ersApplication().scPK();
        EOCustomer selectedCustomer = loginResponse.savedCustomer(selectedOrgPk);
        // A known customer continues to user verification; otherwise the customer picker replaces
        // the current screen.
        if (isNonEmpty(selectedCustomer)) {
            ersApplication().putScPk(selectedCustomer.primaryKey);
            verifyUser(showBusy);
        } else {
            Intent ersCustomerActivity = new Intent(ersApplication().getActivity(), ERSCustomerActivity.class);
            ersApplication().getActivity().startActivity(ersCustomerActivity);
            ersApplication().getActivity().finish();
        }
    }

    public void verifyUser(boolean showBusy) {
        EOCustomer selectedCustomer = ersApplication().selectedCustUser();
        // A customer with no user list goes straight to the app-info step without a secondary
        // user.
        if (isEmpty(selectedCustomer.users)) {
            getAppInfo(showBusy, selectedCustomer);
            return;
        }
        // Continues only when the customer shares e-mail access or has at most one user; more than
        // one user without shared access ends with an error message.
        if (selectedCustomer.isSharedEmailAccessToUser || selectedCustomer.users.size() <= 1) {
            Long userPk = ersApplication().selectedUserPk();
            // With no stored user, a single user is picked automatically unless secondary auth is
            // enabled; e.g. one user with PK 12 and secondary auth off gives userPk 12.
            if (userPk == null && !loginResponse().isSecAuthEnabled && selectedCustomer.users.size() == 1) {
                userPk = selectedCustomer.users.get(0).primaryKey;
            }
            if (userPk != null) {
                String password = ersApplication().userPassword();
                // Secondary auth without a stored password sends the user to the secondary-auth
                // screen; otherwise the user PK and password are attached to the customer for
                // getAppInfo.
                if (loginResponse().isSecAuthEnabled && isEmptyStr(password)) {
                    openSecondaryAuthActivity(selectedCustomer);
                } else {
                    selectedCustomer.secondaryAuthUserPk = userPk;
                    selectedCustomer.secondaryAuthPassword = password;
                    getAppInfo(showBusy, selectedCustomer);
                }
            } else {
                // No user could be chosen, so the secondary-auth screen asks for one.
                openSecondaryAuthActivity(selectedCustomer);
            }
        } else {
            showErrorMsg(FNStringUtil.getStringForID(R.string.id_not_configured_for_morethan_one_user));
        }
    }

    /**
     * Opens the secondary-auth screen for this customer PK and finishes the current screen.
     */
    private void openSecondaryAuthActivity(EOCustomer selectedCustomer) {
        Intent secondaryAuthActivity = new Intent(application().getActivity(), ERSSecondAuthLabelActivity.class);
        secondaryAuthActivity.putExtra("scPk", selectedCustomer.primaryKey);
        application().getActivity().startActivity(secondaryAuthActivity);
        application().getActivity().finish();
    }

    @Override
    public void getAppInfo(boolean showBusy, Object object) {
        EOCustomer eoCustomer = (EOCustomer) object;
        // The instance manager for the chosen user supplies the app URL; a missing manager or
        // empty URL stops the login with a warning.
        ERSInstanceManager instanceManager = eoCustomer.instanceManager(eoCustomer.secondaryAuthUserPk);
        if (instanceManager != null && !isEmptyStr(instanceManager.ersAppUrl())) {
            if (eoCustomer.secondaryAuthUserPk != null) {
                // User credentials are stored only when a secondary user was chosen.
                ersApplication().storeUserCredentials(eoCustomer.secondaryAuthUserPk, eoCustomer.secondaryAuthPassword);
            }
            // A manual login asks for the other contact when the chosen user is marked so; an
            // auto-login runs from the splash and keeps the flag false.
            EOCustUser user = eoCustomer.user(eoCustomer.secondaryAuthUserPk);
            showContactInfo = user != null && user.showContactInfo() && !(application().getActivity() instanceof FNSplashScreen);
            // Sends loginViaMob using the showBusy field rather than the parameter; the reply goes
            // to onAppInfoReceived.
            FNHttpUtil.doRequest(this, customerRequest(eoCustomer), this.showBusy);
        } else {
            // The warning shows the instance manager's error message when it has one, otherwise
            // the maintenance text.
            new FNAlertDialog(FNAlertDialog.FNAlertDialogType.warning) {
                @Override
                public void onWarningDismiss() {
                    FNActivity fnActivity = application().getActivity();
                    // Dismissing resets device data unless the customer picker or secondary-auth
                    // screen is current.
                    if (fnActivity != null && !(fnActivity instanceof ERSCustomerActivity) && !(fnActivity instanceof ERSSecondAuthLabelActivity)) {
                        FNUtil.resetDeviceData();
                    }
                }
            }.show(instanceManager != null && isNonEmptyStr(instanceManager.errorMsg) ? instanceManager.errorMsg : FNStringUtil.getStringForID(R.string.androidMaintenance));
        }
    }

    private void onAppInfoReceived(EOCurrentUser currentUser) {
        if (currentUser != null) {
            // A version detail shows the upgrade dialog, passing isStopPrevVersion; skipping it
            // continues to the main page.
            if (!isEmpty(currentUser.eoAppVcDetail)) {
                new ERSAppUpgradeDlgActivity(application().getActivity(), currentUser.eoAppVcDetail.isStopPrevVersion) {
                    @Override
                    public void onSkip() {
                        openMainPage(currentUser);
                    }
                }.show();
            } else {
                // Stores the selected secondary user's credentials again when a user PK is set,
                // before the main page opens.
                if (!isEmpty(ersApplication().selectedCustUser()) && !isEmpty(ersApplication().selectedCustUser().secondaryAuthUserPk)) {
                    ersApplication().storeUserCredentials(ersApplication().selectedCustUser().secondaryAuthUserPk, ersApplication().selectedCustUser().secondaryAuthPassword);
                }
                openMainPage(currentUser);
            }
        }
    }

    /**
     * Builds the loginViaMob request used by getAppInfo and, synchronously, by reFetchCustomer;
     * the result type comes from FNUserFactory.
     */
    private FNHttpRequest customerRequest(EOCustomer eoCustomer) {
        FNHttpRequest request = ersApplication().initRequest("loginViaMob", new FNView(("customerRequest"), getClass().getSimpleName()));
        request.addToQueryParamHash(DEVICE_MODEL, application().deviceModel());
        request.addToQueryParamHash(DEVICE_OS, application().deviceOS());
        // The stored password hash goes as a query parameter; a secondary-auth password, when
        // present, goes in the body under the same name.
        request.addToQueryParamHash("passwordHash", ersApplication().password());
        request.addToQueryParamHash("appName", FNStringUtil.getStringForID(R.string.controllerName));
        request.addToQueryParamHash("deviceToken", application().deviceToken());
        request.addToQueryParamHash(loginCredentials.loginIDKey(), loginCredentials.loginIDValue());
        request.addToObjectHash(loginCredentials.loginIDKey(), loginCredentials.loginIDValue());
        request.addToObjectHash("isdCode", loginCredentials.isdCode());
        request.addToObjectHash("isSSO", true);
        request.addToObjectHash("orgPK", eoCustomer.primaryKey);
        // The secondary-auth flag is sent under two keys with the same value.
        request.addToObjectHash("secAuthEnabled", eoCustomer.isSecAuthEnabled);
        request.addToObjectHash("isSecAuthEnabled", eoCustomer.isSecAuthEnabled);
        if (!isEmpty(eoCustomer.employee)) {
            request.addToObjectHash("empNum", eoCustomer.employee.primaryKey);
        }
        if (!isEmpty(eoCustomer.secondaryAuthUserPk)) {
            request.addToObjectHash("fkUsrMainID", eoCustomer.secondaryAuthUserPk);
        }
        if (isNonEmptyStr(eoCustomer.secondaryAuthPassword)) {
            request.addToObjectHash("passwordHash", eoCustomer.secondaryAuthPassword);
        }

        // The token comes from the stored user-details reply, so storeLoginResponse must have run
        // before this request is built.
        request.addToObjectHash("authenticationToken", loginResponse().authenticationToken);
        request.setResultEntityType(FNUserFactory.factory().userClass());
        return request;
    }

    private void openMainPage(EOCurrentUser currentUser) {
        // storeCurrentUser validates and stores the user; a non-empty return value is an error
        // message that ends the flow.
        String strError = storeCurrentUser(currentUser, ersApplication().selectedCustUser());
        if (isNonEmptyStr(strError)) {
            showErrorMsg(strError);
            return;
        }
        // Checks the contact the user did not log in with: an e-mail login looks at mobile
        // verification, a mobile login at e-mail verification.
        boolean isActive = loginCredentials.isEmailLogin ? ersApplication().getCurrentUser().isMobileVerified() : ersApplication().getCurrentUser().isEmailVerified();
        // Contact verification comes first only when getAppInfo allowed it and that other contact
        // is unverified.
        if (showContactInfo && !isActive) {
            openVerifyContactInfoActivity();
        } else {
            openMainPage(currentUser, true);
        }
    }

    public void openMainPage(EOCurrentUser currentUser, boolean checkForPromo) {
        // The promotion screen opens when there is promotion data or a mass e-mail invitation;
        // otherwise the main activity class from the factory opens.
        boolean showPromoScreen = (isNonEmpty(currentUser.promotionData) || currentUser.showMassEmailInvitation);
        Intent serviceClass = new Intent(application().getActivity(), showPromoScreen ? AppsPromotionActivity.class : FNMainActivityFactory.factory().activityClass());
        // A notification that started the login is forwarded so the next screen can act on it.
        if (loginCredentials.eoNotification != null) {
            serviceClass.putExtra("eoNotification", loginCredentials.eoNotification);
        }
        application().getActivity().startActivity(serviceClass);
        application().getActivity().finish();
    }

    private void openVerifyContactInfoActivity() {
        Intent verifyContactInfoActivity = new Intent(application().getActivity(), ERSVerifyContactInfoActivity.class);
        ersApplication().getActivity().startActivity(verifyContactInfoActivity);
        application().getActivity().finish();
    }

    private String storeCurrentUser(EOCurrentUser currentUser, EOCustomer customer) {
        // Returns an error message or null on success; nothing is stored when access is denied or
        // no site is configured.
        if (!currentUser.canAccessApp()) {
            return FNStringUtil.getStringForID(R.string.unauthorized);
        }
        if (isEmpty(currentUser.sitesForCustApp)) {
            FNExceptionUtil.logException(FNStringUtil.getStringForID(R.string.site_not_configured), true);
            return FNStringUtil.getStringForID(R.string.site_not_configured);
        }
        // User and customer PK are stored before the site is chosen, and only after both checks
        // pass.
        ersApplication().setCurrentUser(currentUser);
        ersApplication().putScPk(customer.primaryKey);
        EOSiteMain currentSite = currentUser.homeStore();
        // Falls back to the first active store when there is no home store, so this step needs at
        // least one active store.
        currentSite = isEmpty(currentSite) ? currentUser.activeStores().get(0) : currentSite;
        // The chosen site's PK becomes the selected site in the user's selected-object hash.
        currentUser.selectedObjectHash().ssPK = currentSite.primaryKey;
        return null;
    }


    private void showErrorMsg(String message) {
        // Shows a warning whose button dismisses it and resets device data unless the login screen
        // is current.
        new FNAlertDialog(FNAlertDialog.FNAlertDialogType.warning) {
            @Override
            public void onClick(View view) {
                dismiss();
                if (ersApplication().getActivity() != null && !(ersApplication().getActivity() instanceof FNLoginActivity)) {
                    FNUtil.resetDeviceData();
                }
            }
        }.show(message);
    }

    @Override
    public ERSApplication ersApplication() {
        // Typed accessor for the application; the other helper accessors below read through it.
        return FNApplicationHelper.application(ERSApplication.class);
    }

    @Override
    public EOCurrentUser currentUser() {
        return ersApplication().getCurrentUser();
    }

    @Override
    public BNECompanyResponse ssoLoginResponse() {
        // The company response from the lookup step is served as the SSO login response.
        return ersApplication().getCompanyResponse();
    }

    @Override
    public EOLoginResponse loginResponse() {
        return ersApplication().getLoginResponse();
    }

    @Override
    public EOSiteMain selectedSite() {
        return currentUser().selectedSite();
    }

    @Override
    public EOSelectedObject selectedObject() {
        return ersApplication().eoSelectedObject();
    }

    /**
     * Handles the OTP reply or a forgot-password request: a null response or the forgot-password
     * flag opens the activation screen; otherwise a received mobile password is stored and
     * authentication runs again.
     */
    public void processGSSOOTP(FNHttpResponse fnHttpResponse, boolean isForgotPassword) {
        SSOMobPassword sso_MobPassword = null;
        if (fnHttpResponse != null) {
            sso_MobPassword = (SSOMobPassword) fnHttpResponse.resultObject();
        }

        if (sso_MobPassword == null || isForgotPassword) {
            Bundle joinESSbundle = new Bundle();
            // The reply message becomes toast text on the activation screen only when there was a
            // reply.
            if (fnHttpResponse != null) {
                joinESSbundle.putString("toastMsg", fnHttpResponse.message());
            }
            joinESSbundle.putBoolean("isForgotPassword", isForgotPassword);
            // The first flag is true only for forgot-password when the login screen is not
            // current.
            ersApplication().startActivity(ERSActivationActivity.class, joinESSbundle, (isForgotPassword && !(application().getActivity() instanceof ERSLoginActivity)), false);
        } else {
            // A reply without a mobile password does nothing further.
            if (sso_MobPassword.mobPassword != null) {
                loginCredentials.setMobPassword(sso_MobPassword.mobPassword);
                authenticateUser(true, loginCredentials);
            }
        }
    }

    @Override
    public void onHttpSuccess(IHTTPReq iHTTPReq, FNHttpResponse fnHttpResponse) {
        // Dispatches each reply by its action ID; every case continues the chain for the request
        // that produced it.
        switch (iHTTPReq.actionId()) {
            case "AjaxBean_getCompany":
            case "AjaxBean_loginViaMobile":
                BNECompanyResponse companyResponse = (BNECompanyResponse) fnHttpResponse.resultObject();
                if (companyResponse != null) {
                    onAuthenticateUser(companyResponse);
                } else {
                    FNUtil.resetDeviceData();
                }
                break;
            case "AjaxBean_getOTP":
                processGSSOOTP(fnHttpResponse, false);
                break;
            case "loginViaMob":
                onAppInfoReceived((EOCurrentUser) fnHttpResponse.resultObject());
                break;
            // This reply carries an SSOMobPassword and goes to authenticateUserMobPassword.
            case "AjaxBean_verifyOTPNew":
                authenticateUserMobPassword((SSOMobPassword) fnHttpResponse.resultObject());
                break;
            case "AjaxBean_getUserDetails":
                // On a non-shared device with biometrics enrolled and no stored preference, the
                // consent dialog runs first and then continues with onOrganizationsReceived.
                if (!ersApplication().isSharedDevice() && FNUtil.hasEnrolledTouchID(application().getContext()) && isEmpty(application().getPersistedString("enableTouchID"))) {
                    biometricConsent(false, (EOLoginResponse) fnHttpResponse.resultObject(), null);
                } else {
                    onOrganizationsReceived((EOLoginResponse) fnHttpResponse.resultObject());
                }
                break;
            case "AjaxBean_verifyMobPassword":
                SSOMobPassword password = (SSOMobPassword) fnHttpResponse.resultObject();
                // A new password from the server replaces the stored one; the credentials are
                // saved and marked verified, so the next authenticateUser call takes the
                // company-lookup branch.
                if (password != null && password.isNewPasswordAvailable()) {
                    loginCredentials.setMobPassword(password.mobPassword);
                }
                ersApplication().saveLoginCredentials(loginCredentials);
                loginCredentials.isMobPasswordVerified = true;
                authenticateUser(showBusy, loginCredentials);
                break;
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq httpReq, FNHttpResponse fnHttpResponse) {
        // Acts only on error replies: company and mobile-password failures always reset device
        // data; loginViaMob and user-details failures reset it only from the splash, SAML or
        // company picker screens.
        if (fnHttpResponse.isError()) {
            switch (httpReq.actionId()) {
                case "AjaxBean_getCompany":
                case "AjaxBean_loginViaMobile":
                case "AjaxBean_verifyMobPassword":
                    FNUtil.resetDeviceData();
                    break;
                case "loginViaMob":
                case "AjaxBean_getUserDetails":
                    if ((application().getActivity() instanceof FNSplashScreen) || (application().getActivity() instanceof FNSAMLLoginActivity)
                            || (application().getActivity() instanceof ERSCompanyActivity)) {
                        FNUtil.resetDeviceData();
                    }
                    break;
            }
        }
    }

    /**
     * Asks whether to enable biometrics and persists the answer; an auto-login then rebuilds
     * credentials from loginInfo and authenticates without a busy indicator, and a manual login
     * continues with the given user-details reply.
     */
    private void biometricConsent(boolean isAutoLogin, EOLoginResponse loginResponse, ERSLoginInfo loginInfo) {
        new FNAlertDialog(FNAlertDialog.FNAlertDialogType.confirmation) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                // Only the submit button stores true; any other button stores false, so the
                // question is not asked again.
                application().persistString("enableTouchID", view.getId() == R.id.submitButton ? "true" : "false");
                if (isAutoLogin) {
                    BNELoginCredentials loginCredentials = new BNELoginCredentials(loginInfo.readableLoginID(), loginInfo.isEmailLogin, loginInfo.readableMobPassword(), loginInfo.readablePassword());
                    loginCredentials.setCountry(loginInfo.region);
                    authenticateUser(false, loginCredentials);
                } else {
                    onOrganizationsReceived(loginResponse);
                }
            }
        }.show(R.string.enable_biometric);
    }

    /**
     * True when the current credentials or the saved login info carry a support login ID;
     * loginCredentials must be non-null.
     */
    private boolean isSupportLogin() {
        ERSLoginInfo loginInfo = ersApplication().savedLoginInfo();
        return (isNonEmptyStr(loginCredentials.supportLoginIDValue()) || (loginInfo != null && isNonEmptyStr(loginInfo.getSupportLoginId())));
    }

    @Override
    public void onHttpFailure(IHTTPReq httpReq, FNHttpResponse fnHttpResponse) {
        // Only loginViaMob failures are logged; the message and trace each fall back to a text
        // built from the action ID and combined status code when empty.
        if ("loginViaMob".equalsIgnoreCase(httpReq.actionId())) {
            String errorMsg = "Error occurred while trying to execute action ID: " + httpReq.actionId() + " with status code: " + fnHttpResponse.combinedCode();
            String message = fnHttpResponse.message();
            String exceptionTrace = fnHttpResponse.exceptionTrace();
            FNExceptionUtil.logHttpException(new Exception(FNObjectUtil.isNonEmptyStr(message) ? message : errorMsg, new Throwable(FNObjectUtil.isNonEmptyStr(exceptionTrace) ? exceptionTrace : errorMsg)), httpReq.getCurrentUrl(), httpReq.actionId(), fnHttpResponse.combinedCode(), "ERS_LOGIN_EXCEPTION");
        }
    }

    @Override
    public void startSAMLLogin() {
        // Asks the server whether an identity provider is enabled; built with initPostRequest and
        // the action URL directly rather than through initRequest.
        final FNHttpRequest request = FNHttpUtil.initPostRequest("AjaxBean_loginViaMob", application().actionURLs("AjaxBean_loginViaMob"));
        request.addToObjectHash("deviceName", application().deviceName());
        request.addToObjectHash("deviceModel", application().deviceModel());
        request.addToObjectHash("deviceID", DeviceUUIDFactory.factory().getDeviceUniqueId());
        request.addToQueryParamHash("langId", "en");
        request.addToObjectHash("langID", "en");
        request.setResultEntityType(SAMLURLResponse.class);
        request.setShowInfo(false);
        // Info and error messages are suppressed, so a failed check shows nothing.
        request.setShowError(false);
        FNHttpUtil.doRequest(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq request, FNHttpResponse fnHttpResponse) {
                SAMLURLResponse samlresponse = (SAMLURLResponse) fnHttpResponse.resultObject();
                // Only an enabled identity provider opens the SAML screen with the returned
                // redirect URL and SAML request.
                if (samlresponse.isIDPEnabled) {
                    SAMLConfig samlConfig = new SAMLConfig();
                    samlConfig.url = samlresponse.redirectUrl;
                    samlConfig.autoLoginInfo = "SAMLRequest=" + samlresponse.SAMLRequest;
                    samlConfig.cookieName = "idpUserDetails";
                    // Casts the current activity to the login screen, so this reply expects
                    // ERSLoginActivity to be current.
                    samlConfig.isSupportLogin = ((ERSLoginActivity)ersApplication().getActivity()).isEnableSupportLogin();
                    openSAMLActivity(samlConfig);
                }
            }
        }, request, true);
    }

    @Override
    public void openSAMLActivity(SAMLConfig samlConfig) {
        // Passes the SAML configuration to the SAML login screen in a bundle.
        Bundle bundle = new Bundle();
        bundle.putParcelable("samlConfig", samlConfig);
        bundle.putString("headerTxt", "HEllo");
        application().startActivity(ERSSAMLLoginActivity.class, bundle, false, false);
    }

    /**
     * Gson target for the identity-provider reply; field names match the JSON keys, and
     * redirectUrl also accepts the idpSamlHandler key.
     */
    class SAMLURLResponse {
        public boolean isIDPEnabled;
        public String SAMLRequest;
        @SerializedName(value = "redirectUrl", alternate = "idpSamlHandler")
        public String redirectUrl;
    }

    @Override
    public boolean reLogin(IHTTPReq actionId) {
        // Synchronously rebuilds the session for a failing request, only when auto-login is
        // enabled and the saved info has a login ID and password; returns true only when both
        // replayed steps succeed.
        ERSLoginInfo loginInfo = application().autoLoginEnabled() ? ersApplication().savedLoginInfo() : null;
        if (loginInfo != null && !isEmptyStr(loginInfo.readableLoginID()) && !isEmptyStr(loginInfo.password)) {
            loginCredentials = new BNELoginCredentials(loginInfo.readableLoginID(), loginInfo.isEmailLogin, loginInfo.readableMobPassword(), loginInfo.readablePassword());
            FNHttpRequest request = verifyCompanyRequest(ersApplication().selectedCompany());
            request.setResultEntityType(EOLoginResponse.class);
            // Runs the user-details request on the calling thread through doRequest, against the
            // environment URL from the app configuration.
            FNHttpResponse responseObject = doRequest(new FNHttpUrl(application().appConfigObj().envUrl, ersApplication().restPath(request.actionId())), request);
            EOLoginResponse loginResponse = !responseObject.isError() ? (EOLoginResponse) responseObject.resultObject() : null;

            // A reply that enables secondary auth is not replayed further, and reLogin returns
            // false.
            if (loginResponse != null && !loginResponse.isSecAuthEnabled) {
                storeLoginResponse(loginResponse);
                // The new token is added to the original request as an AUTH_KEY header so its
                // retry is authenticated.
                if (FNObjectUtil.isNonEmptyStr(loginResponse.authenticationToken)) {
                    ((FNHttpRequest) actionId).addHeader("AUTH_KEY", loginResponse.authenticationToken);
                }
                if (ersApplication().selectedCompany() != null) {
                    ersApplication().storeSelectedCompanyPk(ersApplication().selectedCompany().primaryKey, !isNonEmptyStr(loginCredentials.supportId) ? loginCredentials.password : null);
                }
                // The saved customer is looked up by the stored customer PK and stored again when
                // found.
                EOCustomer selectedCustomer = loginResponse.savedCustomer(ersApplication().scPK());
                if (isNonEmpty(selectedCustomer)) {
                    ersApplication().putScPk(selectedCustomer.primaryKey);
                }
                return reFetchCustomer(actionId);
            }
        }
        return false;
    }

    /**
     * Runs the client call directly and returns its response; the result is deserialized into the
     * entity type only when the request asks for response processing.
     */
    protected FNHttpResponse doRequest(FNHttpUrl httpUrl, FNHttpRequest httpRequest) {
        FNHttpClient httpClient = new FNHttpClient(httpUrl, httpRequest.postContent(), httpRequest.requestHeaders(), httpRequest.contentType(), httpRequest.resultType(), httpRequest.isVerifyHostName());
        FNHttpResponse responseObject = httpClient.doRequest(httpRequest.requestMethod());
        if (!httpRequest.doResponseProcessing()) {
            return responseObject;
        }

        responseObject.deserializeResult(httpRequest.resultEntityType(), httpRequest.resultKey());
        return responseObject;
    }

    /**
     * Replays the customer login with the stored secondary-user credentials and returns true only
     * when the current user is stored without error.
     */
    private boolean reFetchCustomer(IHTTPReq httpReq) {
        EOCustomer selectedCustomer = ersApplication().selectedCustUser();
        if (selectedCustomer == null) {
            return false;
        }
        if (isNonEmptyStr(ersApplication().userPassword())) {
            selectedCustomer.secondaryAuthPassword = ersApplication().userPassword();
        }
        if (!isEmpty(ersApplication().selectedUserPk())) {
            selectedCustomer.secondaryAuthUserPk = ersApplication().selectedUserPk();
            ersApplication().storeUserCredentials(selectedCustomer.secondaryAuthUserPk, selectedCustomer.secondaryAuthPassword);
        }
        // The URL combines the login response's app URL for the stored customer and user with the
        // action class string.
        String url = FNUtil.combineUrl(loginResponse().ersAppUrl(ersApplication().scPK(), ersApplication().selectedUserPk()), FNStringUtil.getStringForID(R.string.actionClass));
        FNHttpRequest httpRequest = customerRequest(selectedCustomer);
        FNHttpResponse httpResponse = doRequest(new FNHttpUrl(url, ersApplication().restPath(httpRequest.actionId())), httpRequest);
        EOCurrentUser currentUser = !httpResponse.isError() ? (EOCurrentUser) httpResponse.resultObject() : null;
        if (currentUser == null) {
            return false;
        }
        // The version detail is ignored for a logoutViaMob request; otherwise a
        // stop-previous-version detail is stored and the relogin fails.
        EOAppVCDetail eoAppVCDetail = !isNonEmptyStr(httpReq.actionId()) || !httpReq.actionId().equalsIgnoreCase("logoutViaMob") ? currentUser.eoAppVcDetail : null;
        if (eoAppVCDetail != null && eoAppVCDetail.isStopPrevVersion) {
            ersApplication().setAppUpgradeDetail(eoAppVCDetail);
            return false;
        }
        // storeCurrentUser returns null on success, so an empty result means the session was
        // restored.
        return isEmptyStr(storeCurrentUser(currentUser, selectedCustomer));
    }
}
