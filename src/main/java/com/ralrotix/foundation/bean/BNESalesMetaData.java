package com.ralrotix.foundation.bean;

import com.ralrotix.foundation.ERSObject;

/**
 * Sales metadata of the user's dashboard, as the server sends it with the user.
 */
public class BNESalesMetaData extends ERSObject {
}
