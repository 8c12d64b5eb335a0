package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSObject;

/**
 * The customer's date, time and phone formats and its country.
 */
public class EOCustFormat extends ERSObject {

	public String dateFormat;
	public String timeFormat;
	public String phoneFormat;
	public String shortFormat;
	public String shortFormat1;
	/**
	 * ISO country code, e.g. "US".
	 */
	public String code;

	/**
	 * "US" when the customer has no country.
	 */
	public String getCode() {
		return isNonEmptyStr(code) ? code : "US";
	}
}
