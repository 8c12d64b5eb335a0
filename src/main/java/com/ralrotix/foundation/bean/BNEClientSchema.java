package com.ralrotix.foundation.bean;

import com.ralrotix.foundation.ERSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A brand the registration wizard suggests, with the keywords that find it.
 */
public class BNEClientSchema extends ERSObject {

	public String brandName;
	public List<String> keywordArray = new ArrayList<>();
}
