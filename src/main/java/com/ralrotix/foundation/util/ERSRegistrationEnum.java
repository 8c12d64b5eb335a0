package com.ralrotix.foundation.util;

/**
 * The screens a help topic can open, by the topic's menuID; toString() is the screen's fragment
 * class.
 */
public enum ERSRegistrationEnum {

	FAQ("com.ralrotix.foundation.ui.fragment.FAQFragment"),
	VIDEO("com.ralrotix.foundation.ui.fragment.ERSVideoFragment"),
	REGISTRATION_HELP("com.ralrotix.foundation.ui.fragment.RegistrationHelpFragment");

	private final String fragmentClass;

	ERSRegistrationEnum(String fragmentClass) {
		this.fragmentClass = fragmentClass;
	}

	/**
	 * The constant named by menuID (case ignored), or null for an unknown one.
	 */
	public static ERSRegistrationEnum fromID(String menuID) {
		for (ERSRegistrationEnum value : values()) {
			if (value.name().equalsIgnoreCase(menuID)) {
				return value;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return fragmentClass;
	}
}
