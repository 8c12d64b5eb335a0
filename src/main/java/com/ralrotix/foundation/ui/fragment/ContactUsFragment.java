/*
 * Collects a contact or feedback form and posts it to the feedback service. loadView binds the
 * inputs and rounds their backgrounds. dataToView preselects the first category, sets the ISD code
 * and prefills email, phone and names from the current user or the stored login credentials,
 * leaving editable only the fields that are still empty. execute routes taps to the category
 * popup, the region dialog or submitFeedback. submitFeedback validates the form, copies the fields
 * into the shared contactUs bean and sends it, and a successful response shows a dialog whose
 * default action calls resetViews, which runs dataToView again.
 */
package com.ralrotix.foundation.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNEFeedback;
import com.ralrotix.foundation.dialog.DeviceRegionDialog;
import com.ralrotix.foundation.entity.DeviceRegion;
import com.ralrotix.foundation.entity.EOCustomer;
import com.ralrotix.foundation.factory.DeviceRegionFactory;
import com.ralrotix.foundation.service.ERSLoginService;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.ui.base.FeedbackDialog;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNSelectionPopup;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContactUsFragment extends ERSFragment {

    /**
     * Both flags are read from the fragment arguments in getArgs. isFromHelpFragment skips
     * contactUs.init() on submit and makes resetViews clear the identity fields;
     * isFromActivationCode skips prefilling email and phone.
     */
    private boolean                   isFromHelpFragment, isFromActivationCode;
    private FNEditText                emailField, firstNameField, feedbackDescription, lastNameField;
    private FNCellNumberField         cellNumberField;
    private FNTextView                countryCode;
    private FNButton                  submitFeedbackBtn;
    private LinearLayout              countryCodeContainer;
    private FNDropDown                categoryDropDown;
    private List<String>              categoryList;
    /**
     * One bean is reused for every submission, and its isdCode, once set by the region dialog or a
     * submit, takes priority over the default region code in dataToView.
     */
    private final BNEFeedback         contactUs = new BNEFeedback();


    @Override
    protected void getArgs(){
        isFromHelpFragment   = getArgsBoolean("isFromHelpFragment");
        isFromActivationCode = getArgsBoolean("isFromActivationCode");
    }


    @Override
    protected void setAccessibility() {

    }


    @Override
    protected int fragmentLayout() {

        return R.layout.contact_us_fragment_layout;
    }


    @Override
    protected void loadView() {

        categoryDropDown        = findViewById(R.id.category_dropdown);
        getRoundedView();
        emailField              = findViewById(R.id.emailid_edittext);
        firstNameField          = findViewById(R.id.firstName_edittext);
        lastNameField           = findViewById(R.id.lastName_edittext);
        cellNumberField         = findViewById(R.id.contactNumber);
        feedbackDescription     = findViewById(R.id.descriptionView);
        submitFeedbackBtn       = findViewById(R.id.submit_btn);
        countryCodeContainer    = findViewById(R.id.country_code_container);
        countryCode             = findViewById(R.id.country_code);
    }


    @Override
    protected void setClickListeners() {

        categoryDropDown.setOnClickListener(this);
        submitFeedbackBtn.setOnClickListener(this);
        countryCodeContainer.setOnClickListener(this);
    }


    @Override
    protected void dataToView() {

        // The first entry of category_type is preselected, so the array needs at least one item or
        // get(0) throws.
        categoryList = Arrays.asList(getResources().getStringArray(R.array.category_type));
        categoryDropDown.setHint(FNStringUtil.getStringForID(R.string.selectReason));
        categoryDropDown.setSelectedObject(categoryList.get(0), categoryList.get(0));
        categoryDropDown.setTag(categoryList.get(0));
        // A code already stored in the bean, from the region dialog or an earlier submission, wins
        // over the user's or device's region code.
        countryCode.setText(isEmpty(contactUs.isdCode) ? getRegionCode() : contactUs.isdCode);
        if(!isFromActivationCode) {
            emailField.setText(emailID());
            cellNumberField.setValue(getContactNumber());
        }
        if(currentUser() != null) {
            EOCustomer    customer = ersApplication().selectedCustUser();
            if(customer != null){
                firstNameField.setText(customer.firstName);
                lastNameField.setText(customer.lastName);
            }
        }

        // A field stays editable only while it is empty, so values prefilled from the profile or
        // login are locked; because resetViews calls dataToView again, the lock is recomputed
        // after each submission.
        emailField.setEnabled(isEmptyView(emailField));
        firstNameField.setEnabled(isEmptyView(firstNameField));
        lastNameField.setEnabled(isEmptyView(lastNameField));
        // The country code picker follows the phone field's lock, so a prefilled number cannot be
        // given a different prefix.
        countryCodeContainer.setEnabled(isEmptyView(cellNumberField));
        cellNumberField.setEnabled(isEmptyView(cellNumberField));

        if(firstNameField.isEnabled()){
            cellNumberField.setNextFocusDownId(R.id.firstName_edittext);
        }
    }


    @Override
    public void execute(View view) {

        // The dropdown is matched by its runtime id, the other two by their layout ids.
        if(view.getId() == categoryDropDown.getId()) {
            selectCategoryType();
        }
        else if(view.getId() == R.id.submit_btn){
            submitFeedback(submitFeedbackBtn);
        }
        else if(view.getId() == R.id.country_code_container) {
            new DeviceRegionDialog(getHostActivity()) {
                        @Override
                        public void dismissDialog(DeviceRegion region) {

                                // Storing the code in the bean as well as in the label keeps the
                                // choice when dataToView runs again.
                                contactUs.isdCode = region.countryCode();
                                countryCode.setText(region.countryCode());

                                notifyListItemDateSetChanged();
                        }
                    }.show();
        }
    }


    /**
     * Builds one popup entry per category, checking the entry that matches the dropdown's current
     * selection case-insensitively; returns an empty list before dataToView has loaded the
     * categories.
     */
    private List<FNUIEntity> getCategoryList(){

        ArrayList<FNUIEntity>             entityList = new ArrayList<>();
        if(isEmpty(categoryList)) return entityList;
        for(String category : categoryList) {
            FNUIEntity entity        = new FNUIEntity();
            entity.tag               = category;
            entity.setDetail1(category);
            entity.setChecked(!isEmpty(categoryDropDown.getSelectedObject()) && ((String) categoryDropDown.getSelectedObject()).equalsIgnoreCase(category));
            entityList.add(entity);
        }
        return entityList;
    }


    private void selectCategoryType() {

        FNSelectionPopup popup = new FNSelectionPopup(getContext(), getCategoryList(), true){
            @Override
            public void onDismiss(List<FNUIEntity> selectedObjects, List<FNUIEntity> deletedObjects, List<FNUIEntity> updatedObjects) {
                // Only the first selected entry is used; dismissing with no selection leaves the
                // dropdown unchanged.
                if(!isEmpty(selectedObjects)){
                    String selectedCategory = (String) selectedObjects.get(0).tag;
                    categoryDropDown.setSelectedObject(selectedCategory, selectedCategory);
                    categoryDropDown.setTag(selectedCategory);
                }
            }
        };
        popup.setHeaderTitle(FNStringUtil.getStringForID(R.string.selectReason));
        popup.show();
    }


    private void getRoundedView() {

        int radius  = FNUIUtil.getDimensionInt(R.dimen._5dp);
        FNUIUtil.setBackgroundRect(findViewById(R.id.email_container), android.R.color.white, radius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.contact_container), android.R.color.white, radius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.firstName_container), android.R.color.white, radius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.lastName_container), android.R.color.white, radius);
        FNUIUtil.setBackgroundRect(findViewById(R.id.descriptionView), android.R.color.white, radius);
    }


    /**
     * Checks run in order and the first failure wins: any empty mandatory field, then an invalid
     * phone number, then a malformed email. For example, all fields filled with the email "abc"
     * shows valid_email. The message is anchored to the headerFragment view of the application's
     * current activity.
     */
    private boolean isValidRequest(){

        int     errorStringId;
        String  emailID = getTextFromView(emailField);

        if(isEmptyView(firstNameField) || isEmptyView(lastNameField) || isEmptyView(emailField) || isEmptyView(feedbackDescription) || isEmptyView(cellNumberField)){
            errorStringId = R.string.fill_mandatory_fields;
        }
        else if(isNonEmptyStr(cellNumberField.getValue()) && !cellNumberField.isValidPhoneNumber()){
            errorStringId = R.string.phone_num_less_digit;
        }
        else if(!FNUtil.isValidEmail(emailID)){
            errorStringId = R.string.valid_email;
        }
        else{
            errorStringId = 0;
        }
        if(errorStringId != 0){
            FNUIUtil.showErrorIndicator(FNStringUtil.getStringForID(errorStringId), FNApplicationHelper.application().getActivity().findViewById(R.id.headerFragment));
            return false;
        }
        return true;
    }


    private void submitFeedback(View view) {


        // Nothing is sent and the bean is not touched when validation fails.
        if(!isValidRequest()) return;
        // In the help flow the bean keeps its earlier contents and only the fields below are
        // overwritten.
        if (!isFromHelpFragment)
            contactUs.init();
        contactUs.firstName    = getTextFromView(firstNameField);
        contactUs.lastName     = getTextFromView(lastNameField);
        contactUs.emailID      = getTextFromView(emailField);
        contactUs.description  = getTextFromView(feedbackDescription);
        // Read from the visible label, which holds either the dialog choice or the default region
        // code.
        contactUs.isdCode      = getTextFromView(countryCode);
        contactUs.category     = (String) categoryDropDown.getTag();
        contactUs.appName      = FNStringUtil.getStringForID(R.string.app_name);
        // 1 = logged-in user, 2 = otherwise
        contactUs.usrType      = !isEmpty(currentUser()) && (ersApplication().getCurrentUser().isUserLogin()) ? 1 : 2;
        contactUs.phoneNumber  = cellNumberField.getValue();

        // Without a current user the base URL comes from the app configuration, otherwise from the
        // user's feedbackUrl; the request targets the rest/unauth/ajax path under it.
        String  strUrl         = isEmpty(currentUser()) ? ersApplication().appConfigObj().feedbackURL : ersApplication().getCurrentUser().feedbackUrl();
        FNHttpRequest httpReq  = ersApplication().initPostRequest("FBAjaxBean_saveContactUs", view, Collections.singletonList(new FNHttpUrl(strUrl, "rest/unauth/ajax")));
        // The bean travels under the key "contactUs", with an apiKey header taken from string
        // resources.
        httpReq.addToObjectHash("contactUs", contactUs);
        httpReq.addHeader("apiKey", FNStringUtil.getStringForID(R.string.FEEDBACK_API_KEY));
        FNHttpUtil.doRequest(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq httpRequest, FNHttpResponse httpResponse) {

                // Only a non-error response shows the confirmation; an error response leaves the
                // form as it is.
                if(!httpResponse.isError()){
                    FeedbackDialog dialog = new FeedbackDialog() {
                        @Override
                        public void onDefault() {
                            ContactUsFragment.this.resetViews();

                        }
                    };
                    dialog.setMessage(FNStringUtil.getStringForID(R.string.contact_submission_msg));
                    dialog.show();
                }
            }
        }, httpReq);
    }


    /**
     * Called from the confirmation dialog. Identity fields are cleared only in the help flow;
     * dataToView then prefills them again where the user or login credentials supply values and
     * resets the category to the first entry.
     */
    public void resetViews(){
        if(isFromHelpFragment) {
            firstNameField.setText("");
            lastNameField.setText("");
            emailField.setText("");
            cellNumberField.setValue("");
        }
        countryCode.setText(getRegionCode());
        feedbackDescription.setText("");
        dataToView();
    }


    /**
     * Prefers the current user's email, then the email in ERSLoginService's login credentials, and
     * falls back to an empty string.
     */
    private String emailID() {

        if (isNonEmpty(currentUser()))
            return currentUser().emailID;
        else if (isNonEmpty(FNLoginServiceFactory.factory(ERSLoginService.class).loginCredentials))
            return FNLoginServiceFactory.factory(ERSLoginService.class).loginCredentials.getEmailId();
        return "";
    }


    /**
     * Same lookup order as emailID: current user's cell number, then the login credentials' mobile
     * number, else an empty string.
     */
    private String getContactNumber() {

        if (isNonEmpty(currentUser()))
            return currentUser().cellNumber;
        else if (isNonEmpty(FNLoginServiceFactory.factory(ERSLoginService.class).loginCredentials))
            return FNLoginServiceFactory.factory(ERSLoginService.class).loginCredentials.mobileNumber;
        return "";
    }


    /**
     * Returns the current user's ISD code, else the device region's, else the code of the region
     * looked up by the application's country code.
     */
    private String getRegionCode() {

        DeviceRegion region = DeviceRegionFactory.factory().deviceRegion();
        if (isNonEmpty(currentUser()))
            return currentUser().isdCode;
        else if (isNonEmpty(region))
            return region.isdCode;
        return DeviceRegionFactory.factory().deviceRegion(FNApplicationHelper.application().countryCode()).isdCode;
    }

}// End: ContactUsFragment
