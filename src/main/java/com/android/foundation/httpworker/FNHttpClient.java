/*
 * Performs one blocking HTTP or HTTPS request from a URL, body, extra headers, content type and
 * result type, and wraps the outcome in an FNHttpResponse. doRequest opens the connection through
 * initHttpUrlConnection, which sets headers, writes the body and stores Set-Cookie values in the
 * default CookieManager. It then branches on the status: 0 and codes of 300 or more become errors,
 * others are parsed by evaluateResponse according to the result type. Exceptions are turned into
 * an error response with code -1. Bodies are logged except for the logger's own URL.
 */
package com.android.foundation.httpworker;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNTLSSocketFactory;
import com.android.foundation.FNTimestamp;
import com.android.foundation.json.FNGson;
import com.android.foundation.logger.BNELoggerInfo;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.logger.FNLogUtil;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNNetworkUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNResponseErrorCode;
import com.android.foundation.util.FNTimeUtil;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

public class FNHttpClient {
    private final FNHttpUrl httpUrl;
    private final HttpContentType contentType;
    private final HttpResultType resultType;
    private final Object requestBody;
    private final Map<String, String> headers;

    /**
     * Only the first URL of the request, index 0, is used.
     */
    public FNHttpClient(IHTTPReq req) {
        this(req.urlForIndex(0), req.postContent(), req.requestHeaders(), req.contentType(), req.resultType(),
                req.isVerifyHostName());
    }

    public FNHttpClient(FNHttpUrl httpUrl, Object body, Map<String, String> headers) {
        // Defaults to a JSON request content type and a JSON_FND result, which is parsed straight
        // into FNHttpResponse.
        this(httpUrl, body, headers, HttpContentType.APP_JSON, HttpResultType.JSON_FND);
    }

    public FNHttpClient(FNHttpUrl httpUrl, Object body, Map<String, String> headers, HttpContentType contentType,
                        HttpResultType resultType) {
        this(httpUrl, body, headers, contentType, resultType,false);
    }

    public FNHttpClient(FNHttpUrl httpUrl, Object body, Map<String, String> headers, HttpContentType contentType,
                        HttpResultType resultType,boolean isVerifyHostName) {
        this.httpUrl = httpUrl;
        this.requestBody = body;
        this.headers = headers;
        this.contentType = contentType;
        this.resultType = resultType;
    }

    public FNHttpResponse doRequest(HttpMethod method) {
        // The flag is set to true on every call and cleared only when the host cannot be resolved
        // below.
        FNNetworkUtil.setInternetAvailable(true);
        int responseCode = -1;
        FNHttpResponse response = null;

        // A missing URL fails at once with MOB001 and code -1, before timing or logging starts.
        if (httpUrl == null || httpUrl.noUrl()) {
            return new FNHttpResponse().evaluateError(responseCode, FNResponseErrorCode.MOB001);
        }

        FNTimestamp startTime = FNTimestamp.currentTime();

        try {
            FNLogUtil.sendToLogger(method.toString() + ": " + httpUrl.completeUrl());
            FNApplicationHelper.application().printSelectedObject();
            HttpURLConnection httpUrlConnection = initHttpUrlConnection(method);

            // The logged response code is only updated once the response was handled without an exception
            int statusCode = httpUrlConnection.getResponseCode();
            if (statusCode == 0) {
                response = new FNHttpResponse().evaluateError(statusCode, null);
            } else if (statusCode >= 300) {
                // For 300 and above the message comes from the error stream, so a 404 carries the
                // server's error text as its message.
                String message = readError(httpUrlConnection);
                FNLogUtil.sendToLogger(">>> Error response: " + message);
                response = new FNHttpResponse().evaluateError(message, statusCode);
            } else {
                response = evaluateResponse(httpUrlConnection, statusCode);
            }
            // evaluateResponse can give null, for example when Gson reads an empty JSON_FND body
            // as null; this is reported as 204 with MOB001.
            if(response == null) {
                response = new FNHttpResponse().evaluateError(204, FNResponseErrorCode.MOB001);
            }
            responseCode = statusCode;
        } catch (Exception e) {
            // Only an unresolvable host marks the network as unavailable; timeouts and other I/O
            // failures leave the flag true.
            if (e instanceof UnknownHostException) {
                FNNetworkUtil.setInternetAvailable(false);
            }
            // Any failure, including a parse error, becomes MOB001 with code -1 and the exception
            // attached, so doRequest does not throw.
            response = new FNHttpResponse().evaluateError(-1, FNResponseErrorCode.MOB001, e);
            e.printStackTrace();
        }

        FNTimestamp endTime = FNTimestamp.currentTime();
        // Elapsed time starts after the URL check, so it covers connecting, writing the body and
        // reading the response.
        FNLogUtil.sendToLogger("Response Code : " + responseCode + ", Total Time Taken: "
                + FNTimeUtil.millisDifference(endTime, startTime) + " ms");

        return response;
    }

    private FNHttpResponse evaluateResponse(HttpURLConnection httpUrlConnection, int responseCode) throws IOException {
        FNHttpResponse result = null;
        String json = null;

        // Parsed JSON responses are serialized for logging only when request/response logging is enabled
        BNELoggerInfo info = FNApplicationHelper.application().getLoggerInfo();
        boolean storeReqRes = (info != null && info.isLogHttpReqResEnabled());

        switch (resultType) {
            case STREAM:
                // The stream is handed over unread and left open for the consumer to read.
                result = new FNHttpResponse().addResult(httpUrlConnection.getInputStream(), responseCode);
                break;
            case JSON_FND:
                // The server's JSON is mapped directly onto the fields of FNHttpResponse.
                result = readJson(httpUrlConnection, FNHttpResponse.class);
                if (storeReqRes) {
                    json = FNGson.store().toJson(result);
                }
                break;
            case JSON_DEF:
                // Any JSON is read as generic Gson values such as maps, lists, numbers and
                // strings, then wrapped as the result.
                Object response = readJson(httpUrlConnection, Object.class);
                result = new FNHttpResponse().addResult(response);
                if (storeReqRes) {
                    json = FNGson.store().toJson(response);
                }
                break;
            default:
                // Other result types read the body as text, which is logged whether or not
                // request/response logging is enabled.
                json = readString(httpUrlConnection);
                result = new FNHttpResponse().addResult(json);
                break;
        }
        sendToLogger(json);

        return result;
    }


    private HttpURLConnection initHttpUrlConnection(HttpMethod method)
            throws NoSuchAlgorithmException, IOException, KeyManagementException {
        HttpURLConnection httpUrlConnection;
        // The HTTPS branch reuses the plain setup and only adds the TLS socket factory.
        if (httpUrl.isHttps()) {
            httpUrlConnection = httpsURLConnection(method);
        } else {
            httpUrlConnection = httpURLConnection(method);
        }

        // An InputStream body is copied raw; any other non-empty body is logged and then written
        // as a UTF-8 string.
        if (requestBody instanceof InputStream) {
            OutputStream outStream = httpUrlConnection.getOutputStream();
            FNFileUtil.writeToStream((InputStream) requestBody, outStream, true);
        } else if (FNObjectUtil.isNonEmpty(requestBody)) {
            sendToLogger((String) requestBody);
            try (BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(httpUrlConnection.getOutputStream(), StandardCharsets.UTF_8))) {
                writer.write((String) requestBody);
            }
        }

        // Reading the header fields makes the connection send the request and read the response
        // headers, so this has to follow the body write.
        List<String> cookies = (httpUrlConnection.getHeaderFields() != null) ?
                httpUrlConnection.getHeaderFields().get("Set-Cookie") : null;
        if (FNObjectUtil.isNonEmpty(cookies)) {
            for (String cookie : cookies) {
                // Each non-empty Set-Cookie header adds the first cookie HttpCookie.parse returns
                // to the default CookieManager's store, with a null URI.
                if (FNObjectUtil.isNonEmptyStr(cookie)) {
                    ((CookieManager) CookieManager.getDefault()).getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                }
            }
        }

        return httpUrlConnection;
    }

    private String readString(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream();
             BufferedReader bR = new BufferedReader(new InputStreamReader(in))) {
            // Lines are joined with \n, so \r\n endings and a trailing newline are not kept.
            return bR.lines().collect(Collectors.joining("\n"));
        }
    }

    private <T> T readJson(HttpURLConnection connection, Type type) throws IOException {
        // The reader uses the default charset, while the request body is written as UTF-8.
        try (BufferedReader bR = new BufferedReader(new InputStreamReader(connection.getInputStream()));
             JsonReader jsonReader = new JsonReader(bR)) {
            return FNGson.store().fromJson(jsonReader, type);
        }
    }

    private String readError(HttpURLConnection connection) {
        // getErrorStream is null when the server sent no error body; the resulting exception is
        // caught and its message returned, so this method does not throw.
        try (InputStream in = connection.getErrorStream();
             BufferedReader bR = new BufferedReader(new InputStreamReader(in))) {
            return bR.lines().collect(Collectors.joining("\n"));
        } catch (Exception e) {
            return FNExceptionUtil.getExceptionMessage(e);
        }
    }

    // HTTPS Connection
    private HttpURLConnection httpsURLConnection(HttpMethod method) throws IOException,
            NoSuchAlgorithmException, KeyManagementException {
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection)httpURLConnection(method);

        httpsURLConnection.setSSLSocketFactory(new FNTLSSocketFactory());

        return httpsURLConnection;
    }

    // HTTP Connection
    private HttpURLConnection httpURLConnection(HttpMethod method) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection)new URL(httpUrl.completeUrl()).openConnection();
        // Timeouts are read from application settings anew for each request.
        httpURLConnection.setConnectTimeout(FNApplicationHelper.application().httpConnectionTimeout());
        httpURLConnection.setReadTimeout(FNApplicationHelper.application().httpReadTimeout());

        httpURLConnection.setDoInput(true);
        // Output is enabled only when there is a body, so requests without one send none.
        httpURLConnection.setDoOutput(FNObjectUtil.isNonEmpty(requestBody));

        httpURLConnection.setRequestMethod(method.toString());
        httpURLConnection.setRequestProperty("Content-type", contentType.toString());
        // The User-Agent takes the form deviceType~appVersion/versionCode.
        httpURLConnection.setRequestProperty("User-Agent", FNApplicationHelper.application().deviceType() + "~" + "appVersion/" +
                FNApplicationHelper.application().versionCode());

        httpURLConnection.setRequestProperty("deviceModel", FNApplicationHelper.application().deviceModel());
        httpURLConnection.setRequestProperty("deviceOS", FNApplicationHelper.application().deviceOS());


        // Set before the custom headers, so an entry in headers with the same name, such as
        // Authorization or Content-type, replaces the value set here.
        if (httpUrl.isAuthRequired) {
            httpURLConnection.setRequestProperty("Authorization", httpUrl.getAuthInfo());
        }

        if( !FNObjectUtil.isEmpty(headers)) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        return httpURLConnection;
    }

    private void sendToLogger(String response) {
        // Traffic to the logger's own URL is not logged, so log uploads are not fed back into the
        // log; empty text is skipped too.
        if (!httpUrl.isLoggerUrl && !FNObjectUtil.isEmptyStr(response)) {
            FNLogUtil.sendToLogger(response, true);
        }
    }
}
