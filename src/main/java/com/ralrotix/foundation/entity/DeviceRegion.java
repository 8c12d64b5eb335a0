package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSObject;

/**
 * A country as the phone-number fields offer it: its dial code and the length and format of its
 * national mobile numbers.
 */
public class DeviceRegion extends ERSObject {

	/**
	 * ISO 3166 code, e.g. "US".
	 */
	public String regionCode;
	public String name;
	/**
	 * The dial code with its plus sign, e.g. "+1".
	 */
	public String isdCode;
	/**
	 * The national number as X placeholders and separators, e.g. "XXX-XXX-XXXX".
	 */
	public String phoneFormat;
	public int minLength;
	public int maxLength;

	public DeviceRegion() {
	}

	public DeviceRegion(String regionCode, String name, String isdCode, int minLength, int maxLength, String phoneFormat) {
		this.regionCode = regionCode;
		this.name = name;
		this.isdCode = isdCode;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.phoneFormat = phoneFormat;
	}

	/**
	 * The dial code that the ISD labels show and that requests send as isdCode.
	 */
	public String countryCode() {
		return isdCode;
	}

	public int contactMaxLength() {
		return maxLength;
	}

	/**
	 * True when the number, without spaces, dashes, dots and brackets, is all digits and as long as
	 * this region's mobile numbers.
	 */
	public boolean isRegionSpecificMobileNumber(String number) {
		if (isEmptyStr(number))
			return false;
		String digits = number.replaceAll("[\\s\\-.()]", "");
		if (!digits.matches("[0-9]+"))
			return false;
		int min = minLength > 0 ? minLength : maxLength;
		return digits.length() >= min && digits.length() <= maxLength;
	}

	/**
	 * The row text of the region picker, e.g. "United States (+1)".
	 */
	public String displayName() {
		return name + " (" + isdCode + ")";
	}
}
