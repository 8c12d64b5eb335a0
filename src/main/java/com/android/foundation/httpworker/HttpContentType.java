package com.android.foundation.httpworker;

/**
 * Content type of a request body; toString() gives the MIME type sent as the Content-type header.
 */
public enum HttpContentType {
    APP_JSON("application/json"),
    TEXT_PLAIN("text/plain");

    private final String mimeType;

    HttpContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
