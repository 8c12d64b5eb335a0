/*
 * Declares the contract for signing a user in and out, by request object or SAML data, including
 * building and storing the login exchange, automatic login with or without given login info, a
 * re-login tied to a request type that reports a boolean, and opening the main page.
 */
package com.android.foundation.helper;

import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.entity.SAMLConfig;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.IHTTPReq;

import java.util.HashMap;

public interface ILoginService {
    void authenticateUser(boolean isHidden, Object request);

    void authenticateSAMLUser(String samlData, boolean isHidden);

    void getAppInfo(boolean isHidden, Object request);

    void storeLoginResponse(Object object);

    FNHttpRequest loginRequest(Object userInfo);

    void autoLogin(boolean welcomePageRequired);

    void autoLogin(BNELoginInfo loginInfo, boolean welcomePageRequired);

    void openMainPage(HashMap<String, Object> bundleData);

    boolean reLogin(IHTTPReq requestType);

    void startSAMLLogin();

    void logout();

    void openSAMLActivity(SAMLConfig config);
}
