package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSObject;

import java.util.ArrayList;

/**
 * The application instance that serves a customer, or one user of it: its base URLs, or the
 * reason it can't be reached.
 */
public class ERSInstanceManager extends ERSObject {

	/**
	 * The user this instance serves; null when it serves every user of the customer.
	 */
	public Long userPk;
	public ArrayList<String> ersAppUrlArray = new ArrayList<>();
	public String errorMsg;

	/**
	 * The first base URL, or null when there is none.
	 */
	public String ersAppUrl() {
		for (String url : ersAppUrls()) {
			if (isNonEmptyStr(url))
				return url;
		}
		return null;
	}

	public ArrayList<String> ersAppUrls() {
		return ersAppUrlArray != null ? ersAppUrlArray : new ArrayList<>();
	}
}
