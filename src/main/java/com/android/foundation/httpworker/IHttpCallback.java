package com.android.foundation.httpworker;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Receives the outcome of a request sent with FNHttpUtil.doRequest, always on the main thread:
 * onHttpSuccess or onHttpFailure first, then onHttpMsgDlgDismiss once the message dialog is closed
 * (straight away when no dialog is shown).
 */
public interface IHttpCallback {

    void onHttpSuccess(IHTTPReq request, FNHttpResponse response);

    default void onHttpFailure(IHTTPReq request, FNHttpResponse response) {
    }

    default void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse response) {
    }

    /**
     * The fragment the callback belongs to: when it is gone or no longer added, nothing is
     * delivered. Null delivers always.
     */
    default WeakReference<Fragment> currentFragmentRef() {
        return null;
    }
}
