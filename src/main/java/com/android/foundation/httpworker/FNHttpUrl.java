package com.android.foundation.httpworker;

import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One server URL of a request: a base URL, an optional REST path joined to it with one "/", and
 * the query parameters of the request.
 */
public class FNHttpUrl {
    public boolean isAuthRequired;
    /** Set on requests to the log server, whose own traffic is not logged again. */
    public boolean isLoggerUrl;

    private final String baseUrl;
    private final String restPath;
    private final Map<String, Object> queryParams = new LinkedHashMap<>();
    private String authInfo;

    public FNHttpUrl(String url) {
        this(url, null);
    }

    public FNHttpUrl(String baseUrl, String restPath) {
        this.baseUrl = baseUrl;
        this.restPath = restPath;
    }

    /** A copy of this URL carrying the given query parameters. */
    FNHttpUrl withQueryParams(Map<String, Object> params) {
        FNHttpUrl url = new FNHttpUrl(baseUrl, restPath);
        url.isAuthRequired = isAuthRequired;
        url.isLoggerUrl = isLoggerUrl;
        url.authInfo = authInfo;
        url.queryParams.putAll(queryParams);
        if (params != null) {
            url.queryParams.putAll(params);
        }
        return url;
    }

    public boolean noUrl() {
        return FNObjectUtil.isEmptyStr(baseUrl);
    }

    public boolean isHttps() {
        return !noUrl() && baseUrl.trim().toLowerCase(Locale.ENGLISH).startsWith("https:");
    }

    /** Base and path joined, then the query string; parameters with a null value are left out. */
    public String completeUrl() {
        if (noUrl()) {
            return null;
        }
        StringBuilder url = new StringBuilder(FNUtil.combineUrl(baseUrl.trim(), restPath));
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, Object> param : queryParams.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            url.append(separator).append(encode(param.getKey())).append('=').append(encode(String.valueOf(param.getValue())));
            separator = '&';
        }
        return url.toString();
    }

    /** Sets the Authorization header value and marks the URL as needing it. */
    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
        this.isAuthRequired = authInfo != null;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return completeUrl();
    }
}
