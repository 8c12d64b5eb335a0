package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSObject;

/**
 * The session's current selection: customer (scPK), customer user (scuPK), site (ssPK) and
 * secondary-auth user (userPK).
 */
public class EOSelectedObject extends ERSObject {

	public Long scPK;
	public Long scuPK;
	public Long ssPK;
	public Long userPK;
	public Boolean isUserLogin;
}
