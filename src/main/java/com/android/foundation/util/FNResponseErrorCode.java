package com.android.foundation.util;

/**
 * Client-side error codes of an FNHttpResponse, each with the message shown to the user.
 */
public enum FNResponseErrorCode {
    /** No usable response: no URL, a transport failure, or a reply that could not be read. */
    MOB001("Unable to get a response from the server. Please try again."),
    /** Like MOB001, when the server's host could not be resolved. */
    MOB002("No internet connection. Please check your network and try again.");

    private final String message;

    FNResponseErrorCode(String message) {
        this.message = message;
    }

    public String message() {
        return message;
    }
}
