package com.android.foundation.httpworker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNLoginServiceFactory;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.fragment.HeaderFragment;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNResponseErrorCode;
import com.android.foundation.util.FNUtil;

import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds requests and runs them: the HTTP call on a worker thread, the callbacks on the main
 * thread. After onHttpSuccess (or onHttpFailure for an error) the response message is shown in a
 * dialog, unless the request turns that off or there is no message; onHttpMsgDlgDismiss follows
 * when the dialog is closed, or at once when none was shown.
 */
public final class FNHttpUtil {
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "FNHttpWorker");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger pending = new AtomicInteger();
    private static Handler mainHandler;
    private static Dialog busyDialog;
    private static int busyCount;

    static {
        // FNHttpClient keeps the cookies of every reply in the default CookieManager.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    private FNHttpUtil() {
    }

    public static FNHttpRequest initPostRequest(String actionID, FNView view, List<FNHttpUrl> urls) {
        return new FNHttpRequest(actionID, view, HttpMethod.POST, urls);
    }

    public static FNHttpRequest initPostRequest(String actionID, List<FNHttpUrl> urls) {
        return initPostRequest(actionID, null, urls);
    }

    public static FNHttpRequest initGetRequest(String actionID, List<FNHttpUrl> urls) {
        return new FNHttpRequest(actionID, null, HttpMethod.GET, urls);
    }

    public static FNHttpRequest initGetRequest(String actionID, FNHttpUrl url) {
        return initGetRequest(actionID, Collections.singletonList(url));
    }

    /** Sends the request with the busy indicator shown. */
    public static void doRequest(IHttpCallback callback, FNHttpRequest request) {
        doRequest(callback, request, true);
    }

    public static void doRequest(IHttpCallback callback, FNHttpRequest request, boolean showBusy) {
        pending.incrementAndGet();
        if (showBusy) {
            runOnMain(FNHttpUtil::showBusy);
        }
        WORKERS.execute(() -> {
            FNHttpResponse response;
            try {
                response = execute(request);
            } catch (RuntimeException e) {
                // A failing re-login still ends in a callback.
                response = new FNHttpResponse().evaluateError(-1, FNResponseErrorCode.MOB001, e);
            }
            FNHttpResponse result = response;
            runOnMain(() -> {
                if (showBusy) {
                    hideBusy();
                }
                try {
                    deliver(callback, request, result);
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
    }

    /** Sends the request without the busy indicator. */
    public static void doBackgroundRequest(IHttpCallback callback, FNHttpRequest request) {
        doRequest(callback, request, false);
    }

    /** Requests sent whose callbacks have not run yet. */
    public static int pendingRequests() {
        return pending.get();
    }

    /**
     * Runs the request on the calling thread. An expired session of a logged-in user is renewed
     * through the login service and the request sent once more.
     */
    public static FNHttpResponse execute(FNHttpRequest request) {
        FNHttpResponse response = send(request);
        if (response.isSessionExpired() && FNApplicationHelper.application().getLoggedInUser() != null
                && FNLoginServiceFactory.factory().reLogin(request)) {
            response = send(request);
        }
        return response;
    }

    private static FNHttpResponse send(FNHttpRequest request) {
        FNHttpResponse response = new FNHttpClient(request).doRequest(request.requestMethod());
        if (request.doResponseProcessing()) {
            response.deserializeResult(request.resultEntityType(), request.resultKey());
        }
        return response;
    }

    private static void deliver(IHttpCallback callback, FNHttpRequest request, FNHttpResponse response) {
        FNApplicationHelper.application().releaseLastActionView();
        WeakReference<Fragment> fragmentRef = callback.currentFragmentRef();
        if (fragmentRef != null) {
            Fragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
        }
        boolean isError = response.isError();
        Activity activity = FNApplicationHelper.application().getActivity();
        if (isError) {
            callback.onHttpFailure(request, response);
        } else {
            callback.onHttpSuccess(request, response);
            // A page may offer search only once it shows its data: the header asks it again.
            HeaderFragment header = activity instanceof FNActivity ? ((FNActivity) activity).headerFragment() : null;
            if (header != null) header.refreshSearchIcon();
        }

        boolean resetDevice = isError && response.isSessionExpired() && request.isAllowResetDevice()
                && FNApplicationHelper.application().getLoggedInUser() != null;
        boolean showMessage = isError ? request.isShowError() : request.isShowInfo();
        if (showMessage && FNObjectUtil.isNonEmptyStr(response.message()) && activity != null && !activity.isFinishing()) {
            // An error closes through onWarningDismiss, an info message through onDefault.
            new FNAlertDialog(isError ? FNAlertDialog.FNAlertDialogType.warning : FNAlertDialog.FNAlertDialogType.info) {
                @Override
                public void onWarningDismiss() {
                    afterMessage(callback, request, response, resetDevice);
                }

                @Override
                public void onDefault() {
                    afterMessage(callback, request, response, resetDevice);
                }
            }.show(response.message());
        } else {
            afterMessage(callback, request, response, resetDevice);
        }
    }

    private static void afterMessage(IHttpCallback callback, FNHttpRequest request, FNHttpResponse response, boolean resetDevice) {
        callback.onHttpMsgDlgDismiss(request, response);
        if (resetDevice) {
            // The session could not be renewed: back to the login screen.
            FNUtil.resetDeviceData();
        }
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        synchronized (FNHttpUtil.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(task);
    }

    // One indicator for all requests that asked for it; it stays until the last one is answered.
    private static void showBusy() {
        busyCount++;
        if (busyDialog != null && busyDialog.isShowing()) {
            return;
        }
        Activity activity = FNApplicationHelper.application().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        busyDialog = dialog;
    }

    private static void hideBusy() {
        if (busyCount > 0) {
            busyCount--;
        }
        if (busyCount == 0 && busyDialog != null) {
            try {
                busyDialog.dismiss();
            } catch (RuntimeException e) {
                // Its activity has already gone.
            }
            busyDialog = null;
        }
    }
}
