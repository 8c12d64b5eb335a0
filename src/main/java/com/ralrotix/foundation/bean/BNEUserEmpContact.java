package com.ralrotix.foundation.bean;

import java.util.ArrayList;

/**
 * The organisation's employees and users, for updating their phone numbers and emails.
 */
public class BNEUserEmpContact {

	public ArrayList<BNEEmpContact> employees;
	public ArrayList<BNEEmpContact> users;
}
