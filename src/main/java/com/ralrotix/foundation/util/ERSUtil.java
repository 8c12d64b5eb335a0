package com.ralrotix.foundation.util;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;

import com.ralrotix.foundation.ERSApplication;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNEditText;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.util.FNUtil;

public final class ERSUtil {

	private ERSUtil() {
	}

	/**
	 * Tells the server the session ends (logoutViaMob). With resetDevice the device's session and
	 * saved company data are cleared and the login screen opens, whatever the server answers.
	 * Without it, the answer goes to the activity, which goes on to pick another organisation.
	 */
	public static void doLogout(FNActivity activity, boolean resetDevice) {
		ERSApplication application = FNApplicationHelper.application(ERSApplication.class);
		FNHttpRequest request = application.initRequest("logoutViaMob", new FNView("logout", activity.getClass().getSimpleName()));
		request.setShowInfo(false);
		if (!resetDevice) {
			FNHttpUtil.doRequest(activity, request, true);
			return;
		}
		request.setShowError(false);
		request.setAllowResetDevice(false);
		FNHttpUtil.doRequest(new IHttpCallback() {
			@Override
			public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse response) {
				FNUtil.resetDeviceData();
			}

			@Override
			public void onHttpFailure(IHTTPReq httpReq, FNHttpResponse response) {
				FNUtil.resetDeviceData();
			}
		}, request, true);
	}

	/**
	 * Makes the indicator an eye toggle for the password field: the password starts hidden and
	 * each tap shows or hides it. The indicator is selected, and fully opaque, while it shows.
	 */
	public static void showHidePassword(final FNEditText passwordField, final FNFontViewField indicator) {
		if (passwordField == null || indicator == null)
			return;
		setPasswordVisible(passwordField, indicator, false);
		indicator.setOnClickListener(v -> setPasswordVisible(passwordField, indicator, !indicator.isSelected()));
	}

	private static void setPasswordVisible(FNEditText passwordField, FNFontViewField indicator, boolean visible) {
		int cursor = passwordField.getSelectionEnd();
		passwordField.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
		if (cursor >= 0)
			passwordField.setSelection(cursor);
		indicator.setSelected(visible);
		indicator.setAlpha(visible ? 1f : 0.5f);
	}
}
