package com.android.foundation.httpworker;

/**
 * How FNHttpClient reads a successful reply body.
 */
public enum HttpResultType {
    /** The raw stream, handed to the caller unread. */
    STREAM,
    /** The JSON envelope read into FNHttpResponse itself (see FNHttpResponse). */
    JSON_FND,
    /** Any JSON document without an envelope (e.g. a static file); it becomes the response data. */
    JSON_DEF,
    /** Plain text. */
    TEXT
}
