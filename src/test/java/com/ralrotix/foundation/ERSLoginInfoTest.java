/*
 * Saves login credentials through the application and reads back the secured value stored for
 * them. Neither the number nor the password may appear there in plain form, yet the saved login
 * info must return both unchanged.
 */
package com.ralrotix.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.foundation.FNApplicationHelper;
import com.ralrotix.foundation.bean.BNELoginCredentials;
import com.ralrotix.foundation.bean.ERSLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ERSLoginInfoTest {

	@Test
	public void savedLoginIsStoredEncryptedAndReadBack() {
		ERSApplication app = FNApplicationHelper.application(ERSApplication.class);
		BNELoginCredentials credentials = new BNELoginCredentials("2025550143", false, "secret-mob", null);
		app.saveLoginCredentials(credentials);

		// Only the absence of the plain text is asserted, not any particular encoding of the
		// stored value.
		String stored = app.getSecuredDataForKey("login_info");
		assertFalse(stored.contains("2025550143"));
		assertFalse(stored.contains("secret-mob"));
		ERSLoginInfo info = app.savedLoginInfo();
		assertEquals("2025550143", info.readableLoginID());
		assertEquals("secret-mob", info.readableMobPassword());
	}
}
