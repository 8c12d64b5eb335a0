package com.android.foundation.entity;

import com.android.foundation.FNObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Wrapper class for environment configuration info.
 */

public class AppConfigObj extends FNObject {

  /**
   * Gson reads any of the alternate keys into envName and always writes "envName"; the same
   * applies to envUrl and pinCode.
   */
  @SerializedName(alternate = { "environmentID", "EnvironmentID" }, value = "envName")
  public String		envName;

  public String		id;

  @SerializedName(alternate = { "SsoUrl", "ssoUrl", "url" }, value = "envUrl")
  public String		envUrl;

  @SerializedName(alternate = "PinCode", value = "pinCode")
  public String		pinCode;

  public String		password;

  public boolean		isTestingEnabled;

  public  boolean 	isSAMLEnabled;

  public  boolean 	isAuthRequired;

  public  boolean		isDemo;

  public  boolean		isDirectUrl;

  public String feedbackURL;

  public String imgServerURL;

  public ArrayList<AppConfigObj> hostList	= new ArrayList<>();

  @Override
  public String toString() {
    return envName;
  }

  // Matches a filter string against envName or id, case-insensitively
  public boolean equals(Object input) {
    // Any non-String argument is compared by identity. This is a substring match, so "prod"
    // matches envName "Production", and an empty filter matches any non-empty envName or id.
    if (input == null) return false;
    if (!(input instanceof String)) return this == input;
    String filterStr = ((String) input).toLowerCase(Locale.ENGLISH);
    if (isNonEmptyStr(envName) && envName.toLowerCase(Locale.ENGLISH).contains(filterStr)) {
      return true;
    } else if (isNonEmptyStr(id) && id.toLowerCase(Locale.ENGLISH).contains(filterStr)) {
      return true;
    }
    return false;
  }

  public void setEnvUrl(String envUrl) {
    this.envUrl = envUrl;
  }

  public String envVersionId;

  public void setEnvVersionId(String envVersionId) {
    this.envVersionId = envVersionId;
  }
}
