package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSEntityObject;

/**
 * A certification of the employee: its type, validity and state (APPLIED, COMPLETED, or none yet).
 */
public class EOCertificateType extends ERSEntityObject {

	public String certifType;
	/**
	 * Set when the certification has expired or is about to: the text shown instead of validUpTo.
	 */
	public String expireString;
	public String validUpTo;
	public String status;

	public boolean isApplied() {
		return "APPLIED".equalsIgnoreCase(status);
	}

	public boolean isCompleted() {
		return "COMPLETED".equalsIgnoreCase(status);
	}
}
