package com.android.foundation.httpworker;

import com.android.foundation.entity.FNView;

import java.util.Map;

/**
 * A request as FNHttpClient sends it and as callbacks see it.
 */
public interface IHTTPReq {

    String actionId();

    FNView getView();

    /** The complete URL the request was sent to (or will be sent to). */
    String getCurrentUrl();

    /** A value of the request map by a "~"-separated path, e.g. "objectHash~startIndex". */
    Object requestForKey(String path);

    FNHttpUrl urlForIndex(int index);

    /** The body: a String (or an InputStream), null when there is none. */
    Object postContent();

    Map<String, String> requestHeaders();

    HttpContentType contentType();

    HttpResultType resultType();

    boolean isVerifyHostName();
}
