package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSEntityObject;

/**
 * A company the login ID belongs to.
 */
public class EOCompany extends ERSEntityObject {

	public String name;
	public boolean isSamlLogin;
	/**
	 * The identity provider's URL for a SAML company.
	 */
	public String samlRequest;

	public String getCompanyName() {
		return name;
	}
}
