/*
 * Carries a customer user's name, contact details, verification flags and notification settings.
 * Its accessors turn loosely typed or missing values into plain booleans and strings, and it
 * checks entered contact data against verified values.
 */
package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSEntityObject;
import com.android.foundation.util.FNObjectUtil;

public class EOCustUser extends ERSEntityObject {
    public String firstName;
    public String lastName;
    public String emailID;
    private String phoneNumber;
    public String isdCode;

    public boolean isEmailVerified;
    public boolean isMobileVerified;
    public boolean isMinor;
    public boolean isShared;

    /**
     * Typed as Object and read through FNObjectUtil.boolValue, as are isEmailEnable and
     * enablePushNotification.
     */
    private Object showContactInfo;

    public boolean showContactInfo() {
        return FNObjectUtil.boolValue(showContactInfo);
    }

    private Object isEmailEnable;

    public boolean isEmailEnable() {
        return FNObjectUtil.boolValue(isEmailEnable);
    }

    private Object enablePushNotification;

    public boolean isEmailPushNotification() {
        return FNObjectUtil.boolValue(enablePushNotification);
    }

    public String getPhoneNumber() {
        // Gives an empty string instead of a null or empty number.
        return FNObjectUtil.isNonEmptyStr(phoneNumber) ? phoneNumber : "";
    }

    public boolean enabledNotificationOrgLevel() {
        // A null org-level flag counts as disabled, here and for email services.
        return !isEmpty(enablePushNotificationOrg) && enablePushNotificationOrg;
    }
    
    public boolean enabledEmailServicesOrgLevel() {
        return !isEmpty(enableEmailServicesOrg) && enableEmailServicesOrg;
    }
    
    private Boolean enablePushNotificationOrg;
    private Boolean enableEmailServicesOrg;
    
    public boolean isMatchingVerifiedMobile(String enteredMobileNo, String selectedISDCode) {
        // A match needs a verified mobile whose number and ISD code both equal the entered values
        // exactly.
        return (isMobileVerified && phoneNumber != null && phoneNumber.equals(enteredMobileNo) && selectedISDCode.equals(isdCode));
    }

    public boolean isMatchingVerifiedEmail(String newEmailID) {
        // A match needs a verified email, compared case-sensitively, unlike
        // EOCurrentUser.isSameUser.
        return (isEmailVerified && emailID != null && emailID.equals(newEmailID));
    }
}
