package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to the company-password login: the session token and the organisations (customers)
 * the login may enter.
 */
public class EOLoginResponse extends ERSObject {

	public String authenticationToken;
	public String exceptionLogServerUrl;
	public String expMgmtAPIKey;
	public boolean isSecAuthEnabled;
	/**
	 * Set by the server when the company password must be changed before the login goes on.
	 */
	public boolean isPasswordChangeRequired;
	public ArrayList<EOCustomer> customerArray = new ArrayList<>();

	protected EOSelectedObject selectedObjectHash;

	public boolean canAccessApp() {
		return isNonEmpty(buildCustomers());
	}

	public boolean redirectForChangePassword() {
		return isPasswordChangeRequired;
	}

	/**
	 * Never null; created on first access and kept until a user is logged in.
	 */
	public EOSelectedObject selectedObjectHash() {
		if (selectedObjectHash == null)
			selectedObjectHash = new EOSelectedObject();
		return selectedObjectHash;
	}

	public List<EOCustomer> buildCustomers() {
		List<EOCustomer> customers = new ArrayList<>();
		if (customerArray != null) {
			for (EOCustomer customer : customerArray) {
				if (customer != null)
					customers.add(customer);
			}
		}
		return customers;
	}

	/**
	 * The customer with the given primary key, or null.
	 */
	public EOCustomer customerFor(Long scPK) {
		if (scPK == null)
			return null;
		for (EOCustomer customer : buildCustomers()) {
			if (scPK.equals(customer.primaryKey))
				return customer;
		}
		return null;
	}

	public EOCustomer eoCustUser(Long scPK) {
		return customerFor(scPK);
	}

	/**
	 * The customer with the given primary key, else the only customer, else null.
	 */
	public EOCustomer savedCustomer(Long pk) {
		EOCustomer customer = customerFor(pk);
		if (customer == null && buildCustomers().size() == 1)
			customer = buildCustomers().get(0);
		return customer;
	}

	/**
	 * Base URLs of the instance that serves the customer and user; empty when there is none.
	 */
	public List<String> ersAppUrls(Long scPK, Long userPk) {
		EOCustomer customer = customerFor(scPK);
		ERSInstanceManager instance = customer != null ? customer.instanceManager(userPk) : null;
		return instance != null ? new ArrayList<>(instance.ersAppUrls()) : new ArrayList<>();
	}

	public String ersAppUrl(Long scPK, Long userPk) {
		EOCustomer customer = customerFor(scPK);
		ERSInstanceManager instance = customer != null ? customer.instanceManager(userPk) : null;
		return instance != null ? instance.ersAppUrl() : null;
	}
}
