/*
 * Shows a submitted registration that is still pending, using the `BNEUserRegistration` passed
 * under "storeDetails", and points out the fields that failed verification. `dataToView` fills the
 * views through `loadData`, then shows or hides each field's info icon by testing the error-key
 * string. `execute` sends a click to the error-correction route, the help screen or the share
 * chooser, and then always hands the view to `showInfoDialog`. The static `tempEmailID` is written
 * whenever data loads, so it keeps its value after this fragment is gone.
 */
package com.ralrotix.foundation.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNEUserRegistration;
import com.ralrotix.foundation.dialog.ERSRegistrationInfoDialog;
import com.ralrotix.foundation.ui.activity.ERSLoginActivity;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.httpworker.HttpContentType;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;

public class ERSRegPendingStatusFragment extends ERSFragment {

    private FNTextView emailID,firstName,lastName,middleName,mobileNumber,userID,employeeId
            ,timecard,emailIDMsg,mobileNoMsg,headerTitle;
    FNButton helpBtn,updateBtn;
    FNFontViewField empIDInfoIcon,lNameInfoIcon,fNameInfoIcon,timecardInfoIcon,userIDInfoIcon;
    LinearLayout shareLayout;
    /**
     * Public and static, so other classes can read it. It is overwritten only when `loadData` runs
     * with a registration, and otherwise keeps the last email shown.
     */
    public static String tempEmailID;
    /**
     * May be null or empty when no "storeDetails" argument was passed; `loadData` and `dataToView`
     * both stop early in that case.
     */
    private BNEUserRegistration tempUsrDetail;

    @Override
    protected int fragmentLayout() {
        return R.layout.registration_pending_status_layout;
    }

    @Override
    protected void getArgs() {
        tempUsrDetail = getParcelable("storeDetails");
    }

    @Override
    protected void loadView() {
        emailID = findViewById(R.id.email_id);
        firstName= findViewById(R.id.first_name);
        lastName = findViewById(R.id.last_name);
        middleName = findViewById(R.id.middle_name);
        mobileNumber = findViewById(R.id.contact);
        userID = findViewById(R.id.userId);
        employeeId = findViewById(R.id.employee_id);
        timecard = findViewById(R.id.timecard);
        helpBtn = findViewById(R.id.help_button);
        updateBtn = findViewById(R.id.update_btn);
        fNameInfoIcon = findViewById(R.id.firstName_info);
        lNameInfoIcon = findViewById(R.id.lastName_info);
        timecardInfoIcon = findViewById(R.id.timecard_info);
        empIDInfoIcon = findViewById(R.id.empID_info);
        userIDInfoIcon = findViewById(R.id.userID_info);
        shareLayout = findViewById(R.id.share_layout);
        emailIDMsg = findViewById(R.id.email_id_msg);
        mobileNoMsg = findViewById(R.id.contact_msg);
        headerTitle = findViewById(R.id.header_title);
    }

    @Override
    protected void setClickListeners() {
        helpBtn.setOnClickListener(this);
        updateBtn.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        fNameInfoIcon.setOnClickListener(this);
        lNameInfoIcon.setOnClickListener(this);
        timecardInfoIcon.setOnClickListener(this);
        empIDInfoIcon.setOnClickListener(this);
        userIDInfoIcon.setOnClickListener(this);
    }

    @Override
    protected void setAccessibility() {

    }

    @Override
    protected void dataToView() {
        loadData();
        // `loadData` has already made its own emptiness check, so this return only skips the icon
        // toggling below.
        if(isEmpty(tempUsrDetail))
            return;
        // The keys come back as one string and each icon is decided by a substring test. For
        // example, if the string contains "lastName" and "timecard", only those two icons become
        // VISIBLE and the other three are set to GONE.
        String errorKeys =  tempUsrDetail.failureKeys.getErrorKeys();
        fNameInfoIcon.setVisibility(errorKeys.contains("firstName")?View.VISIBLE:View.GONE);
        lNameInfoIcon.setVisibility(errorKeys.contains("lastName")?View.VISIBLE:View.GONE);
        timecardInfoIcon.setVisibility(errorKeys.contains("timecard")?View.VISIBLE:View.GONE);
        empIDInfoIcon.setVisibility(errorKeys.contains("empID")?View.VISIBLE:View.GONE);
        userIDInfoIcon.setVisibility(errorKeys.contains("userID")?View.VISIBLE:View.GONE);
    }

    @Override
    public void execute(View v) {
        // No branch returns, so `showInfoDialog` runs after every click; it shows nothing unless
        // the click came from one of the five info icons.
        if(v.getId() == R.id.update_btn)
            openErrorPage();
        else if(v.getId() == R.id.help_button) {
            // The help screen receives a localized header and the applicant's names, and the
            // transaction is pushed with true, as in the other navigation calls here.
            Bundle bundle = new Bundle();
            bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.help));
            bundle.putString("firstName",tempUsrDetail.firstName);
            bundle.putString("lastName",tempUsrDetail.lastName);
            getHostActivity().updateFragment(new RegistrationHelpFragment(),bundle,true);
        }
        else if(v.getId() == R.id.share_layout)
            shareRegistrationRequest();
        showInfoDialog(v);
    }

    /**
     * Optional fields (middle name, user ID, employee ID, timecard) fall back to "" when empty,
     * while email, names and contact number are set as stored.
     */
    private void loadData() {
        if(!isEmpty(tempUsrDetail)) {
            tempEmailID = tempUsrDetail.emailID;
            emailID.setText(tempUsrDetail.emailID);
            firstName.setText(tempUsrDetail.firstName);
            lastName.setText(tempUsrDetail.lastName);
            middleName.setText(isEmpty(tempUsrDetail.middleName)?"":tempUsrDetail.middleName);
            mobileNumber.setText(tempUsrDetail.contactNumber);
            userID.setText(isEmpty(tempUsrDetail.userID)?"":tempUsrDetail.userID);
            employeeId.setText(isEmpty(tempUsrDetail.empID)?"":tempUsrDetail.empID);
            timecard.setText(isEmpty(tempUsrDetail.timecard)?"":tempUsrDetail.timecard);
            // The failure value for each contact field is formatted into its correction message;
            // with no failure the message line is set to "".
            emailIDMsg.setText(isNonEmpty(tempUsrDetail.failureKeys.emailID) ? FNStringUtil.getStringForID(R.string.correct_email_msg,tempUsrDetail.failureKeys.emailID):"");
            mobileNoMsg.setText(isNonEmpty(tempUsrDetail.failureKeys.mobileNumber) ? FNStringUtil.getStringForID(R.string.correct_contact_msg,tempUsrDetail.failureKeys.mobileNumber):"");
            // Highlight the contact fields that failed verification
            if(isNonEmpty(tempUsrDetail.failureKeys.mobileNumber) && isNonEmpty(tempUsrDetail.failureKeys.emailID)){
                emailID.setTextColor(FNUIUtil.getColor(R.color.orange_color));
                mobileNumber.setTextColor(FNUIUtil.getColor(R.color.orange_color));
            }
            else if(isNonEmpty(tempUsrDetail.failureKeys.mobileNumber))
                mobileNumber.setTextColor(FNUIUtil.getColor(R.color.orange_color));
            else if(isNonEmpty(tempUsrDetail.failureKeys.emailID))
                emailID.setTextColor(FNUIUtil.getColor(R.color.orange_color));
            // If either contact failure is present, the header shows the combined email/mobile
            // message. Only when both are empty does it show the plain pending message.
            headerTitle.setText(isNonEmpty(tempUsrDetail.failureKeys.mobileNumber) || isNonEmpty(tempUsrDetail.failureKeys.emailID)
                    ? FNStringUtil.getStringForID(R.string.reg_pending_status_for_email_and_mob)
                    : FNStringUtil.getStringForID(R.string.request_status_pending_msg));
            // The two status views follow the same test as the header. For example, a failed email
            // alone hides both of them, and no contact failures shows both.
            findViewById(R.id.status_pending).setVisibility(isNonEmpty(tempUsrDetail.failureKeys.mobileNumber) || isNonEmpty(tempUsrDetail.failureKeys.emailID) ? View.GONE : View.VISIBLE);
            findViewById(R.id.form_incomplete).setVisibility(isNonEmpty(tempUsrDetail.failureKeys.mobileNumber) || isNonEmpty(tempUsrDetail.failureKeys.emailID) ? View.GONE : View.VISIBLE);

        }
    }

    // Opens the screen where the first failing group of fields can be corrected
    private void openErrorPage(){
        // The checks run in a fixed order, so contact failures win. Keys holding both "emailID"
        // and "firstName" start `ERSLoginActivity` rather than the personal-info wizard. If no
        // listed key matches, the click does nothing.
        String errorKeys =  tempUsrDetail.failureKeys.getErrorKeys();
        Bundle bundle = new Bundle();
        // The bundle carries the same registration under "storeDetails" so the wizard fragments
        // can prefill it; the activity intent carries no extras.
        bundle.putParcelable("storeDetails",tempUsrDetail);
        bundle.putString("headerTxt" , FNStringUtil.getStringForID(R.string.registration_detail));
        if(errorKeys.contains("emailID")  || errorKeys.contains("mobileNumber"))
            startActivity(new Intent(getHostActivity(), ERSLoginActivity.class));
        else if(errorKeys.contains("firstName")  || errorKeys.contains("lastName"))
            getHostActivity().updateFragment(new ERSRegPersonalInfoWizardFragment(),bundle, true);
        else if(errorKeys.contains("userID")  || errorKeys.contains("empID") || errorKeys.contains("timecard") )
            getHostActivity().updateFragment(new ERSRegOfficialInfoWizardFragment(),bundle,true);
    }

    /**
     * Sends a plain-text share through a system chooser titled with `share_request`. The message
     * is `share_request_msg` formatted with the first name, the last name and the app name twice.
     */
    private void shareRegistrationRequest(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, FNStringUtil.getStringForID(R.string.share_request_msg,tempUsrDetail.firstName,tempUsrDetail.lastName,FNStringUtil.getStringForID(R.string.app_name),FNStringUtil.getStringForID(R.string.app_name)));
        sendIntent.setType(HttpContentType.TEXT_PLAIN.toString());
        startActivity(Intent.createChooser(sendIntent,FNStringUtil.getStringForID(R.string.share_request)));
    }

    private void showInfoDialog(View v) {
        // A dialog object is built on every call, even when the clicked view is not an info icon.
        ERSRegistrationInfoDialog infoDialog = new ERSRegistrationInfoDialog(false);
        if(v.getId() == R.id.firstName_info || v.getId() == R.id.lastName_info || v.getId() == R.id.timecard_info
                || v.getId() == R.id.empID_info || v.getId() == R.id.userID_info)
            infoDialog.show(FNStringUtil.getStringForID(R.string.reg_pending_info_msg));
    }

}
