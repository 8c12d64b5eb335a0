package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSEntityObject;

/**
 * An employee of the customer.
 */
public class EOEmpMain extends ERSEntityObject {

	public String emailID;
	public String objUrl, jobCodeDescription, firstName, lastName, cellNumber;
	public boolean isMinor;
	public Double payRate;

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	/**
	 * "First Last", either part left out when missing.
	 */
	public String getTitle() {
		return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
	}

	public String getCellNumber() {
		return cellNumber;
	}

	public double getPayRate() {
		return payRate != null ? payRate : 0;
	}
	public java.util.ArrayList<EOEmpPosition> eoEmpPositionArray = new java.util.ArrayList<>();
}
