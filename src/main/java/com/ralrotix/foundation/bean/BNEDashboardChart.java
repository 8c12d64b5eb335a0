package com.ralrotix.foundation.bean;

import com.ralrotix.foundation.ERSObject;

/**
 * A dashboard chart definition, as the server sends it with the user.
 */
public class BNEDashboardChart extends ERSObject {
}
