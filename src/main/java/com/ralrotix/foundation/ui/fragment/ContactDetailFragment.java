/*
 * Shows one contact passed in the fragment arguments and offers call, SMS and email actions for
 * it. getArgs reads the contact, and every other method here dereferences it, so it must hold a
 * value before they run. setClickListeners and setAccessibility enable and show each action only
 * when the matching number or address is present, and dataToView fills the fields. A call first
 * asks the host activity for permission; the number is dialed in permissionGranted once the call
 * permission is granted.
 */
package com.ralrotix.foundation.ui.fragment;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNEEmpContact;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNCellNumberField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNUIUtil;
import com.android.foundation.util.FNUtil;

public class ContactDetailFragment extends ERSFragment{

    LinearLayout callViewContainer, msgViewContainer, emailViewContainer;
    FNUserImage contactImg;
    FNCellNumberField contactNo;
    FNTextView emailID, contactName;
    private BNEEmpContact contact;


    @Override
    protected void getArgs() {
        // Read from the argument key "contact"; a missing value would make the later methods fail
        // on null.
        contact = (BNEEmpContact) getParcelable("contact");
    }

    @Override
    protected int fragmentLayout() {
        return R.layout.contact_detail;
    }

    @Override
    protected void loadView() {
        contactImg = (FNUserImage) findViewById(R.id.contactImg);
        contactNo = (FNCellNumberField) findViewById(R.id.contactNo);
        emailID = (FNTextView) findViewById(R.id.userMailAdd);
        contactName = (FNTextView) findViewById(R.id.contactName);
        callViewContainer = (LinearLayout) findViewById(R.id.callViewContainer);
        msgViewContainer = (LinearLayout) findViewById(R.id.msgViewContainer);
        emailViewContainer = (LinearLayout) findViewById(R.id.emailViewContainer);
    }

    @Override
    protected void setClickListeners() {
        // Actions without data get a null listener, so taps on them do nothing. The same
        // conditions hide them in setAccessibility.
        callViewContainer.setOnClickListener(isNonEmptyStr(contact.getCellNumber()) ? this : null);
        msgViewContainer.setOnClickListener(isNonEmptyStr(contact.getCellNumber()) ? this : null);
        emailViewContainer.setOnClickListener(isNonEmptyStr(contact.emailID) ? this : null);
    }

    @Override
    protected void setAccessibility() {
        FNImageView minorEmpImage = (FNImageView) findViewById(R.id.minorEmpImage);
        // The badge shows for a minor or a youth, and showYouthIcon picks the drawable. Example:
        // isMinor true and showYouthIcon false gives the minor drawable.
        if(contact.isMinor || contact.isYouth) {
            minorEmpImage.setVisibility(View.VISIBLE);
            minorEmpImage.setImageResource(contact.showYouthIcon() ? R.drawable.youth : R.drawable.minor, false);
        }else minorEmpImage.setVisibility(View.GONE);
        findViewById(R.id.sharedEmpImage).setVisibility(contact.isShared ? View.VISIBLE : View.GONE);
        callViewContainer.setVisibility(isNonEmptyStr(contact.getCellNumber()) ? View.VISIBLE : View.GONE);
        msgViewContainer.setVisibility(isNonEmptyStr(contact.getCellNumber()) ? View.VISIBLE : View.GONE);
        emailViewContainer.setVisibility(isNonEmptyStr(contact.emailID) ? View.VISIBLE : View.GONE);
        // The actions row and its divider are hidden only when both the number and the email are
        // empty.
        findViewById(R.id.actions).setVisibility(isEmptyStr(contact.getCellNumber()) && isEmptyStr(contact.emailID) ?  View.GONE : View.VISIBLE);
        findViewById(R.id.actions_divider).setVisibility(isEmptyStr(contact.getCellNumber()) && isEmptyStr(contact.emailID) ?  View.GONE : View.VISIBLE);
    }

    @Override
    public boolean showSiteName() {
        return true;
    }

    @Override
    protected void dataToView() {
        // The number field only displays the value; it is not editable here.
        contactNo.setReadOnly(true);
        contactNo.setValue(contact.getCellNumber());
        emailID.setText(contact.emailID);
        contactName.setText(contact.title);
        contactImg.setURL(contact.objUrl, contact.title, R.drawable.avatar);
    }

    @Override
    public void execute(View view) {

        if(view.getId() == R.id.callViewContainer){
            // A device reporting PHONE_TYPE_NONE gets a dialog instead of a call.
            String phoneType = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? "NONE" : "PHONE";
            if(phoneType.equalsIgnoreCase("NONE")){
                FNUIUtil.showDialog(R.string.callNotAvailable);
                return;
            }
            // The number is checked again here, although the listener is only set when a number is
            // present.
            if(isEmptyStr(contact.getCellNumber())){
                FNUIUtil.showDialog(R.string.phone_not_valid);
                return;
            }
            // doCall only requests the permission; the dialing happens in permissionGranted.
            doCall();
        }
        // These are separate ifs rather than else branches, but a view id matches at most one of
        // them.
        if(view.getId() == R.id.msgViewContainer){
            if(isEmptyStr(contact.getCellNumber())){
                FNUIUtil.showDialog(R.string.phone_not_valid);
                return;
            }
            FNUtil.sendSMSMessage(getContext(), contact.getCellNumber());
        }
        if(view.getId() == R.id.emailViewContainer){
            // The visibility check only tested for a non-empty address, so a non-empty but invalid
            // address reaches this dialog.
            if(!FNUtil.isValidEmail(contact.emailID)) {
                FNUIUtil.showDialog(R.string.email_not_valid);
                return;
            }
            FNUtil.sendEmail(getContext(), contact.emailID);
        }
    }

    private void doCall() {
        getHostActivity().requestPermission(FNActivity.PERMISSION_CALL);
    }

    @Override
    public void permissionGranted(int requestActionID) {
        switch (requestActionID) {
            // Only the call permission is handled; other request ids fall through to do nothing.
            case FNActivity.PERMISSION_CALL: {
                FNUtil.doCall(contact.getCellNumber());
            }
            break;
            default:
                break;
        }
    }
}
