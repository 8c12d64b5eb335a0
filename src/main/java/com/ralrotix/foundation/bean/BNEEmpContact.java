package com.ralrotix.foundation.bean;

import com.android.foundation.FNObject;

/**
 * A coworker's contact card: name, picture, phone and email, and the minor, youth and shared flags.
 */
public class BNEEmpContact extends FNObject {

	public long primaryKey;
	public String empName, title, imgURL, objUrl, emailID, phoneNumber, cellNumber, isdCode;
	public boolean isMinor, isYouth, isShared, isEmailVerified;

	/**
	 * The cell number, or the phone number when there is no cell number.
	 */
	public String getCellNumber() {
		return isNonEmptyStr(cellNumber) ? cellNumber : phoneNumber;
	}

	/**
	 * A youth who is not a minor gets the youth icon; a minor the minor icon.
	 */
	public boolean showYouthIcon() {
		return isYouth && !isMinor;
	}

	/**
	 * The name, which lists sort, group and search by.
	 */
	@Override
	public String toString() {
		return isNonEmptyStr(title) ? title : (empName != null ? empName : "");
	}
}
