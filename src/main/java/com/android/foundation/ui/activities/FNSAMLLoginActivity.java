/*
 * Runs the web login and turns its result into a session. initView sets up the web view and sends
 * the first request. The client's onPageFinished looks at each finished page's cookies.
 * proceedLoginWith then takes the configured cookie's value through cookieValue and hands it to
 * the login service. getArgs must fill samlConfig before initView reads it, and the base onCreate
 * calls them in that order.
 */
package com.android.foundation.ui.activities;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.foundation.R;
import com.android.foundation.entity.SAMLConfig;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.ui.base.FNActivity;

/**
 * Identity-provider login in a web view. The page at samlConfig.url is opened (posted with
 * samlConfig.autoLoginInfo when there is one); once a page leaves the cookie named
 * samlConfig.cookieName, proceedLoginWith gets the page's cookies.
 */
public class FNSAMLLoginActivity extends FNActivity {

    public static final String EXTRA_SAML_CONFIG = "samlConfig";

    protected WebView webView;
    protected SAMLConfig samlConfig;

    @Override
    protected void getArgs() {
        // The extra may be missing, leaving samlConfig null; initView still sets up the web view
        // but then loads nothing.
        samlConfig = getIntent().getParcelableExtra(EXTRA_SAML_CONFIG);
    }

    @Override
    protected int layoutResID() {
        return R.layout.fn_saml_login_activity;
    }

    @Override
    protected void setMainLayout() {
        mainView = findViewById(R.id.main);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initView() {
        super.initView();
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Lets cookies set by other hosts in the login's redirect chain be kept in the shared
        // cookie store.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String cookies = CookieManager.getInstance().getCookie(url);
                // A plain substring test, so any cookie name that includes cookieName passes;
                // cookieValue then needs the exact name, and a null value means no login.
                if (samlConfig != null && isNonEmptyStr(cookies) && isNonEmptyStr(samlConfig.cookieName)
                        && cookies.contains(samlConfig.cookieName)) {
                    proceedLoginWith(cookies);
                }
            }
        });
        if (samlConfig == null || isEmptyStr(samlConfig.url)) {
            return;
        }
        byte[] postData = samlConfig.autoLoginInfo();
        if (postData != null) {
            webView.postUrl(samlConfig.url, postData);
        } else {
            webView.loadUrl(samlConfig.url);
        }
    }

    /**
     * Logs in with the value of the SAML cookie.
     */
    protected void proceedLoginWith(String cookieString) {
        String value = cookieValue(cookieString, samlConfig.cookieName);
        if (isNonEmptyStr(value)) {
            // Halts further loading once the value is taken, before the login service takes over.
            webView.stopLoading();
            FNLoginServiceFactory.factory().authenticateSAMLUser(value, true);
        }
    }

    /**
     * The value of the named cookie in a "name=value; name2=value2" string, or null.
     */
    protected String cookieValue(String cookieString, String name) {
        for (String cookie : cookieString.split(";")) {
            // Limit 2 keeps an '=' inside the value: "tok=a=b" gives name "tok" and value "a=b"; a
            // piece with no '=' gives one part and is skipped.
            String[] pair = cookie.trim().split("=", 2);
            // Names are compared with case, and the first cookie of that name wins.
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back steps through the login pages first and leaves the screen only when the web history
        // is empty.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void execute(View view) {
        if (view.getId() == R.id.backBtn) {
            onBackPressed();
        } else if (view.getId() == R.id.logout) {
            // Closes the screen without logging in.
            finish();
        }
    }
}
