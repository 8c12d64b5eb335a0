package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSObject;
import com.ralrotix.foundation.bean.BNEUserRegistration;

/**
 * The SSO server's answer about a login ID: the device's mobile password and the login's
 * registration and verification state.
 */
public class SSOMobPassword extends ERSObject {

	public String mobPassword;
	public boolean isRegistrationRequired;
	public boolean isMobileVerified;
	public boolean isEmailVerified;
	public boolean isMobileLogin;
	/**
	 * A registration that is submitted or pending for this login ID.
	 */
	public BNEUserRegistration tempUsrDetail;

	/**
	 * True when the server sent a mobile password to use from now on.
	 */
	public boolean isNewPasswordAvailable() {
		return isNonEmptyStr(mobPassword);
	}
}
