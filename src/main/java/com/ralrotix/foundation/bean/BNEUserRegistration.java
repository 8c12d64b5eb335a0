package com.ralrotix.foundation.bean;

import com.ralrotix.foundation.ERSObject;

/**
 * A self-registration as the wizard fills it and as the server keeps it while it is submitted or
 * pending.
 */
public class BNEUserRegistration extends ERSObject {

	public String firstName;
	public String middleName;
	public String lastName;
	public String emailID;
	public String contactNumber;
	public String isdCode;
	/**
	 * The store number.
	 */
	public String idenNo;
	public String brandName;
	public String address;
	/**
	 * The address found for the store before the user confirms it.
	 */
	public String tempAddress;
	public String googlePlaceID;
	public String schema;
	public String timecard;
	public String empID;
	public String userID;
	/**
	 * The server's registration status, e.g. "submitted" or "pending".
	 */
	public String status;
	/**
	 * The fields the server refused, each holding the refused value.
	 */
	public FailureKeys failureKeys;

	public static class FailureKeys extends ERSObject {

		public String firstName;
		public String lastName;
		public String emailID;
		public String mobileNumber;
		public String timecard;
		public String empID;
		public String userID;

		/**
		 * The names of the refused fields, joined by commas, e.g. "emailID,userID"; "" when none.
		 */
		public String getErrorKeys() {
			StringBuilder keys = new StringBuilder();
			appendKey(keys, "firstName", firstName);
			appendKey(keys, "lastName", lastName);
			appendKey(keys, "emailID", emailID);
			appendKey(keys, "mobileNumber", mobileNumber);
			appendKey(keys, "timecard", timecard);
			appendKey(keys, "empID", empID);
			appendKey(keys, "userID", userID);
			return keys.toString();
		}

		private void appendKey(StringBuilder keys, String key, String value) {
			if (isEmptyStr(value))
				return;
			if (keys.length() > 0)
				keys.append(',');
			keys.append(key);
		}
	}
}
