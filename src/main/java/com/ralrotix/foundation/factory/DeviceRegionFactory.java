/*
 * Holds a fixed, unmodifiable table of countries and answers lookups on it: the full list for the
 * picker, the device's region from TelephonyManager, and a region from a country or dial code. One
 * shared instance comes from factory(). Every method returns copies made by copy, so a caller that
 * edits a returned DeviceRegion never changes the table or what later callers get.
 */
package com.ralrotix.foundation.factory;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ralrotix.foundation.entity.DeviceRegion;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.util.FNObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The countries the phone-number fields offer, with their dial codes and mobile-number lengths.
 */
public class DeviceRegionFactory {

	/**
	 * Created lazily by factory() and kept for the life of the process.
	 */
	private static DeviceRegionFactory factory;

	/**
	 * Picker order. A shared dial code resolves to the first region that has it, so "+1" is the
	 * United States.
	 */
	private final List<DeviceRegion> regions = Collections.unmodifiableList(Arrays.asList(
			new DeviceRegion("US", "United States", "+1", 10, 10, "XXX-XXX-XXXX"),
			new DeviceRegion("AU", "Australia", "+61", 9, 9, "XXX-XXX-XXX"),
			new DeviceRegion("BD", "Bangladesh", "+880", 10, 10, "XXXX-XXXXXX"),
			new DeviceRegion("BE", "Belgium", "+32", 9, 9, "XXX-XX-XX-XX"),
			new DeviceRegion("BR", "Brazil", "+55", 11, 11, "XX-XXXXX-XXXX"),
			new DeviceRegion("CA", "Canada", "+1", 10, 10, "XXX-XXX-XXXX"),
			new DeviceRegion("CN", "China", "+86", 11, 11, "XXX-XXXX-XXXX"),
			new DeviceRegion("EG", "Egypt", "+20", 10, 10, "XXX-XXX-XXXX"),
			new DeviceRegion("FR", "France", "+33", 9, 9, "X-XX-XX-XX-XX"),
			new DeviceRegion("DE", "Germany", "+49", 10, 11, "XXX-XXXXXXXX"),
			new DeviceRegion("HK", "Hong Kong", "+852", 8, 8, "XXXX-XXXX"),
			new DeviceRegion("IN", "India", "+91", 10, 10, "XXXXX-XXXXX"),
			new DeviceRegion("ID", "Indonesia", "+62", 9, 12, "XXX-XXXX-XXXX"),
			new DeviceRegion("IE", "Ireland", "+353", 9, 9, "XX-XXX-XXXX"),
			new DeviceRegion("IT", "Italy", "+39", 9, 10, "XXX-XXX-XXXX"),
			new DeviceRegion("JP", "Japan", "+81", 10, 10, "XX-XXXX-XXXX"),
			new DeviceRegion("KE", "Kenya", "+254", 9, 9, "XXX-XXXXXX"),
			new DeviceRegion("MY", "Malaysia", "+60", 9, 10, "XX-XXXX-XXXX"),
			new DeviceRegion("MX", "Mexico", "+52", 10, 10, "XX-XXXX-XXXX"),
			new DeviceRegion("NP", "Nepal", "+977", 10, 10, "XXX-XXXXXXX"),
			new DeviceRegion("NL", "Netherlands", "+31", 9, 9, "X-XXXX-XXXX"),
			new DeviceRegion("NZ", "New Zealand", "+64", 8, 10, "XX-XXX-XXXX"),
			new DeviceRegion("NG", "Nigeria", "+234", 10, 10, "XXX-XXX-XXXX"),
			new DeviceRegion("PK", "Pakistan", "+92", 10, 10, "XXX-XXXXXXX"),
			new DeviceRegion("PH", "Philippines", "+63", 10, 10, "XXX-XXX-XXXX"),
			new DeviceRegion("PL", "Poland", "+48", 9, 9, "XXX-XXX-XXX"),
			new DeviceRegion("PT", "Portugal", "+351", 9, 9, "XXX-XXX-XXX"),
			new DeviceRegion("QA", "Qatar", "+974", 8, 8, "XXXX-XXXX"),
			new DeviceRegion("SA", "Saudi Arabia", "+966", 9, 9, "XX-XXX-XXXX"),
			new DeviceRegion("SG", "Singapore", "+65", 8, 8, "XXXX-XXXX"),
			new DeviceRegion("ZA", "South Africa", "+27", 9, 9, "XX-XXX-XXXX"),
			new DeviceRegion("KR", "South Korea", "+82", 9, 10, "XX-XXXX-XXXX"),
			new DeviceRegion("ES", "Spain", "+34", 9, 9, "XXX-XXX-XXX"),
			new DeviceRegion("LK", "Sri Lanka", "+94", 9, 9, "XX-XXX-XXXX"),
			new DeviceRegion("SE", "Sweden", "+46", 9, 9, "XX-XXX-XX-XX"),
			new DeviceRegion("CH", "Switzerland", "+41", 9, 9, "XX-XXX-XX-XX"),
			new DeviceRegion("AE", "United Arab Emirates", "+971", 9, 9, "XX-XXX-XXXX"),
			new DeviceRegion("GB", "United Kingdom", "+44", 10, 10, "XXXX-XXXXXX")
	));

	/**
	 * Synchronized so that two threads calling it for the first time still get the same instance.
	 */
	public static synchronized DeviceRegionFactory factory() {
		if (factory == null)
			factory = new DeviceRegionFactory();
		return factory;
	}

	/**
	 * Every region, in picker order. Each call returns new objects, so a caller may change them.
	 */
	public ArrayList<DeviceRegion> deviceRegions() {
		ArrayList<DeviceRegion> list = new ArrayList<>();
		for (DeviceRegion region : regions)
			list.add(copy(region));
		return list;
	}

	/**
	 * The region of the SIM card, else of the mobile network, else null.
	 */
	public DeviceRegion deviceRegion() {
		TelephonyManager telephonyManager = (TelephonyManager) FNApplicationHelper.application().getSystemService(Context.TELEPHONY_SERVICE);
		// Returns null when the telephony service is not available.
		if (telephonyManager == null)
			return null;
		// The SIM country comes first. The network country is tried only when the SIM one matches
		// no region. Android reports lowercase ISO codes such as "us", which equalsIgnoreCase
		// accepts.
		DeviceRegion region = regionForCountry(telephonyManager.getSimCountryIso());
		return region != null ? region : regionForCountry(telephonyManager.getNetworkCountryIso());
	}

	/**
	 * Looks a region up by its country code ("US", any case) or by its dial code ("+1" or "1");
	 * null when none matches.
	 */
	public DeviceRegion deviceRegion(String code) {
		if (FNObjectUtil.isEmptyStr(code))
			return null;
		// Trimmed so that " US " or " 91 " still match.
		String value = code.trim();
		// The country code is tried first. A value such as "1" matches no country and falls
		// through to the dial-code search.
		DeviceRegion region = regionForCountry(value);
		if (region != null)
			return region;
		// For example, "91" becomes "+91" and matches India. "+1" matches the United States,
		// because it comes before Canada in the table.
		String dialCode = value.startsWith("+") ? value : "+" + value;
		for (DeviceRegion candidate : regions) {
			// Exact comparison: the dial code must carry no spaces or other characters.
			if (candidate.isdCode.equals(dialCode))
				return copy(candidate);
		}
		return null;
	}

	private DeviceRegion regionForCountry(String countryCode) {
		if (FNObjectUtil.isEmptyStr(countryCode))
			return null;
		for (DeviceRegion candidate : regions) {
			if (candidate.regionCode.equalsIgnoreCase(countryCode.trim()))
				return copy(candidate);
		}
		return null;
	}

	/**
	 * Copies all six fields. A field added to DeviceRegion must be added here too, or copies will
	 * come back without it.
	 */
	private static DeviceRegion copy(DeviceRegion region) {
		return new DeviceRegion(region.regionCode, region.name, region.isdCode, region.minLength, region.maxLength, region.phoneFormat);
	}
}
