/*
 * Last step of the registration wizard: gathers a time card, an employee ID and a user ID,
 * requires at least one of them, and posts the whole registration object to the server. The object
 * comes in under "storeDetails" and also carries values gathered earlier in the wizard, such as
 * email, names, contact, store, brand, schema and place ID, all sent in one request. When the
 * response says no company password exists yet, it records a company entry and the response in the
 * application, updates and saves the login credentials, and opens the password activity. Otherwise
 * it opens the status or pending-status screen based on the returned status text. When appNameID
 * is "ZIA", the time card and employee ID inputs are hidden.
 */
package com.ralrotix.foundation.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNECompanyResponse;
import com.ralrotix.foundation.bean.BNEUserRegistration;
import com.ralrotix.foundation.dialog.ERSRegistrationInfoDialog;
import com.ralrotix.foundation.entity.EOCompany;
import com.ralrotix.foundation.service.ERSLoginService;
import com.ralrotix.foundation.ui.activity.ERSPasswordActivity;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.FNApplicationHelper;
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
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

public class ERSRegOfficialInfoWizardFragment extends ERSFragment {
    /**
     * The brand-store step puts the registration object under this same key.
     */
    private static final String ARG_STORE_DETAILS = "storeDetails";
    private FNFontViewField timeCardInfoIcon, empInfoIcon, userInfoIcon;
    private FNEditText timeCard, empId, userId;
    private FNButton submitButton;
    /**
     * May be null when the argument is missing; dataToView fills the fields only when it is
     * present.
     */
    private BNEUserRegistration bneUserRegistration;
    private FNTextView headerMsg;

    @Override
    protected int fragmentLayout() {
        return R.layout.reg_official_info_wizard_fragment;
    }

    @Override
    protected void getArgs() {
        bneUserRegistration = (BNEUserRegistration) getParcelable(ARG_STORE_DETAILS);
    }

    @Override
    protected void loadView() {
        timeCardInfoIcon = (FNFontViewField) findViewById(R.id.time_card_info);
        empInfoIcon = (FNFontViewField) findViewById(R.id.emp_id_info);
        userInfoIcon = (FNFontViewField) findViewById(R.id.user_id_info);
        timeCard = (FNEditText) findViewById(R.id.timecard_edittext);
        empId = (FNEditText) findViewById(R.id.empId_edittext);
        userId = (FNEditText) findViewById(R.id.userId_editText);
        submitButton = (FNButton) findViewById(R.id.submit_btn);
        headerMsg = (FNTextView) findViewById(R.id.header_msg);
    }


    @Override
    protected void setClickListeners() {
        submitButton.setOnClickListener(this);
        timeCardInfoIcon.setOnClickListener(this);
        empInfoIcon.setOnClickListener(this);
        userInfoIcon.setOnClickListener(this);
    }


    @Override
    protected void setAccessibility() {
        // The choice depends only on appNameID being exactly "ZIA". With those fields hidden they
        // stay empty, and validation then needs the user ID, since it requires just one of the
        // three.
        boolean isZia = FNStringUtil.getStringForID(R.string.appNameID).equals("ZIA");
        findViewById(R.id.time_card_label).setVisibility(isZia ? View.GONE : View.VISIBLE);
        findViewById(R.id.time_card_layout).setVisibility(isZia ? View.GONE : View.VISIBLE);
        findViewById(R.id.employee_id_layout).setVisibility(isZia ? View.GONE : View.VISIBLE);
        findViewById(R.id.employee_id_label).setVisibility(isZia ? View.GONE : View.VISIBLE);
        headerMsg.setText(FNStringUtil.getStringForID(isZia ? R.string.registration_header_msg_for_inventory : R.string.reg_official_header_info));
    }

    @Override
    protected void dataToView() {
        int roundCornerRadius = FNUIUtil.getDimensionInt(R.dimen._5dp);
        FNUIUtil.setBackgroundRect(findViewById(R.id.employee_id_container), android.R.color.white, R.color.light_gray_color, 0, roundCornerRadius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.time_card_container), android.R.color.white, R.color.light_gray_color, 0, roundCornerRadius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.user_id_container), android.R.color.white, R.color.light_gray_color, 0, roundCornerRadius);
        submitButton.setText(R.string.submit);

        // Fills the fields with values already on the registration object, so they reappear when
        // the step is shown again.
        if (isNonEmpty(bneUserRegistration)) {
            timeCard.setText(bneUserRegistration.timecard);
            userId.setText(bneUserRegistration.userID);
            empId.setText(bneUserRegistration.empID);
        }
    }

    @Override
    public void execute(View v) {
        ERSRegistrationInfoDialog registrationInfoDialog = new ERSRegistrationInfoDialog(false);
        if (v.getId() == R.id.time_card_info) {
            registrationInfoDialog.show(R.string.reg_timecard_info_msg);
        } else if (v.getId() == R.id.emp_id_info) {
            registrationInfoDialog.show(R.string.reg_empId_info_msg);
        } else if (v.getId() == R.id.user_id_info) {
            new ERSRegistrationInfoDialog(true).show(R.string.reg_userId_info_msg);
        } else if (v.getId() == R.id.submit_btn) {
            registerUserRequest(v);
        }

    }

    private void registerUserRequest(View v) {
        // When validation fails, the field values are not copied and no request is sent.
        if (!isValidRequest()) {
            return;
        }
        // Copied before the request so both the server and the password activity, which gets this
        // object as an extra, see the same values.
        bneUserRegistration.timecard = getTextFromView(timeCard);
        bneUserRegistration.empID = getTextFromView(empId);
        bneUserRegistration.userID = getTextFromView(userId);

        FNHttpRequest request = ersApplication().initRequest("AjaxBean_registerationUsingGoogleDetailNew", new FNView(v));
        request.addToObjectHash("emailID", bneUserRegistration.emailID);
        request.addToObjectHash("firstName", bneUserRegistration.firstName);
        request.addToObjectHash("lastName", bneUserRegistration.lastName);
        request.addToObjectHash("contactNumber", bneUserRegistration.contactNumber);
        request.addToObjectHash("storeNumber", bneUserRegistration.idenNo);
        request.addToObjectHash("storeAddress", bneUserRegistration.address);
        request.addToObjectHash("userID", bneUserRegistration.userID);
        request.addToObjectHash("timecard", bneUserRegistration.timecard);
        request.addToObjectHash("empID", bneUserRegistration.empID);
        // The schema is sent as it arrived; the brand-store step here writes only idenNo and
        // brandName.
        request.addToObjectHash("schemaName", bneUserRegistration.schema);
        request.addToObjectHash("brandName", bneUserRegistration.brandName);
        request.addToObjectHash("googlePlaceID", bneUserRegistration.googlePlaceID);
        request.addToObjectHash("isdCode", bneUserRegistration.isdCode);
        // The contact number is sent twice, under contactNumber and under mobileNumber.
        request.addToObjectHash("mobileNumber", bneUserRegistration.contactNumber);
        request.setResultEntityType(BNECompanyResponse.class);

        IHttpCallback callback = new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
                BNECompanyResponse response = (BNECompanyResponse) result.resultObject();
                if (isNonEmpty(response)) {

                    // isCompanyPwdCreated is an object value; null fails the first check and falls
                    // through to the status branch.
                    if (isNonEmpty(response.isCompanyPwdCreated) && !response.isCompanyPwdCreated) {

                        EOCompany company = new EOCompany();
                        company.primaryKey = response.companyPK;
                        company.name = response.companyID;
                        // The company built from companyPK and companyID is appended to the
                        // response's companyArray before the response is stored.
                        response.companyArray.add(company);
                        ersApplication().setCompanyResponse(response);
                        // isEmailLogin is set to the opposite of isMobileLogin only when the
                        // server sends that flag; otherwise the saved credentials keep their
                        // previous value.
                        if (response.isMobileLogin != null)
                            ersLoginService().loginCredentials.isEmailLogin = !response.isMobileLogin;

                        Intent intent = new Intent(application().getActivity(), ERSPasswordActivity.class);
                        intent.putExtra("isCompanyPwdCreated", response.isCompanyPwdCreated);
                        intent.putExtra("selectedCompanyPK", response.companyPK);
                        intent.putExtra("toastMsg", FNStringUtil.getStringForID(R.string.reg_successfully_toast, FNStringUtil.getStringForID(R.string.app_name)));
                        intent.putExtra("bneUserRegistrationDetail", bneUserRegistration);
                        // Credentials are saved before the activity starts, so the password screen
                        // works from the updated login mode.
                        ersApplication().saveLoginCredentials(ersLoginService().loginCredentials);
                        ersApplication().getActivity().startActivity(intent);

                    } else {
                        // Acts only when a temporary user and its status are present. The status
                        // is matched by substring against localized strings, with "submitted"
                        // checked before "pending", so text containing both opens the status
                        // screen. Any other status leaves this screen in place.
                        if (isNonEmpty(response.tempUsrDetail) && isNonEmpty(response.tempUsrDetail.status)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.registration_status));
                            bundle.putString("firstName", response.tempUsrDetail.firstName);
                            bundle.putString("lastName", response.tempUsrDetail.lastName);
                            // The temporary user detail is passed under the same "storeDetails"
                            // key the wizard steps use.
                            bundle.putParcelable("storeDetails", response.tempUsrDetail);
                            if (response.tempUsrDetail.status.contains(FNStringUtil.getStringForID(R.string.submitted))) {
                                getHostActivity().updateFragment(new ERSRegStatusFragment(), bundle, true);
                            } else if (response.tempUsrDetail.status.contains(FNStringUtil.getStringForID(R.string.pending))) {
                                getHostActivity().updateFragment(new ERSRegPendingStatusFragment(), bundle, true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onHttpFailure(IHTTPReq request, FNHttpResponse result) {

            }
        };
        // The failure callback is empty, so this step itself does nothing when the request fails.
        FNHttpUtil.doRequest(callback, request);
    }

    private boolean isValidRequest() {
        // A msg of 0 means valid; the only rule sets a message when all three ID fields are empty.
        int msg = 0;
        boolean isTimeCardEmpty = isEmptyView(timeCard);
        boolean isUserIDEmpty = isEmptyView(userId);
        boolean isEmpIDEmpty = isEmptyView(empId);
        if (isTimeCardEmpty && isUserIDEmpty && isEmpIDEmpty) {
            msg = R.string.enter_atleast_oneID;
        }
        if (msg != 0) {
            // The error indicator is anchored to the headerFragment view of the current host
            // activity.
            FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(msg), FNApplicationHelper.application().getActivity().findViewById(R.id.headerFragment));
            return false;
        }
        return true;
    }

    /**
     * The login service is fetched through the factory on each call rather than held in a field.
     */
    public ERSLoginService ersLoginService() {
        return FNLoginServiceFactory.factory(ERSLoginService.class);
    }

}
