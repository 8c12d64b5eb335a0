/*
 * An employee record holding name, contact, pay and job data. getTitle joins the name parts, and
 * getEmployeeJobCodeList turns eoEmpPositionArray into checkable FNUIEntity choices that carry
 * each position as their tag.
 */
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
		// For example, firstName "Ann" with lastName null gives "Ann", and both null give "".
		return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
	}

	public String getCellNumber() {
		return cellNumber;
	}

	public double getPayRate() {
		// A missing pay rate reads as 0.
		return payRate != null ? payRate : 0;
	}
	public java.util.ArrayList<EOEmpPosition> eoEmpPositionArray = new java.util.ArrayList<>();

	public boolean isYouth, isShared;

	public boolean showYouthIcon() {
		return isYouth;
	}

	/** The employee's job codes as choices, the given one (the current job) checked. */
	public java.util.List<com.android.foundation.ui.model.FNUIEntity> getEmployeeJobCodeList(EOEmpPosition selected) {
		java.util.List<com.android.foundation.ui.model.FNUIEntity> list = new java.util.ArrayList<>();
		for (EOEmpPosition position : eoEmpPositionArray) {
			com.android.foundation.ui.model.FNUIEntity entity = new com.android.foundation.ui.model.FNUIEntity();
			entity.tag = position;
			entity.setDetail1(position.positionTitle);
			entity.setPrimaryKey(position.primaryKey);
			// Matches by primaryKey rather than by identity, so a copy of the current position
			// still checks its row. A null selection leaves every row unchecked.
			entity.setChecked(selected != null && java.util.Objects.equals(selected.primaryKey, position.primaryKey));
			list.add(entity);
		}
		return list;
	}

	public String empID;
}
