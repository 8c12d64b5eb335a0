package com.android.foundation;

import com.android.foundation.bean.BNEAppInfo;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.util.FNUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Loads the list of applications and their environments from the current server
 * (GET envUrl + "appConfig", action "appConfig", the list under "data") and hands it to the
 * callback on the main thread; null when the load fails. The list loaded last stays at hand for
 * the URL picker.
 */
public class FNAppConfigLoadTask<T extends BNEAppInfo> implements IHttpCallback {

	public interface Callback<T> {
		void onAppConfigLoaded(ArrayList<T> entityList);
	}

	private static ArrayList<? extends BNEAppInfo> loaded = new ArrayList<>();
	private final Callback<T> callback;
	private final boolean showBusy;

	public FNAppConfigLoadTask(Callback<T> callback, boolean showBusy) {
		this.callback = callback;
		this.showBusy = showBusy;
	}

	public void loadAppConfig() {
		String url = FNUtil.combineUrl(FNApplicationHelper.application().appConfigObj().envUrl, "appConfig");
		FNHttpRequest request = FNHttpUtil.initGetRequest("appConfig", new FNHttpUrl(url));
		request.setResultEntityType(new TypeToken<ArrayList<BNEAppInfo>>() {
		}.getType());
		request.setShowError(false);
		request.setShowInfo(false);
		request.setAllowResetDevice(false);
		FNHttpUtil.doRequest(this, request, showBusy);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onHttpSuccess(IHTTPReq request, FNHttpResponse response) {
		ArrayList<T> list = response.isError() ? null : (ArrayList<T>) response.resultObject();
		if (list != null)
			loaded = list;
		callback.onAppConfigLoaded(list);
	}

	public static ArrayList<? extends BNEAppInfo> loadedAppInfos() {
		return loaded;
	}

	@Override
	public void onHttpFailure(IHTTPReq request, FNHttpResponse response) {
		callback.onAppConfigLoaded(null);
	}
}
