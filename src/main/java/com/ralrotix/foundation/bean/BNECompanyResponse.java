package com.ralrotix.foundation.bean;

import com.ralrotix.foundation.ERSApplication;
import com.ralrotix.foundation.ERSObject;
import com.ralrotix.foundation.entity.EOCompany;
import com.android.foundation.FNApplicationHelper;

import java.util.ArrayList;

/**
 * The SSO server's answer listing the companies of a login ID.
 */
public class BNECompanyResponse extends ERSObject {

	public ArrayList<EOCompany> companyArray = new ArrayList<>();
	/**
	 * The chosen company; set by the server for a new registration and by the client once the
	 * user picks one.
	 */
	public Long companyPK;
	public String companyID;
	/**
	 * True unless the server says the company password is still to be created.
	 */
	public Boolean isCompanyPwdCreated = Boolean.TRUE;
	public boolean isForgotPassword;
	public Boolean isMobileLogin;
	public BNEUserRegistration tempUsrDetail;

	/**
	 * The only company, else the one the app has selected before (saved or chosen), else null.
	 */
	public EOCompany selectedCompany() {
		if (companyArray != null && companyArray.size() == 1)
			return companyArray.get(0);
		ERSApplication application = FNApplicationHelper.application(ERSApplication.class);
		return companyForPK(application != null ? application.selectedCompanyPk() : companyPK);
	}

	public EOCompany companyForPK(Long pk) {
		if (pk == null || companyArray == null)
			return null;
		for (EOCompany company : companyArray) {
			if (company != null && pk.equals(company.primaryKey))
				return company;
		}
		return null;
	}

	public boolean isCompanyNotExist() {
		return isEmpty(companyArray);
	}
}
