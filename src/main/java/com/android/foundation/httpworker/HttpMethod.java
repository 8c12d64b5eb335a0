package com.android.foundation.httpworker;

/**
 * HTTP verb of a request; the name is passed to HttpURLConnection.setRequestMethod as it is.
 */
public enum HttpMethod {
    GET,
    POST
}
