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

	public double siteLatitude, siteLongitude;
	/** Metres around the site's point inside which a punch counts as on site. */
	public int rangeRadius;
	public boolean isGeoLocEnable;
	public ERSMobileConfSetting ersMobileConfSetting;

	public boolean isGeoLocEnable() {
		return isGeoLocEnable;
	}

	public int getRangeRadius() {
		return rangeRadius;
	}

	/** Empty when the site has no location. */
	public String getSiteLatitude() {
		return siteLatitude == 0 && siteLongitude == 0 ? "" : String.valueOf(siteLatitude);
	}

	public String getSiteLongitude() {
		return siteLatitude == 0 && siteLongitude == 0 ? "" : String.valueOf(siteLongitude);
	}

	/** The site's settings for mobile punches. */
	public static class ERSMobileConfSetting extends com.ralrotix.foundation.ERSObject {
		public boolean isRestBreakEnable, isMealBreakEnabled;
	}

	public void setRangeRadius(int rangeRadius) {
		this.rangeRadius = rangeRadius;
	}

	public void setGeoLocEnable(boolean geoLocEnable) {
		isGeoLocEnable = geoLocEnable;
	}
}
