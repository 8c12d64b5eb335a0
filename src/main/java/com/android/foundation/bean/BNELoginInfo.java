package com.android.foundation.bean;

import com.android.foundation.FNObject;

/**
 * The login data the application saves to open a session again. Subclasses that keep the email
 * encoded override readableEmailId.
 */
public class BNELoginInfo extends FNObject {

	public String emailID;

	public String readableEmailId() {
		return emailID;
	}
}
