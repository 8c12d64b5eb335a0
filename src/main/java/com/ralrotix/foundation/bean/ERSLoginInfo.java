package com.ralrotix.foundation.bean;

import com.ralrotix.foundation.entity.DeviceRegion;
import com.ralrotix.foundation.util.ERSCipher;
import com.android.foundation.bean.BNELoginInfo;

/**
 * The login the app saves (as JSON under the secured key "login_info") to log in again. The login
 * ID and every password are held encrypted (ERSCipher); the readable* methods give them back.
 */
public class ERSLoginInfo extends BNELoginInfo {

	public boolean isEmailLogin;
	public DeviceRegion region;
	/**
	 * The chosen customer, secondary-auth user and company.
	 */
	public Long scPK, secAuthUserPK, secCompanyPK;
	/**
	 * The company password, encrypted.
	 */
	public String password;
	private String mobileNumber;
	private String mobPassword;
	private String userPassword;
	private String supportLoginId;

	public ERSLoginInfo() {
	}

	public ERSLoginInfo(boolean isEmailLogin) {
		this.isEmailLogin = isEmailLogin;
	}

	/**
	 * Stores the login ID as the email or the mobile number, by isEmailLogin, and drops the other.
	 */
	public void setEncryptLoginId(String loginId) {
		if (isEmailLogin) {
			emailID = ERSCipher.encrypt(loginId);
			mobileNumber = null;
		} else {
			mobileNumber = ERSCipher.encrypt(loginId);
			emailID = null;
		}
	}

	public void setEncryptMobPassword(String mobPassword) {
		this.mobPassword = ERSCipher.encrypt(mobPassword);
	}

	public void setEncryptPassword(String password) {
		this.password = ERSCipher.encrypt(password);
	}

	public void setEncryptUserPassword(String userPassword) {
		this.userPassword = ERSCipher.encrypt(userPassword);
	}

	public void setEncryptSupportLoginId(String supportLoginId) {
		this.supportLoginId = ERSCipher.encrypt(supportLoginId);
	}

	public void setRegion(DeviceRegion region) {
		this.region = region;
	}

	public String readableLoginID() {
		return isEmailLogin ? readableEmailId() : readableMobileNumber();
	}

	@Override
	public String readableEmailId() {
		return ERSCipher.decrypt(emailID);
	}

	public String readableMobileNumber() {
		return ERSCipher.decrypt(mobileNumber);
	}

	public String readableMobPassword() {
		return ERSCipher.decrypt(mobPassword);
	}

	public String readablePassword() {
		return ERSCipher.decrypt(password);
	}

	public String readableUserPassword() {
		return ERSCipher.decrypt(userPassword);
	}

	/**
	 * The support login ID, readable.
	 */
	public String getSupportLoginId() {
		return ERSCipher.decrypt(supportLoginId);
	}
}
