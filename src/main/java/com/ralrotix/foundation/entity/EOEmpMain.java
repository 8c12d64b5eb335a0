package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSEntityObject;

/**
 * An employee of the customer.
 */
public class EOEmpMain extends ERSEntityObject {

	public String emailID;
	public java.util.ArrayList<EOEmpPosition> eoEmpPositionArray = new java.util.ArrayList<>();
}
