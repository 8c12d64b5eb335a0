/*
 * Writes exceptions and messages to logcat and can turn them into reports for the exception
 * server. A report starts from the application's exception map and gets the message, stack trace,
 * time and app version. It is then serialised with FNGson and posted by send on one background
 * thread. logHttpException reports every time; the other two methods report only when sendToServer
 * is true.
 */
package com.android.foundation.logger;

import android.util.Log;

import com.android.foundation.FNApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.httpworker.FNHttpClient;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.HttpMethod;
import com.android.foundation.json.FNGson;
import com.android.foundation.util.FNObjectUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Logs exceptions and, when asked to and once the login response has named an exception server,
 * posts a report (BNEException as JSON) to that server in the background.
 */
public final class FNExceptionUtil {

	private static final String TAG = "FNException";

	/**
	 * One daemon thread, so reports go out one at a time in the order they were queued, and the
	 * thread never keeps the process alive.
	 */
	private static final ExecutorService REPORTER = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "FNExceptionReporter");
		thread.setDaemon(true);
		return thread;
	});

	private FNExceptionUtil() {
	}

	public static void logException(Exception e) {
		logException(e, false);
	}

	public static void logException(Exception e, boolean sendToServer) {
		Log.e(TAG, getExceptionMessage(e), e);
		if (sendToServer) {
			BNEException report = newReport(getExceptionMessage(e), stackTrace(e));
			report.tag = "EXCEPTION";
			send(report);
		}
	}

	public static void logException(String message, boolean sendToServer) {
		Log.e(TAG, String.valueOf(message));
		if (sendToServer) {
			BNEException report = newReport(message, null);
			report.tag = "MESSAGE";
			send(report);
		}
	}

	/**
	 * A failed HTTP call: always reported.
	 */
	public static void logHttpException(Exception e, String url, String actionId, Object code, String tag) {
		Log.e(TAG, actionId + " " + url + " " + code, e);
		BNEException report = newReport(getExceptionMessage(e), stackTrace(e));
		report.url = url;
		report.actionId = actionId;
		// A null code stays null instead of becoming the text "null".
		report.code = code != null ? String.valueOf(code) : null;
		report.tag = tag;
		send(report);
	}

	public static String getExceptionMessage(Exception e) {
		if (e == null) {
			return "";
		}
		// A null exception gives an empty string, and an exception without a message gives its
		// class name, e.g. java.lang.NullPointerException.
		return FNObjectUtil.isNonEmptyStr(e.getMessage()) ? e.getMessage() : e.getClass().getName();
	}

	private static String stackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	private static BNEException newReport(String message, String trace) {
		FNApplication application = FNApplicationHelper.application();
		// Without an application the report carries no session context, only what the caller and
		// this method set.
		BNEException report = application != null ? application.exceptionMap() : new BNEException();
		report.message = message;
		report.stackTrace = trace;
		report.time = System.currentTimeMillis();
		if (application != null) {
			report.appVersion = application.versionName();
		}
		return report;
	}

	private static void send(BNEException report) {
		FNApplication application = FNApplicationHelper.application();
		// With no application or no exception server URL the report is dropped quietly, after its
		// logcat entry has been written.
		if (application == null || FNObjectUtil.isEmptyStr(application.expServerUrl())) {
			return;
		}
		String serverUrl = application.expServerUrl();
		String apiKey = application.expServerApiKey();
		// Serialised here on the caller's thread, so the report is sent as it stands now, whatever
		// changes to it later.
		String body = FNGson.store().toJson(report);
		REPORTER.execute(() -> {
			FNHttpUrl url = new FNHttpUrl(serverUrl);
			// The report's own body is not written to the debug log.
			url.isLoggerUrl = true;
			Map<String, String> headers = new HashMap<>();
			if (FNObjectUtil.isNonEmptyStr(apiKey)) {
				// The key header is added only when a key is set.
				headers.put("API_KEY", apiKey);
			}
			new FNHttpClient(url, body, headers).doRequest(HttpMethod.POST);
		});
	}
}
