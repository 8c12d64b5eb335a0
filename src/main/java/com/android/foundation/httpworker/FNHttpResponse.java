package com.android.foundation.httpworker;

/*
 * The agreement between the app and its server (the stand-in server keeps a copy of this block).
 *
 * Request
 *  - POST for FNHttpUtil.initPostRequest (and ERSApplication.initRequest / initPostRequest), GET for
 *    FNHttpUtil.initGetRequest. URL = base URL + "/" + REST path; many actions share one URL.
 *  - Header "actionID: <action id>" on every request, GET included. The server dispatches on it.
 *  - Query string: the request's query parameters (addToQueryParamHash), URL-encoded, null values
 *    left out.
 *  - POST body, Content-type application/json, UTF-8:
 *        {"actionID": "<action id>", "objectHash": {...}, "queryParamHash": {...}}
 *    objectHash holds the parameters (addToObjectHash): scalars, lists, maps, objects.
 *    queryParamHash repeats the query parameters, because a re-login sends some requests to a URL
 *    without a query string. A GET has no body.
 *  - Other headers (AUTH_*, User-Agent, deviceModel, deviceOS, apiKey, STR_SECURE_API_KEY) may be
 *    read or ignored.
 *
 * Response: HTTP 200 and one JSON object, the envelope
 *        {"isError": false, "errorCode": null, "message": null, "exceptionTrace": null, "data": ...}
 *  - data: the result. The app reads all of it or walks into it by a "~" path: "data~fileURL"
 *    reads data.fileURL.
 *  - isError: true when the action failed. message then says why (shown to the user), errorCode
 *    is a short code and exceptionTrace an optional trace (both only logged). The app calls
 *    onHttpFailure instead of onHttpSuccess.
 *  - message: shown in a dialog unless the request turns that off; screens act once the dialog is
 *    closed. Send a short text after a successful change ("Saved."), null on a plain load.
 *  - A status of 300 or more is a failure whose body (this envelope, or plain text) gives the
 *    message. 401 means the session has expired: a logged-in app logs in again and resends the
 *    request once.
 *  - Static JSON files (HttpResultType.JSON_DEF) are the bare document with no envelope; file
 *    downloads (STREAM) are raw bytes.
 */

import com.android.foundation.json.FNGson;
import com.android.foundation.util.FNNetworkUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNResponseErrorCode;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;

/**
 * The outcome of one request: the server's envelope (read by Gson into these fields) or an error
 * the client made up, plus the result object deserialised for the caller.
 */
public class FNHttpResponse {
    private boolean isError;
    private String errorCode;
    private String message;
    private String exceptionTrace;
    private JsonElement data;

    // Known to the client only, never part of the envelope.
    private transient int statusCode;
    private transient Object result;

    public FNHttpResponse() {
    }

    public FNHttpResponse evaluateError(int statusCode, FNResponseErrorCode errorCode) {
        return evaluateError(statusCode, errorCode, null);
    }

    public FNHttpResponse evaluateError(int statusCode, FNResponseErrorCode errorCode, Exception e) {
        FNResponseErrorCode code = !FNNetworkUtil.isInternetAvailable() ? FNResponseErrorCode.MOB002
                : errorCode != null ? errorCode : FNResponseErrorCode.MOB001;
        this.isError = true;
        this.statusCode = statusCode;
        this.errorCode = code.name();
        this.message = code.message();
        this.result = null;
        if (e != null) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            this.exceptionTrace = trace.toString();
        }
        return this;
    }

    /**
     * A reply with an HTTP error status: its body is either an envelope or plain text.
     */
    public FNHttpResponse evaluateError(String body, int statusCode) {
        this.isError = true;
        this.statusCode = statusCode;
        this.result = null;
        FNHttpResponse envelope = parseEnvelope(body);
        if (envelope != null) {
            errorCode = envelope.errorCode;
            message = envelope.message;
            exceptionTrace = envelope.exceptionTrace;
            data = envelope.data;
        } else if (FNObjectUtil.isNonEmptyStr(body) && !body.trim().startsWith("<")) {
            // An HTML error page is not shown to the user.
            message = body.trim();
        }
        if (FNObjectUtil.isEmptyStr(message)) {
            message = FNResponseErrorCode.MOB001.message();
        }
        return this;
    }

    /** A reply without an envelope (JSON_DEF document or text); it becomes the data. */
    public FNHttpResponse addResult(Object response) {
        this.result = response;
        if (response == null) {
            this.data = null;
        } else if (response instanceof String) {
            this.data = new JsonPrimitive((String) response);
        } else {
            this.data = FNGson.store().gson().toJsonTree(response);
        }
        return this;
    }

    /** A STREAM reply: the open stream is the result. */
    public FNHttpResponse addResult(InputStream stream, int statusCode) {
        this.result = stream;
        this.statusCode = statusCode;
        return this;
    }

    /**
     * Converts the node at resultKey ("data" when empty, "~" between levels) to the given Class or
     * Type; resultObject() then returns it. A missing node gives null; a node that does not fit
     * the type makes the response a MOB001 error.
     */
    public void deserializeResult(Type type, String resultKey) {
        if (type == null) {
            return;
        }
        JsonElement node = nodeForKey(resultKey);
        if (node == null || node.isJsonNull()) {
            result = null;
            return;
        }
        try {
            result = FNGson.store().gson().fromJson(node, type);
        } catch (RuntimeException e) {
            if (!isError) {
                evaluateError(statusCode, FNResponseErrorCode.MOB001, e);
            }
            result = null;
        }
    }

    private JsonElement nodeForKey(String resultKey) {
        String[] parts = (FNObjectUtil.isEmptyStr(resultKey) ? "data" : resultKey).split("~");
        if (!"data".equals(parts[0])) {
            return null;
        }
        JsonElement node = data;
        for (int i = 1; i < parts.length; i++) {
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(parts[i]);
        }
        return node;
    }

    private static FNHttpResponse parseEnvelope(String body) {
        if (FNObjectUtil.isEmptyStr(body)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject() && (element.getAsJsonObject().has("message") || element.getAsJsonObject().has("isError"))) {
                return FNGson.store().gson().fromJson(element, FNHttpResponse.class);
            }
        } catch (RuntimeException e) {
            // Not JSON: the caller uses the text itself.
        }
        return null;
    }

    /**
     * The result, as the type the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    public <T> T resultObject() {
        return (T) result;
    }

    public boolean isError() {
        return isError;
    }

    public String message() {
        return message;
    }

    public String errorCode() {
        return errorCode;
    }

    public String exceptionTrace() {
        return exceptionTrace;
    }

    /** The HTTP status when the client knows it, else 0. */
    public int statusCode() {
        return statusCode;
    }

    /** "<HTTP status>/<error code>", leaving out a part that is unknown. */
    public String combinedCode() {
        StringBuilder code = new StringBuilder();
        if (statusCode != 0) {
            code.append(statusCode);
        }
        if (FNObjectUtil.isNonEmptyStr(errorCode)) {
            if (code.length() > 0) {
                code.append('/');
            }
            code.append(errorCode);
        }
        return code.toString();
    }

    boolean isSessionExpired() {
        return statusCode == HttpURLConnection.HTTP_UNAUTHORIZED;
    }
}
