package com.android.foundation.httpworker;

import com.android.foundation.entity.FNView;
import com.android.foundation.json.FNGson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One action sent to the server: its URLs, query parameters, headers and body parameters, and how
 * the reply is to be read and shown. Made by the FNHttpUtil factories; the wire format is
 * described at the top of FNHttpResponse.
 */
public class FNHttpRequest implements IHTTPReq {
    private static final String ACTION_ID = "actionID";
    private static final String OBJECT_HASH = "objectHash";
    private static final String QUERY_PARAM_HASH = "queryParamHash";

    private final String actionID;
    private final FNView view;
    private final HttpMethod method;
    private final List<FNHttpUrl> urls = new ArrayList<>();

    // The request map that becomes the POST body.
    private final Map<String, Object> request = new LinkedHashMap<>();
    private final Map<String, Object> objectHash = new LinkedHashMap<>();
    private final Map<String, Object> queryParamHash = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    private HttpContentType contentType = HttpContentType.APP_JSON;
    private HttpResultType resultType = HttpResultType.JSON_FND;
    private Type resultEntityType;
    private String resultKey = "data";
    private boolean showError = true;
    private boolean showInfo = true;
    private boolean allowResetDevice = true;

    FNHttpRequest(String actionID, FNView view, HttpMethod method, List<FNHttpUrl> urls) {
        this.actionID = actionID;
        this.view = view;
        this.method = method;
        if (urls != null) {
            for (FNHttpUrl url : urls) {
                if (url != null) {
                    this.urls.add(url);
                }
            }
        }
        request.put(ACTION_ID, actionID);
        request.put(OBJECT_HASH, objectHash);
        request.put(QUERY_PARAM_HASH, queryParamHash);
        headers.put(ACTION_ID, actionID);
    }

    public void addToObjectHash(String key, Object value) {
        objectHash.put(key, plain(value));
    }

    public void addToQueryParamHash(String key, Object value) {
        queryParamHash.put(key, plain(value));
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    // Text from a view may be a styled CharSequence, which must travel as its text.
    private static Object plain(Object value) {
        return value instanceof CharSequence ? value.toString() : value;
    }

    @Override
    public String actionId() {
        return actionID;
    }

    @Override
    public FNView getView() {
        return view;
    }

    public HttpMethod requestMethod() {
        return method;
    }

    @Override
    public FNHttpUrl urlForIndex(int index) {
        return index >= 0 && index < urls.size() ? urls.get(index).withQueryParams(queryParamHash) : null;
    }

    @Override
    public String getCurrentUrl() {
        // FNHttpClient sends to the first URL only.
        FNHttpUrl url = urlForIndex(0);
        return url != null ? url.completeUrl() : null;
    }

    @Override
    public Object requestForKey(String path) {
        Object node = request;
        for (String part : path.split("~")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    @Override
    public Object postContent() {
        return method == HttpMethod.GET ? null : FNGson.store().toJson(request);
    }

    @Override
    public Map<String, String> requestHeaders() {
        return headers;
    }

    @Override
    public HttpContentType contentType() {
        return contentType;
    }

    public void setContentType(HttpContentType contentType) {
        this.contentType = contentType;
    }

    @Override
    public HttpResultType resultType() {
        return resultType;
    }

    public void setResultType(HttpResultType resultType) {
        this.resultType = resultType;
    }

    @Override
    public boolean isVerifyHostName() {
        return true;
    }

    /** A Class, or a TypeToken's Type for generic lists and maps. */
    public void setResultEntityType(Type resultEntityType) {
        this.resultEntityType = resultEntityType;
    }

    public Type resultEntityType() {
        return resultEntityType;
    }

    /** Path into the reply, "~" between levels; "data" (the whole payload) by default. */
    public void setResultKey(String resultKey) {
        this.resultKey = resultKey;
    }

    public String resultKey() {
        return resultKey;
    }

    /** Whether the reply is turned into a result object: not for streams, nor without a type. */
    public boolean doResponseProcessing() {
        return resultType != HttpResultType.STREAM && resultEntityType != null;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }

    public boolean isShowError() {
        return showError;
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    public boolean isShowInfo() {
        return showInfo;
    }

    /** Whether an expired session that cannot be renewed logs the user out. */
    public void setAllowResetDevice(boolean allowResetDevice) {
        this.allowResetDevice = allowResetDevice;
    }

    public boolean isAllowResetDevice() {
        return allowResetDevice;
    }
}
