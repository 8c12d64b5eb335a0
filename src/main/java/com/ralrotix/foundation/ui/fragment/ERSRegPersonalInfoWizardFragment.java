/*
 * First wizard step: it collects email, names and a contact number with its country code. Fields
 * are prefilled from the registration passed under "storeDetails", then from `ERSLoginService`'s
 * login credentials, then from the device region. On submit the input is validated and copied into
 * the registration, which is created if absent. The same registration is then forwarded to
 * `ERSRegOfficialInfoWizardFragment` under the same key. Info icons open message dialogs, and the
 * country-code container opens a region picker that updates both the label and the registration.
 */
package com.ralrotix.foundation.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNELoginCredentials;
import com.ralrotix.foundation.bean.BNEUserRegistration;
import com.ralrotix.foundation.dialog.DeviceRegionDialog;
import com.ralrotix.foundation.dialog.ERSRegistrationInfoDialog;
import com.ralrotix.foundation.entity.DeviceRegion;
import com.ralrotix.foundation.factory.DeviceRegionFactory;
import com.ralrotix.foundation.service.ERSLoginService;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

public class ERSRegPersonalInfoWizardFragment extends ERSFragment {

    private FNEditText emailID,firstName,lastName,middleName;
    private FNFontViewField emailInfoIcon,firstNameIcon,middleNameIcon,lastNameIcon,mobileInfoIcon,validEmailIdIndicator;
    private FNButton submitButton;
    private FNTextView headerInfo,countryCode;
    private LinearLayout countryCodeContainer;
    private FNCellNumberField contactNum;
    /**
     * Null when the fragment is opened without arguments; `getPersonalInfo` creates it on the
     * first valid submit.
     */
    private BNEUserRegistration bneUserRegistration;

    @Override
    protected void getArgs() {
        bneUserRegistration = getParcelable("storeDetails");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.reg_personal_info_wizard_fragment;
    }

    @Override
    protected void loadView() {
        emailInfoIcon = findViewById(R.id.email_info);
        firstNameIcon = findViewById(R.id.firstName_info);
        lastNameIcon = findViewById(R.id.lastName_info);
        middleNameIcon = findViewById(R.id.middleName_info);
        emailID = findViewById(R.id.email_id_edittext);
        middleName = findViewById(R.id.middle_name_edittext);
        mobileInfoIcon = findViewById(R.id.mobile_info);
        firstName = findViewById(R.id.firstName_edittext);
        lastName = findViewById(R.id.lastName_edittext);
        contactNum = findViewById(R.id.contactNumber);
        submitButton = findViewById(R.id.submit_btn);
        countryCode = findViewById(R.id.country_code);
        countryCodeContainer = findViewById(R.id.country_code_container);
        headerInfo = findViewById(R.id.header_info);
        validEmailIdIndicator = findViewById(R.id.validEmailIdIndicator);
    }

    @Override
    protected void setClickListeners() {
        submitButton.setOnClickListener(this);
        lastNameIcon.setOnClickListener(this);
        middleNameIcon.setOnClickListener(this);
        firstNameIcon.setOnClickListener(this);
        emailInfoIcon.setOnClickListener(this);
        mobileInfoIcon.setOnClickListener(this);
        countryCodeContainer.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        getRoundedView();
        // The credentials may be empty; every helper that reads them checks them first.
        BNELoginCredentials loginCredentials = FNLoginServiceFactory.factory(ERSLoginService.class).loginCredentials;
        emailID.setText(getEmailID(loginCredentials));
        countryCode.setText(countryCode(loginCredentials));
        contactNum.setText(getContactNum(loginCredentials));
        if(isNonEmpty(bneUserRegistration)){
            firstName.setText(bneUserRegistration.firstName);
            lastName.setText(bneUserRegistration.lastName);
            middleName.setText(bneUserRegistration.middleName);
        }
        // Email is editable only for an existing registration that carries failure keys; otherwise
        // it stays locked to the prefilled value.
        emailID.setEnabled(bneUserRegistration != null && isNonEmpty(bneUserRegistration.failureKeys));
        // The contact number and its country code can only be entered when none is prefilled
        contactNum.setEnabled(isEmptyView(contactNum));
        countryCodeContainer.setEnabled(isEmptyView(contactNum));
        // The header text is formatted with the app name.
        headerInfo.setText(FNStringUtil.getStringForID(R.string.reg_personal_info_header,FNStringUtil.getStringForID(R.string.app_name)));
    }

    @Override
    public void execute(View v) {
        ERSRegistrationInfoDialog infoDialog = new ERSRegistrationInfoDialog(false);
        Bundle bundle;
         // An invalid form returns before `getPersonalInfo`, so the registration is left unchanged
         // and no navigation happens.
         if(v.getId() == R.id.submit_btn) {
            if(!isValidRequest())
                return;
            getPersonalInfo();
            bundle = new Bundle();
            bundle.putString("headerTxt" , FNStringUtil.getStringForID(R.string.registration_detail));
            bundle.putParcelable("storeDetails",bneUserRegistration);
            getHostActivity().updateFragment(new ERSRegOfficialInfoWizardFragment(),bundle, true);
        }
        else if(v.getId() == R.id.email_info)
            infoDialog.show(R.string.reg_email_info_msg);
        else if(v.getId() == R.id.firstName_info)
            infoDialog.show(R.string.reg_fName_info_msg);
        else if(v.getId() == R.id.lastName_info)
            infoDialog.show(R.string.reg_lName_info_msg);
        else if(v.getId() == R.id.middleName_info)
            infoDialog.show(R.string.reg_mName_info_msg);
        else if(v.getId() == R.id.mobile_info)
            infoDialog.show(R.string.reg_mob_info_msg);
        else if(v.getId() == R.id.country_code_container)
            new DeviceRegionDialog(getHostActivity()) {

                // The chosen code is stored on the registration only if one exists. Without one,
                // `getPersonalInfo` later picks it up from the `countryCode` label instead.
                @Override
                public void dismissDialog(final DeviceRegion selectedRegion) {
                    if (bneUserRegistration != null)
                        bneUserRegistration.isdCode = selectedRegion.countryCode();
                    countryCode.setText(selectedRegion.countryCode());
                    notifyListItemDateSetChanged();
                }
            }.show();

    }

    /**
     * Gives the five input containers the same white background, light gray colour, zero argument
     * and corner radius taken from the _5dp dimension.
     */
    private void getRoundedView(){
        int radius = FNUIUtil.getDimensionInt(R.dimen._5dp);
        FNUIUtil.setBackgroundRect(findViewById(R.id.email_container), android.R.color.white, R.color.light_gray_color,0,radius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.contact_container), android.R.color.white, R.color.light_gray_color,0,radius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.firstName_container), android.R.color.white, R.color.light_gray_color,0,radius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.lastName_container), android.R.color.white, R.color.light_gray_color,0,radius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.middle_name_container), android.R.color.white, R.color.light_gray_color,0,radius);
    }

    /**
     * Overwrites all six personal fields from the views, including `isdCode` taken from the
     * displayed label. Other fields of an existing registration, such as `failureKeys`, are kept.
     */
    private void getPersonalInfo() {
        if(isEmpty(bneUserRegistration))
            bneUserRegistration = new BNEUserRegistration();
        bneUserRegistration.firstName = getTextFromView(firstName);
        bneUserRegistration.lastName = getTextFromView(lastName);
        bneUserRegistration.contactNumber = contactNum.getValue();
        bneUserRegistration.middleName = getTextFromView(middleName);
        bneUserRegistration.emailID = getTextFromView(emailID);
        bneUserRegistration.isdCode = getTextFromView(countryCode);
    }

    /**
     * Email, first name and last name are mandatory. The contact number is optional, but a
     * non-empty one must pass `isValidPhoneNumber`. The first failure wins, so a blank last name
     * reports `fill_mandatory_fields` without the phone being checked. The error is anchored to
     * the current activity's `headerFragment` view.
     */
    private boolean isValidRequest() {
        int errorStrId = 0;
        if(isEmptyView(emailID) || isEmptyView(firstName) || isEmptyView(lastName)) {
            errorStrId = R.string.fill_mandatory_fields;
        }
        else if(isNonEmptyStr(contactNum.getValue()) && !contactNum.isValidPhoneNumber()) {
            errorStrId = R.string.phone_num_less_digit;
        }
        if (errorStrId != 0) {
            FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(errorStrId), FNApplicationHelper.application().getActivity().findViewById(R.id.headerFragment));
            return false;
        }
        return true;
    }

    /**
     * Credentials are consulted when the registration has no email or no registration object
     * exists. Otherwise this returns "".
     */
    private String getEmailID(BNELoginCredentials ersLoginCredentials) {
        // The registration's own email takes priority over the credentials' email, and "" is the
        // last resort.
        if (isNonEmpty(bneUserRegistration) && isNonEmpty(bneUserRegistration.emailID)) {
                return bneUserRegistration.emailID;
        }
        else if(isNonEmpty(ersLoginCredentials) && isNonEmpty(ersLoginCredentials.getEmailId())){
                return ersLoginCredentials.getEmailId();
        }
        return "";
    }

    /**
     * Order: the registration's `isdCode`, then the credentials' country code. With no
     * registration, credentials are skipped and `getRegionCode` decides.
     */
    private String countryCode(BNELoginCredentials ersLoginCredentials) {
       if (isNonEmpty(bneUserRegistration) ){
            if(isNonEmpty(bneUserRegistration.isdCode))
                return bneUserRegistration.isdCode;
            else if(isNonEmpty(ersLoginCredentials) && isNonEmpty(ersLoginCredentials.country)){
                return ersLoginCredentials.country.isdCode;
            }
        }
        return getRegionCode();
    }

    /**
     * Credentials are consulted only when a registration exists. For example, with no registration
     * this returns "", so `dataToView` leaves the contact field and its country code enabled.
     */
    private String getContactNum(BNELoginCredentials ersLoginCredentials) {
        if (isNonEmpty(bneUserRegistration) ){
            if(isNonEmpty(bneUserRegistration.contactNumber))
                return bneUserRegistration.contactNumber ;
            else if(isNonEmpty(ersLoginCredentials) && isNonEmpty(ersLoginCredentials.mobileNumber)){
                return ersLoginCredentials.mobileNumber;
            }
        }
        return "";
    }

    /**
     * With a registration present this returns its `isdCode` or "", so the device region applies
     * only when no registration was passed. In that case the detected region is used, else a
     * lookup by the application's country code.
     */
    private String getRegionCode() {
        DeviceRegion deviceRegion = DeviceRegionFactory.factory().deviceRegion();
        if(isNonEmpty(bneUserRegistration)){
            if(isNonEmpty(bneUserRegistration.isdCode))
                return bneUserRegistration.isdCode;
            else
                return "";
        }
        return isNonEmpty(deviceRegion) ? deviceRegion.isdCode : DeviceRegionFactory.factory().deviceRegion(FNApplicationHelper.application().countryCode()).isdCode;
    }

}
