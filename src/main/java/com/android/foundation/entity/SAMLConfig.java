/*
 * Holds SAML login settings; autoLoginInfo() returns the stored string as bytes in the platform
 * default charset, or null when the string is empty.
 */
package com.android.foundation.entity;

import com.android.foundation.FNObject;

/**
 * Wrapper class for holding SAML configuration
 */

public class SAMLConfig extends FNObject {

  public String url;

  public String cookieName;

  public String autoLoginInfo;

  public byte[] autoLoginInfo() {
    return isNonEmptyStr(autoLoginInfo) ? autoLoginInfo.getBytes() : null;
  }

  public boolean isSupportLogin;
}
