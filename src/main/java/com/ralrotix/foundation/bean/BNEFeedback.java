package com.ralrotix.foundation.bean;

import com.ralrotix.foundation.ERSObject;

/**
 * A contact-us or feedback submission.
 */
public class BNEFeedback extends ERSObject {

	public String firstName;
	public String lastName;
	public String emailID;
	public String phoneNumber;
	public String isdCode;
	public String appName;
	public String description;
	public String category;
	public String feedback;
	public String feedbackType;
	/**
	 * 1 for a user login, 2 otherwise.
	 */
	public int usrType;

	/**
	 * Clears every field, so a new submission carries nothing of the last one.
	 */
	public void init() {
		firstName = null;
		lastName = null;
		emailID = null;
		phoneNumber = null;
		isdCode = null;
		appName = null;
		description = null;
		category = null;
		feedback = null;
		feedbackType = null;
		usrType = 0;
	}
}
