/*
 * Drives a login screen with two modes: a regular mode where the user gives a mobile number or an
 * email, and a support mode where a support user gives their own ID and a customer's ID, each
 * mobile field with its own selectable region. Text watchers update type and validity indicators
 * as the user types, and in regular mode each field's watcher clears the other field, so only one
 * of mobile or email keeps text. The login button or a field's keyboard action validates the
 * input. It then authenticates with saved credentials, requests an activation code, or stores
 * support credentials and authenticates. The view-binding step must run before the others, since
 * every other method reads the bound views.
 */
package com.ralrotix.foundation.ui.fragment;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrotix.foundation.ERSApplication;
import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNELoginCredentials;
import com.ralrotix.foundation.bean.ERSLoginInfo;
import com.ralrotix.foundation.dialog.DeviceRegionDialog;
import com.ralrotix.foundation.entity.DeviceRegion;
import com.ralrotix.foundation.factory.DeviceRegionFactory;
import com.ralrotix.foundation.service.ERSLoginService;
import com.ralrotix.foundation.ui.activity.ERSLoginActivity;
import com.ralrotix.foundation.ui.helper.ERSTextWatcher;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.json.FNGson;
import com.android.foundation.logger.FNLogUtil;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.layout.FNLinearLayout;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

/**
 * Acts as its own editor-action listener, so a field's keyboard action can start the same requests
 * as the login button.
 */
public class ERSLoginFragment extends ERSAuthFragment implements TextView.OnEditorActionListener {


    /**
     * Key under which the support-login flag is stored in app data; it is written only when
     * support login is switched on.
     */
    private static final String ARG_IS_SUPPORT_LOGIN = "isSupportLogin";
    private static final String SAML_LOGIN_PAGE = "SAML_LOGIN_PAGE";
    private FNEditText loginIdEditText, customerLoginEditText;
    private FNButton loginButton;
    private LinearLayout loginIDLayout, customerLoginIDLayout;
    private View cellNetworkWarningMsg;
    private FNLinearLayout isdCodeLayout, customerIsdCodeLayout;
    private FNTextView isdCodeTextView, customerIsdCodeTV;
    private FNFontViewField labeledImg, loginIdIndicator, customerLoginIDIndicator;
    /**
     * deviceRegion checks and prefixes numbers in the main login field, and customerDeviceRegion
     * does the same for the customer field in support mode; each is replaced only by its own ISD
     * picker.
     */
    private DeviceRegion deviceRegion, customerDeviceRegion;
    private LinearLayout userEmailEditTextLayout;
    private FNEditText emailUserEditText;
    private FNTextView orText;
    private FNFontViewField emailLabledImage, emailValidLoginIdIndicator, customerLabeledImg;

    @Override
    protected int fragmentLayout() {
        return R.layout.fragment_login;
    }

    @Override
    protected void loadView() {
        customerLoginEditText = findViewById(R.id.customerLoginIdText);
        loginIdEditText = findViewById(R.id.userEditText);
        loginIdIndicator = findViewById(R.id.validLoginIdIndicator);
        loginButton = findViewById(R.id.loginButton);
        loginIDLayout = findViewById(R.id.userEditTextLayout);
        customerLoginIDLayout = findViewById(R.id.customerLoginIDLayout);
        cellNetworkWarningMsg = findViewById(R.id.cell_number_network_warning_msg);
        isdCodeTextView = findViewById(R.id.isd_code);
        labeledImg = findViewById(R.id.labeled_img);
        isdCodeLayout = findViewById(R.id.isd_code_layout);
        customerLoginIDIndicator = findViewById(R.id.validCustLoginIdIndicator);
        FNUIUtil.tintWidget(getContext(), loginIdEditText, android.R.color.white);
        // Both regions start from the same lookup; preFillEmailIfExists may later replace
        // deviceRegion with a saved one.
        deviceRegion = getRegionCode();
        customerDeviceRegion = getRegionCode();
        customerIsdCodeLayout = findViewById(R.id.customer_isd_code_layout);
        customerLabeledImg = findViewById(R.id.cust_labeled_img);
        customerIsdCodeTV = findViewById(R.id.customer_isd_code);
        emailUserEditText = findViewById(R.id.email_userEditText);
        emailLabledImage = findViewById(R.id.email_labeled_img);
        emailValidLoginIdIndicator = findViewById(R.id.email_validLoginIdIndicator);
        userEmailEditTextLayout = findViewById(R.id.userEmailEditTextLayout);
        orText = findViewById(R.id.orText);
    }

    @Override
    protected void getArgs() {
    }

    @Override
    protected void dataToView() {
        // Only when the host is an ERSLoginActivity, passes that activity's own isSupportLogin
        // flag to its setEnableSupportLogin.
        if (getHostActivity() instanceof ERSLoginActivity) {
            ((ERSLoginActivity) getHostActivity()).setEnableSupportLogin(((ERSLoginActivity) getHostActivity()).isSupportLogin);
        }
        emailUserEditText.setHint(R.string.enter_email_id);
        // In support mode the main field takes a support email or phone as free text; otherwise it
        // takes digits only, and emails go in the separate email field.
        loginIdEditText.setInputType(isEnableSupportLogin() ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : InputType.TYPE_CLASS_NUMBER);
        loginIdEditText.setHint(FNStringUtil.getStringForID(isEnableSupportLogin() ? R.string.user_email_or_phone_number : R.string.enter_mobile_no));
        // Support mode offers next on this field, with the customer field still to fill; regular
        // mode offers done.
        loginIdEditText.setImeOptions(isEnableSupportLogin() ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        emailUserEditText.setImeOptions(isEnableSupportLogin() ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        // Labels the button "next" before setClickListeners reads that label;
        // checkSupportLoginViewVisibility may relabel it later.
        setupEnterEmailView();
        customerIsdCodeTV.setText(customerDeviceRegion.isdCode);
        isdCodeTextView.setText(deviceRegion.isdCode);
        // In support mode the main field holds the support ID and the customer field the user's
        // ID, so the email field and its "or" divider are hidden.
        if (isEnableSupportLogin()) {
            userEmailEditTextLayout.setVisibility(View.GONE);
            orText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Each time the fragment becomes visible, any login response kept on the application is
        // cleared.
        if (menuVisible) {
            FNApplicationHelper.application(ERSApplication.class).setLoginResponse(null);
        }
    }

    @Override
    protected void setAccessibility() {
        checkSupportLoginViewVisibility();
    }

    @Override
    protected void setClickListeners() {
        this.loginButton.setOnClickListener(this);
        loginIdEditText.addTextChangedListener(validateLoginIDWatcher(labeledImg, isdCodeLayout, loginIdIndicator));
        emailUserEditText.addTextChangedListener(validateLoginEmailWatcher(emailValidLoginIdIndicator));
        customerLoginEditText.addTextChangedListener(validateLoginIDWatcher(customerLabeledImg, customerIsdCodeLayout, customerLoginIDIndicator));
        // The editor listener on the main and email fields is attached only if the button reads
        // "next" at this moment; the customer field always gets it.
        if (getTextFromView(loginButton).equalsIgnoreCase(FNStringUtil.getStringForID(R.string.next))) {
            loginIdEditText.setOnEditorActionListener(this);
            emailUserEditText.setOnEditorActionListener(this);
        }
        customerLoginEditText.setOnEditorActionListener(this);
        isdCodeLayout.setOnClickListener(this);
        customerIsdCodeLayout.setOnClickListener(this);
    }

    /**
     * Builds the email field's watcher. Text typed here empties a non-empty mobile field in either
     * mode. The indicator shows a green check for a valid email or a dark red cross otherwise, and
     * an empty field hides it with INVISIBLE, keeping its space.
     */
    public TextWatcher validateLoginEmailWatcher(final FNFontViewField loginIdIndicator) {
        return new ERSTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (isNonEmptyStr(editable.toString()) && isNonEmptyStr(getTextFromView(loginIdEditText))) {
                    loginIdEditText.getText().clear();
                }
                if (isNonEmptyStr(editable.toString())) {
                    boolean isValidEmail = FNUtil.isValidEmail(editable.toString());
                    loginIdIndicator.setText(isValidEmail ? R.string.icon_check_cricle : R.string.icon_delete_circle);
                    loginIdIndicator.setTextColor(FNUIUtil.getColor(isValidEmail ? R.color.green1 : R.color.darkRed));
                    loginIdIndicator.setVisibility(View.VISIBLE);
                } else {
                    loginIdIndicator.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    /**
     * One watcher design serves both the main and customer login fields; each passes its own label
     * image, ISD layout and indicator, so the two fields never update each other's icons.
     */
    public TextWatcher validateLoginIDWatcher(final FNFontViewField imgLabel, final FNLinearLayout isdLayout, final FNFontViewField loginIdIndicator) {
        return new ERSTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Outside support login, non-empty text in a login-ID field empties the email
                // field, so the mobile number is the one kept.
                if (!isEnableSupportLogin() && isNonEmptyStr(editable.toString()))
                    emailUserEditText.getText().clear();
                setLoginIDTypeIndicator(imgLabel, isdLayout, editable.toString());
                setLoginIdValidIndicator(loginIdIndicator, editable.toString());
            }
        };
    }

    /**
     * Picks the region by which indicator is passed: the customer indicator is checked against
     * customerDeviceRegion, any other against deviceRegion. An empty ID hides the indicator with
     * INVISIBLE.
     */
    private void setLoginIdValidIndicator(FNFontViewField loginIdIndicator, String loginID) {
        if (isNonEmptyStr(loginID)) {
            boolean validLogin = isValidFormatLoginId(loginID, loginIdIndicator == customerLoginIDIndicator ? customerDeviceRegion : deviceRegion);
            loginIdIndicator.setText(validLogin ? R.string.icon_check_cricle : R.string.icon_delete_circle);
            loginIdIndicator.setTextColor(FNUIUtil.getColor(validLogin ? R.color.green1 : R.color.darkRed));
            loginIdIndicator.setVisibility(View.VISIBLE);
        } else
            loginIdIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * A numeric ID counts as a mobile number, so the ISD picker and network warning show and the
     * label image hides; other text flips all three. The warning view is shared, so it follows
     * whichever field changed last.
     */
    private void setLoginIDTypeIndicator(FNFontViewField imgLabel, FNLinearLayout isdLayout, String loginID) {
        boolean isMobIDType = FNUtil.isNumeric(loginID);
        cellNetworkWarningMsg.setVisibility(isMobIDType ? View.VISIBLE : View.GONE);
        isdLayout.setVisibility(isMobIDType ? View.VISIBLE : View.GONE);
        imgLabel.setVisibility(isMobIDType ? View.GONE : View.VISIBLE);
    }

    private boolean isValidFormatLoginId(String loginID, DeviceRegion region) {
        // A numeric ID must be a mobile number for its field's region. A non-numeric ID is valid
        // only as an email, and only in support login.
        return FNUtil.isNumeric(loginID) ? region.isRegionSpecificMobileNumber(loginID) : isEnableSupportLogin() ? FNUtil.isValidEmail(loginID) : false;
    }

    /**
     * Only when enabling is the flag stored and the main field cleared, as that field switches
     * from digits to support email or phone; disabling leaves both as they are. Either way the
     * customer field and button label are refreshed.
     */
    @Override
    public void setEnableSupportLogin(boolean enableSupportLogin) {
        super.setEnableSupportLogin(enableSupportLogin);
        if (isEnableSupportLogin()) {
            ersApplication().storeAppData(ARG_IS_SUPPORT_LOGIN, enableSupportLogin);
            this.loginIdEditText.setText("");
        }
        checkSupportLoginViewVisibility();
    }

    private void setupEnterEmailView() {
        this.loginButton.setText(R.string.next);
        // Saved login info is applied only when the main field is empty, so text already entered
        // is kept.
        if (isEmptyView(loginIdEditText)) {
            preFillEmailIfExists();
        }
    }

    /**
     * Restores the last login ID into the field matching its type: an email login fills the email
     * field and hides the ISD picker, a mobile login fills the main field and shows it. Without
     * saved info or a readable ID, both fields are cleared.
     */
    private void preFillEmailIfExists() {
        ERSLoginInfo savedLoginInfo = ersApplication().savedLoginInfo();
        String loginIDValue = savedLoginInfo != null ? savedLoginInfo.readableLoginID() : "";
        if (savedLoginInfo != null && isNonEmptyStr(loginIDValue)) {
            isdCodeLayout.setVisibility(savedLoginInfo.isEmailLogin ? View.GONE : View.VISIBLE);
            labeledImg.setVisibility(savedLoginInfo.isEmailLogin ? View.VISIBLE : View.GONE);
            loginIdEditText.setText(savedLoginInfo.isEmailLogin ? "" : loginIDValue);
            emailUserEditText.setText(savedLoginInfo.isEmailLogin ? loginIDValue : "");
            // A saved region replaces the detected one, so the restored number is checked and
            // shown with the region saved with it.
            if (savedLoginInfo.region != null) {
                deviceRegion = savedLoginInfo.region;
                isdCodeTextView.setText(deviceRegion.isdCode);
            }
        } else {
            loginIdEditText.setText(null);
            emailUserEditText.setText(null);
        }
    }

    private void checkSupportLoginViewVisibility() {
        // The customer field is shown only in support mode, where the button reads "login";
        // regular mode shows "next".
        customerLoginIDLayout.setVisibility(isEnableSupportLogin() ? View.VISIBLE : View.GONE);
        loginButton.setText(isEnableSupportLogin() ? R.string.login : R.string.next);
    }

    /**
     * @param emailText  must be a valid email id, if mobileText is blank.
     * @param mobileText must be a mobile no without ISD code, if emailText is blank.
     *                   <p/>
     *                   Any one should be a valid value
     * @return true if valid other wise false.
     */
    private boolean validateLoginCred(String emailText, String mobileText) {
        if (isEmptyStr(emailText) & isEmptyStr(mobileText)) {
            FNUIUtil.showDialog(R.string.enterValidMail);
            return false;
        } else if (isNonEmptyStr(emailText) && !FNUtil.isValidEmail(emailText)) {
            FNUIUtil.showDialog(R.string.enterValidMail);
            return false;
        } else if (isNonEmptyStr(mobileText) && !deviceRegion.isRegionSpecificMobileNumber(mobileText)) {
            FNUIUtil.showDialog(R.string.valid_mobile_number_msg);
            return false;
        }
        return true;
    }

    // must be either a valid email or mobile no

    private void preActivationRequest() {
        // Reads both regular-mode fields; the mobile field's text is the main login field.
        String emailText = getTextFromView(emailUserEditText);
        String mobText = getTextFromView(loginIdEditText);
        boolean isValid = isEnableSupportLogin() ? validateLoginId(mobText, false) : validateLoginCred(emailText, mobText);
        // A non-empty mobile field wins, so emailText now holds the single ID to send; for example
        // mobile "9876543210" with an empty email gives "9876543210".
        emailText = isNonEmptyStr(mobText) ? mobText : emailText;
        if (isValid) {
            FNUIUtil.hideKeyboard(getLoginAcitivty());
            ERSLoginInfo savedLoginInfo = ersApplication().savedLoginInfo();
            String loginIDValue = savedLoginInfo != null ? savedLoginInfo.readableLoginID() : null;
            String mobPassword = savedLoginInfo != null ? savedLoginInfo.readableMobPassword() : null;
            // A saved login with both ID and password whose ID matches the entered one, ignoring
            // case, reuses the saved password and starts authentication at once; any other case
            // requests an activation code for the entered ID. Either way the login type comes from
            // whether the email field has text.
            if (savedLoginInfo != null && (isNonEmptyStr(loginIDValue) && isNonEmptyStr(mobPassword)) && loginIDValue.equalsIgnoreCase(emailText)) {
                BNELoginCredentials credentials = new BNELoginCredentials(loginIDValue, isEmailLogin());
                credentials.setMobPassword(mobPassword);
                credentials.setCountry(deviceRegion);
                loginService().authenticateUser(true, credentials);
            } else {
                BNELoginCredentials credentials = new BNELoginCredentials(emailText, isEmailLogin());
                credentials.setCountry(deviceRegion);
                loginService().activationCodeRequest(credentials);
            }
        }
    }

    @Override
    public boolean isOpenAppUrlSelectionDialog() {
        // The selection dialog is allowed only while the main login layout is bound and visible.
        return !isEmpty(loginIDLayout) && loginIDLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void execute(View v) {
        int id = v.getId();
        if (id == R.id.loginButton) {
            if (isEnableSupportLogin()) {
                authenticateSupportUser();
            } else {
                preActivationRequest();
            }
        } else if (id == R.id.isd_code_layout) {
            new DeviceRegionDialog() {
                @Override
                public void dismissDialog(DeviceRegion deviceRegion) {
                    // The chosen region is always adopted, but the field's indicator is
                    // re-validated only when the new region's maximum contact length differs from
                    // the old one. The label then shows the region's countryCode().
                    if (deviceRegion.contactMaxLength() != ERSLoginFragment.this.deviceRegion.contactMaxLength()) {
                        ERSLoginFragment.this.deviceRegion = deviceRegion;
                        setLoginIdValidIndicator(loginIdIndicator, getTextFromView(loginIdEditText));
                    } else ERSLoginFragment.this.deviceRegion = deviceRegion;
                    isdCodeTextView.setText(ERSLoginFragment.this.deviceRegion.countryCode());
                }
            }.show();
        } else if (id == R.id.customer_isd_code_layout) {
            new DeviceRegionDialog() {
                @Override
                public void dismissDialog(DeviceRegion deviceRegion) {
                    // Same handling as the main picker, applied to the customer field, its
                    // indicator and customerDeviceRegion.
                    if (deviceRegion.contactMaxLength() != ERSLoginFragment.this.customerDeviceRegion.contactMaxLength()) {
                        ERSLoginFragment.this.customerDeviceRegion = deviceRegion;
                        setLoginIdValidIndicator(customerLoginIDIndicator, getTextFromView(customerLoginEditText));
                    } else ERSLoginFragment.this.customerDeviceRegion = deviceRegion;
                    customerIsdCodeTV.setText(ERSLoginFragment.this.customerDeviceRegion.countryCode());
                }
            }.show();
        }
    }

    protected void authenticateSupportUser() {
        String supportID = getTextFromView(loginIdEditText);
        String loginID = getTextFromView(customerLoginEditText);
        // The customer ID is checked only after the support ID passes, so at most one error dialog
        // appears.
        boolean isValid = validateLoginId(supportID, true) && validateLoginId(loginID, false);
        if (isValid) {
            FNUIUtil.hideKeyboard(getLoginAcitivty());
            // The customer ID counts as an email login when its label image is visible, which
            // setLoginIDTypeIndicator does for non-numeric text.
            BNELoginCredentials credentials = new BNELoginCredentials(loginID, isSupportEmailLogin());
            credentials.setSupportLoginId(supportID);
            credentials.setCountry(customerDeviceRegion);
            credentials.setMobPassword("test");//dummy password.
            // The login info is written as JSON to secured storage under "login_info" before
            // authenticateUser is called.
            ERSLoginInfo loginInfo = new ERSLoginInfo(credentials.isEmailLogin);
            loginInfo.setEncryptLoginId(credentials.loginIDValue());
            loginInfo.setEncryptSupportLoginId(credentials.supportLoginIDValue());
            loginInfo.setEncryptMobPassword(credentials.getMobPassword());
            loginInfo.setRegion(credentials.country);
            ersApplication().storeSecuredData("login_info", FNGson.store().toJson(loginInfo));
            loginService().authenticateUser(true, credentials);
        }
    }

    @Override
    protected void resetViews() {
        // Clears the main and email fields only; the customer field keeps its text.
        loginIdEditText.setText(null);
        emailUserEditText.setText(null);
    }

    /**
     * Numeric IDs get mobile checks and all other text gets email checks; a non-empty message is
     * shown in a dialog and the ID rejected. supportLogin marks the support user's own ID, as
     * opposed to the customer's.
     */
    private boolean validateLoginId(String loginID, boolean supportLogin) {
        String errorMsg = "";
        try {
            if (FNUtil.isNumeric(loginID))
                errorMsg = validateMobile(loginID, supportLogin);
            else
                errorMsg = validateEmail(loginID, supportLogin);
        } catch (Exception e) {
            FNLogUtil.sendToLogger(e.getMessage());
        }

        if (isNonEmptyStr(errorMsg)) {
            FNUIUtil.showDialog(errorMsg);
            return false;
        }
        return true;
    }

    private String validateMobile(String loginID, boolean supportLogin) {
        String errorMsg;
        // In support mode the customer ID is checked against customerDeviceRegion, and every other
        // number against deviceRegion. Messages use support wording for the support ID, user
        // wording for the customer ID, and plain mobile wording in regular mode.
        if (isEmptyStr(loginID)) {
            errorMsg = FNStringUtil.getStringForID(isEnableSupportLogin() && supportLogin ? R.string.support_mobile_cant_blank : R.string.mobile_cant_blank);
        } else if ((isEnableSupportLogin() && !supportLogin) ? !customerDeviceRegion.isRegionSpecificMobileNumber(loginID) : !deviceRegion.isRegionSpecificMobileNumber(loginID)) {
            errorMsg = isEnableSupportLogin() && supportLogin ? getString(R.string.valid_support_mobile) : getString(isEnableSupportLogin() ? R.string.valid_user_mobile_number : R.string.valid_mobile_number_msg);
        } else {
            errorMsg = "";
        }
        return errorMsg;
    }

    /**
     * Returns an empty string for a well-formed email. Otherwise an empty ID gives a blank-ID
     * message and a malformed one a valid-email message, each worded for the support ID, for the
     * customer ID in support mode, or for regular mode.
     */
    private String validateEmail(String loginID, boolean supportLogin) {
        return isEmptyStr(loginID) ? (isEnableSupportLogin() && supportLogin ? getString(R.string.support_id_cant_blank) : getString(isEnableSupportLogin() ? R.string.user_mobile_email_not_blank : R.string.enterValidMail)) : (!FNUtil.isValidEmail(loginID) ? isEnableSupportLogin() && supportLogin ? getString(R.string.valid_support_id) : getString(isEnableSupportLogin() ? R.string.enterValidUserMail : R.string.enterValidMail) : "");
    }

    public ERSLoginService loginService() {
        // Fetches the service from the factory on each call; none is held in a field.
        return FNLoginServiceFactory.factory(ERSLoginService.class);
    }

    @Override
    public String previousPageId() {
        return SAML_LOGIN_PAGE;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // In regular mode the main or email field starts activation; the customer field starts
        // support authentication. Returning false leaves the event unconsumed, so the system's
        // default handling for the action still runs.
        if (isDoneOnEnter(event, actionId)) {
            if ((v.getId() == R.id.userEditText || v.getId() == R.id.email_userEditText) && !isEnableSupportLogin()) {
                preActivationRequest();
            } else if (v.getId() == R.id.customerLoginIdText) {
                authenticateSupportUser();
            }
        }
        return false;
    }

    private boolean isEmailLogin() {
        // True whenever the email field has any text, well-formed or not.
        return isNonEmptyStr(getTextFromView(emailUserEditText)) ? true : false;
    }

    private boolean isSupportEmailLogin() {
        // Takes the email-or-mobile decision from the customer label image's visibility, which the
        // customer field's watcher sets.
        return customerLabeledImg.getVisibility() == View.VISIBLE ? true : false;
    }

    private DeviceRegion getRegionCode() {
        // Falls back to the region for the application's country code when the device region
        // lookup comes back empty.
        DeviceRegion region = DeviceRegionFactory.factory().deviceRegion();
        return isEmpty(region) ? DeviceRegionFactory.factory().deviceRegion(FNApplicationHelper.application().countryCode()) : region;
    }
}
