package com.ralrotix.foundation.bean;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.foundation.entity.DeviceRegion;
import com.android.foundation.entity.EONotification;
import com.android.foundation.util.FNUtil;

/**
 * The login being made: the login ID (an email or a mobile number with its region), the device's
 * mobile password, the company password and, for a support login, the support ID.
 */
public class BNELoginCredentials extends ERSObject {

	public DeviceRegion country;
	public String emailId;
	public String mobileNumber;
	/**
	 * The company password.
	 */
	public String password;
	public String supportId;
	/**
	 * The notification the app was opened from, if any; its customer is chosen after login.
	 */
	public EONotification eoNotification;
	public boolean isEmailLogin;
	public boolean isMobPasswordVerified;
	private String mobPassword;

	public BNELoginCredentials() {
	}

	public BNELoginCredentials(String loginId, boolean isEmailLogin) {
		this.isEmailLogin = isEmailLogin;
		setLoginId(loginId);
	}

	public BNELoginCredentials(String loginId, boolean isEmailLogin, String mobPassword, String password) {
		this(loginId, isEmailLogin);
		this.mobPassword = mobPassword;
		this.password = password;
	}

	/**
	 * Sets the email or the mobile number, by isEmailLogin.
	 */
	public void setLoginId(String loginId) {
		if (isEmailLogin)
			emailId = loginId;
		else
			mobileNumber = loginId;
	}

	/**
	 * The request key of the login ID: "emailID" or "mobileNumber".
	 */
	public String loginIDKey() {
		return isEmailLogin ? "emailID" : "mobileNumber";
	}

	public String loginIDValue() {
		return isEmailLogin ? emailId : mobileNumber;
	}

	/**
	 * The dial code of the login's region, e.g. "+1"; null without a region.
	 */
	public String isdCode() {
		return country != null ? country.isdCode : null;
	}

	public String getMobPassword() {
		return mobPassword;
	}

	public void setMobPassword(String mobPassword) {
		this.mobPassword = mobPassword;
	}

	public void setCountry(DeviceRegion country) {
		this.country = country;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setSupportLoginId(String supportId) {
		this.supportId = supportId;
	}

	/**
	 * The request key of the support ID: "supportMobileNumber" for a number, else
	 * "supportEmailID".
	 */
	public String supportLoginIDKey() {
		return FNUtil.isNumeric(supportId) ? "supportMobileNumber" : "supportEmailID";
	}

	public String supportLoginIDValue() {
		return supportId;
	}
}
