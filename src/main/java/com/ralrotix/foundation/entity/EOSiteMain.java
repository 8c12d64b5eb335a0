package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSEntityObject;

import java.util.TimeZone;

/**
 * A site (store) the user can work with.
 */
public class EOSiteMain extends ERSEntityObject {

	public String textDescription;
	/**
	 * IANA time-zone id, e.g. "America/New_York".
	 */
	public String timezone;
	public int storeOpenIndex;
	public int weekStartOffset;
	public boolean enableTimePunchChangeApproval;
	public boolean isActive;
	public boolean isHomeStore;
	public EOSiteLbrLaws laborLaws;

	public boolean isActive() {
		return isActive;
	}

	public boolean isHomeStore() {
		return isHomeStore;
	}

	/**
	 * Null when the site has no time zone.
	 */
	public TimeZone storeTimezone() {
		return isNonEmptyStr(timezone) ? TimeZone.getTimeZone(timezone) : null;
	}

	public EOSiteLbrLaws getLaborLaws() {
		return laborLaws;
	}
}
