/*
 * Checks that the "+1" region accepts a mobile number by its count of digits, ten here, ignoring
 * dashes, spaces and parentheses.
 */
package com.ralrotix.foundation.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrotix.foundation.factory.DeviceRegionFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegionTest {

	@Test
	public void checksMobileNumbersByTheRegionsLength() {
		DeviceRegion us = DeviceRegionFactory.factory().deviceRegion("+1");
		assertTrue(us.isRegionSpecificMobileNumber("202-555-0177"));
		assertTrue(us.isRegionSpecificMobileNumber("(202) 555 0177"));
		// Seven and eleven digits both fail, and letters fail even where the length would fit.
		assertFalse(us.isRegionSpecificMobileNumber("555-0177"));
		assertFalse(us.isRegionSpecificMobileNumber("20255501771"));
		assertFalse(us.isRegionSpecificMobileNumber("202-555-01AB"));
	}
}
