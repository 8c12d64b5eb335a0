package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSEntityObject;

import java.util.ArrayList;
import java.util.Objects;

/**
 * An organisation (customer) the login belongs to, with its users and the instances that serve
 * it.
 */
public class EOCustomer extends ERSEntityObject {

	public String emailID;
	public String org;
	public String schemaName;
	public String firstName;
	public String lastName;
	public boolean isSecAuthEnabled;
	public boolean isSharedEmailAccessToUser;
	/**
	 * The users the login may enter as; empty when it enters as the customer user itself.
	 */
	public ArrayList<EOCustUser> users = new ArrayList<>();
	public EOEmpMain employee;
	public ArrayList<ERSInstanceManager> instanceManagers = new ArrayList<>();

	/**
	 * Chosen on the client: the user to enter as and that user's password.
	 */
	public Long secondaryAuthUserPk;
	public String secondaryAuthPassword;

	/**
	 * The listed user with that key, else null.
	 */
	public EOCustUser user(Long userPk) {
		for (EOCustUser user : users != null ? users : new ArrayList<EOCustUser>()) {
			if (Objects.equals(user.primaryKey, userPk))
				return user;
		}
		return null;
	}

	/**
	 * The instance that serves the given user, else the one that serves the whole customer, else
	 * null.
	 */
	public ERSInstanceManager instanceManager(Long userPk) {
		if (instanceManagers == null)
			return null;
		ERSInstanceManager customerInstance = null;
		for (ERSInstanceManager instance : instanceManagers) {
			if (instance == null)
				continue;
			if (userPk != null && userPk.equals(instance.userPk))
				return instance;
			if (instance.userPk == null && customerInstance == null)
				customerInstance = instance;
		}
		return customerInstance;
	}
}
