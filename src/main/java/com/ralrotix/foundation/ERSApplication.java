/*
 * Holds the app's session state and the setup shared by all server requests. It keeps the login
 * and company responses in fields and reads the current user from FNUserFactory. Most
 * user-dependent settings (selected object, time zone, date formats, week start, store opening)
 * come from that user and fall back to the base class when no user is set. Per action ID it
 * chooses a REST path and the server URLs, and it adds auth headers and device fields to each
 * request built through initRequest or initPostRequest. Login details are kept as JSON under the
 * secured "login_info" key, and each credential setter reads, changes and rewrites that whole
 * record.
 */
package com.ralrotix.foundation;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ralrotix.foundation.bean.BNECompanyResponse;
import com.ralrotix.foundation.bean.BNELoginCredentials;
import com.ralrotix.foundation.bean.ERSLoginInfo;
import com.ralrotix.foundation.constants.ERSConstants;
import com.ralrotix.foundation.entity.EOCompany;
import com.ralrotix.foundation.entity.EOCurrentUser;
import com.ralrotix.foundation.entity.EOCustomer;
import com.ralrotix.foundation.entity.EOLoginResponse;
import com.ralrotix.foundation.entity.EOSelectedObject;
import com.ralrotix.foundation.entity.EOSharedDevice;
import com.android.foundation.FNApplication;
import com.android.foundation.FNDate;
import com.android.foundation.entity.AppConfigObj;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.DeviceUUIDFactory;
import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.json.FNGson;
import com.android.foundation.logger.BNEException;
import com.android.foundation.logger.FNLogUtil;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.helper.FNClockTask;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUtil;
import com.google.gson.internal.Primitives;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public class ERSApplication extends FNApplication {

	/**
	 * Result of the company lookup. Its companyPK is the fallback in selectedCompanyPk and is
	 * changed in memory by storeSelectedCompanyPk; resetSessionData clears it.
	 */
	private BNECompanyResponse _companyResponse;
	/**
	 * Change this through setLoginResponse so the exception-log server info is updated in step
	 * with it.
	 */
	private EOLoginResponse _loginResponse;
	/**
	 * Built lazily by notifPrefDataKey and never rebuilt once it is non-empty.
	 */
	private String notifPrefdataKey;
	private String notifPrefId;

	@Override
	public Object selectedObject() {
		// The current user's selected object is used first and the login response's second, so the
		// login response supplies it while no current user is set. eoSelectedObject casts this
		// result.
		return getCurrentUser() != null ? getCurrentUser().selectedObjectHash() : getLoginResponse() != null ? getLoginResponse().selectedObjectHash() : null;
	}

	@Override
	public boolean isMillitaryTimeFormat() {
		return getCurrentUser() == null ? false : getCurrentUser().isMillitaryTimeFormat();
	}

	@Override
	public void resetSessionData() {
		// Clears the user held by the user factory and both responses held here, then lets the
		// base class reset its own session state.
		setLoggedInUser(null);
		_loginResponse = null;
		_companyResponse = null;
		super.resetSessionData();
	}

	public BNECompanyResponse getCompanyResponse() {
		return _companyResponse;
	}

	public void setCompanyResponse(BNECompanyResponse companyResponse) {
		this._companyResponse = companyResponse;
	}

	public EOLoginResponse getLoginResponse() {
		return _loginResponse;
	}

	public void setLoginResponse(EOLoginResponse loginResponse) {
		_loginResponse = loginResponse;
		// A null response passes nulls for both the log server URL and the API key, so clearing
		// the login response also replaces the stored exception-server info.
		storeExpServerInfo(loginResponse != null ? loginResponse.exceptionLogServerUrl : null, loginResponse != null ? loginResponse.expMgmtAPIKey : null);
	}

	@Override
	public String restPath(String actionID) {
		// Maps an action ID to a path segment. Near-identical IDs can go to different places:
		// "AjaxBean_loginViaMob" goes to rest/unauth/ajax, "AjaxBean_loginViaMobile" to
		// rest/login/ajax, and "loginViaMob" to "login/".
		switch (actionID) {
			case "employeeNotifData":
				// employeeNotifData is the only action whose own ID is combined with "action".
				return FNUtil.combineUrl(actionID, "action");
			case "AjaxBean_getOTP":
			case "AjaxBean_verifyMobPassword":
			case "AjaxBean_registerUser":
			case "AjaxBean_getCompany":
			case "AjaxBean_getUserDetails":
			case "AjaxBean_registerationUsingGoogleDetailNew":
			case "AjaxBean_verifyOTPNew":
			case "AjaxBean_loginViaMobile":
				return "rest/login/ajax";
			case "loginViaMob":
				return "login/";
			case "sendMessage":
			case "unblockUser":
			case "myInbox":
			case "inviteUser":
			case "forwardMessage":
			case "chatMsgesForGrp":
			case "markProfaneWords":
			case "userList":
			case "blockedUsers":
			case "blockUser":
			case "deleteAllChatDetail":
			case "homeScreenChats":
			case "broadCastMsg":
				// The chat actions share one path, read from a string resource.
				return FNStringUtil.getStringForID(R.string.actionClassChitChat);
			case "AjaxBean_changePassword":
				return "rest/auth/ajax";
			case "AjaxBean_changeCompanyPwd":
			case "AjaxBean_registerSSOUser":
			case "AjaxBean_forgotPassword":
			case "AjaxBean_loginViaMob":
				return "rest/unauth/ajax";
			case "updateProfileImage":
			case "inviteUsers":
			case "saveVendorItemsOffline":
			case "getRanking":
			case "storageLocation":
			case "ERS_getOTP":
			case "ERS_verifyOTP":
			case "massEmailPhoneUpdate":
			case "resolveConflicts":
			case "getEmployeeAndUsers":
				// These actions use their own ID as the path.
				return actionID;
			default:
				// Any ID not listed above, a misspelled one included, falls to "action/".
				return "action/";
		}
	}

	@Override
	public List<String> applicationURLs(String actionID) {

		List<String> urls = new ArrayList<>();

		// In direct-URL mode the action ID is ignored, and every request gets the single SSO URL
		// combined with the action class.
		if (appConfigObj().isDirectUrl) {
			urls.add(FNUtil.combineUrl(ssoUrl(), getActionClass()));
			return urls;
		}

		switch (actionID) {
			case "AjaxBean_verifyOTPNew":
			case "AjaxBean_verifyMobPassword":
			case "AjaxBean_getUserDetails":
			case "AjaxBean_registerUser":
			case "AjaxBean_getCompany":
			case "AjaxBean_getOTP":
			case "AjaxBean_registerationUsingGoogleDetailNew":
			case "AjaxBean_loginViaMob":
			case "AjaxBean_loginViaMobile":
			case "AjaxBean_changeCompanyPwd":
			case "AjaxBean_changePassword":
			case "AjaxBean_registerSSOUser":
			case "AjaxBean_forgotPassword":
				// Each AjaxBean action goes to the SSO base URL alone. An AjaxBean action added to
				// restPath but not to this list falls to the default branch and is sent to
				// instance URLs.
				urls.add(ssoUrl());
				return urls;

			case "employeeNotifData":
			case "userList":
			case "chatMsgesForGrp":
			case "blockedUsers":
			case "sendMessage":
			case "blockUser":
			case "unblockUser":
			case "inviteUser":
			case "deleteAllChatDetail":
			case "homeScreenChats":
			case "myInbox":
			case "markProfaneWords":
			case "forwardMessage":
			case "updateProfileImage":
			case "inviteUsers":
			case "massEmailPhoneUpdate":
			case "saveVendorItemsOffline":
			case "storageLocation":
			case "ERS_getOTP":
			case "ERS_verifyOTP":
			case "broadCastMsg":
			case "resolveConflicts":
			case "getEmployeeAndUsers":
			case "getRanking":
				// Returns the user's own URL list instead of the local list. The result is null
				// when no user is logged in, so callers must handle null.
				return getCurrentUser() != null ? getCurrentUser().tomcatRestUrls() : null;

			default:
				// Every other action goes to the login response's instance URLs, each combined
				// with the action class.
				urls.addAll(loginRespOtherInstanceUrl(getActionClass()));
				return urls;
		}
	}


	/**
	 * Asks the login response for instance URLs for the saved company PK and the selected user PK.
	 * The result is empty when there is no login response or no selected object. Each URL is
	 * combined with actionClassStr unless that string is empty. For example, two instance URLs
	 * with class "X" give two entries, each ending in X.
	 */
	public ArrayList<String> loginRespOtherInstanceUrl(String actionClassStr) {

		EOSelectedObject selectedObject = eoSelectedObject();
		ArrayList<String> resultUrlArray = new ArrayList<>();

		if (getLoginResponse() != null && selectedObject != null) {
			List<String> urlsArray = getLoginResponse().ersAppUrls(scPK(), selectedUserPk());

			for (String instanceURL : urlsArray) {
				if (!FNObjectUtil.isEmptyStr(actionClassStr)) {
					instanceURL = FNUtil.combineUrl(instanceURL, actionClassStr);
				}
				resultUrlArray.add(instanceURL);
			}
		}

		return resultUrlArray;
	}


	public FNHttpRequest initPostRequest(String actionId, View view, List<FNHttpUrl> serverUrls) {
		return initPostRequest(actionId, new FNView(view), serverUrls);
	}

	/**
	 * Uses the caller's server URLs instead of the ones this class picks for the action, but still
	 * applies the same headers and parameters.
	 */
	public FNHttpRequest initPostRequest(String actionID, FNView view, List<FNHttpUrl> serverUrls) {
		FNHttpRequest request = FNHttpUtil.initPostRequest(actionID, view, serverUrls);
		initRequestParam(request);
		return request;
	}

	public FNHttpRequest initRequest(String actionID, View view) {
		return this.initRequest(actionID, new FNView(view));
	}

	public FNHttpRequest initRequest(String actionID, FNView view) {
		// The URLs come from the base class's actionURLs for this action ID.
		FNHttpRequest request = FNHttpUtil.initPostRequest(actionID, view, this.actionURLs(actionID));
		initRequestParam(request);
		return request;
	}

	/**
	 * AUTH_KEY is sent only when the login response holds a non-empty token, so requests before
	 * login go without it. secureToken is added only when the user has one. appName goes into the
	 * query parameters, and the device and app fields go into the object hash.
	 */
	private void initRequestParam(FNHttpRequest r) {
		r.addHeader("AUTH_TYPE_ID", "AUTH_API_KEY_INTG");
		r.addHeader("AUTH_TYPE", "MOBILE_REST");
		if (getLoginResponse() != null && FNObjectUtil.isNonEmptyStr(getLoginResponse().authenticationToken)) {
			r.addHeader("AUTH_KEY", getLoginResponse().authenticationToken);
		}

		r.addHeader("AUTH_UNIQUE_IDENTIFIER", authIdentifier());
		r.addToQueryParamHash("appName", FNStringUtil.getStringForID(R.string.controllerName));
		r.addToObjectHash("deviceType", deviceType());
		r.addToObjectHash("deviceName", deviceName());
		r.addToObjectHash("deviceID", DeviceUUIDFactory.factory().getDeviceUniqueId());
		r.addToObjectHash("appID", FNStringUtil.getStringForID(R.string.appNameID));
		r.addToObjectHash("appVersion", versionName());

		if (!FNObjectUtil.isEmpty(getCurrentUser()) && !FNObjectUtil.isEmpty(getCurrentUser().secureToken))
			r.addToObjectHash("secureToken", getCurrentUser().secureToken);
	}

	/**
	 * Formats: email login gives "<email>_NA_<appNameID>" and mobile login gives
	 * "NA_<mobile>_<appNameID>". With no saved login ID but a logged-in user, the result is
	 * "<emailID>_NA_<appNameID>". With neither, only "_<appNameID>" remains.
	 */
	public String authIdentifier() {
		StringBuilder sb = new StringBuilder();
		if (savedLoginInfo() != null && savedLoginInfo().readableLoginID() != null) {
			if (savedLoginInfo().isEmailLogin)
				sb.append(savedLoginInfo().readableEmailId()).append("_NA");
			else
				sb.append("NA_").append(savedLoginInfo().readableMobileNumber());
		} else if (getLoggedInUser() != null) {
			sb.append(getLoggedInUser().emailID).append("_NA");
		}
		sb.append("_").append(FNStringUtil.getStringForID(R.string.appNameID));
		return sb.toString();
	}

	public String ssoUrl() {
		return appConfigObj().envUrl;
}

	public String getActionClass() {
		return FNStringUtil.getStringForID(R.string.actionClass);
	}

	public EOCurrentUser getCurrentUser() {
		// The cast throws ClassCastException if the factory holds a user of another type.
		return (EOCurrentUser) FNUserFactory.factory().getLoggedInUser();
	}

	public void setCurrentUser(EOCurrentUser currentUser) {
		// The clock is stopped first and then restarted from the new user's serverTime. A null
		// user leaves the clock stopped.
		setLoggedInUser(currentUser);

		FNClockTask.getInstance().stopClock();
		if (currentUser != null) {
			FNClockTask.getInstance().stopClock();
			FNClockTask.getInstance().startClock(currentUser.serverTime);

		}
	}

	@Override
	public ERSLoginInfo savedLoginInfo() {
		// Decoded from secured storage on every call with no caching, so each getter sees the
		// latest write. A missing or empty value gives null.
		String loginInfo = getSecuredDataForKey("login_info");
		return FNObjectUtil.isNonEmptyStr(loginInfo) ? (ERSLoginInfo) FNGson.store().fromJson(ERSLoginInfo.class, loginInfo) : null;
	}

	@Override
	public void removeSharedPrefData() {

		// Rebuilds the record from a blank ERSLoginInfo, so the company PK, passwords, scPK and
		// user PK are dropped every time. Login ID, email flag, mobile password and region are
		// kept unless device sharing is enabled and this device is shared; in that case a blank
		// record is stored. When nothing was stored, the JSON of null is written.
		String loginInfoString = getSecuredDataForKey("login_info");
		ERSLoginInfo loginInfo = new ERSLoginInfo();

		if (FNObjectUtil.isNonEmptyStr(loginInfoString)) {
			ERSLoginInfo storedInfo = (ERSLoginInfo) FNGson.store().fromJson(ERSLoginInfo.class, loginInfoString);

			if (!(isDeviceSharingEnable() && isSharedDevice())) {
				loginInfo.isEmailLogin = storedInfo.isEmailLogin;
				loginInfo.setEncryptLoginId(storedInfo.readableLoginID());
				// A support login's dummy mobile password is not the user's: it is not kept.
				loginInfo.setEncryptMobPassword(FNObjectUtil.isNonEmptyStr(storedInfo.getSupportLoginId()) ? null : storedInfo.readableMobPassword());
				loginInfo.setRegion(storedInfo.region);
			}
		} else
			loginInfo = null;


		storeSecuredData("login_info", FNGson.store().toJson(loginInfo));
		// also clear the shared preference for the notification screen
		getSharedPreferences("NotificationListPref", Context.MODE_PRIVATE).edit().clear().apply();
	}

	@Override
	public boolean boolValueForKey(String key) {
		// The current user's flags, when a user is set, take the place of the base class values.
		return getCurrentUser() != null ? getCurrentUser().boolValueForKey(key) : super.boolValueForKey(key);
	}

	public EOSelectedObject eoSelectedObject() {
		Object selectedObject = selectedObject();
		// The cast throws ClassCastException if selectedObject returns some other type.
		return selectedObject != null ? (EOSelectedObject) selectedObject : null;
	}

	public int weekStartOffset() {
		// Reads from the user's selected site. The base value is used only when no user is logged
		// in.
		return getCurrentUser() == null  ? super.weekStartOffset()  : getCurrentUser().selectedSite().weekStartOffset;
	}

	@Override
	public boolean isValidPhoneNumber(String phoneNumber) {
		String str = FNUtil.stripSeparators(phoneNumber);
		// An empty result is accepted as no number. Otherwise exactly 10 characters must remain,
		// so a 9- or 11-character result fails.
		return FNObjectUtil.isEmptyStr(str) || str.length() == 10;
	}

	@Override
	public void setProfileDetailOnDrawer(final FNUserImage profileImg, FNTextView displayName, FNTextView displayEmail, FNTextView otherDetail) {
		// With no user, the drawer is left as it is.
		if (getCurrentUser() == null)
			return;

		displayName.setText(getCurrentUser().getTitle());
		displayEmail.setText(getCurrentUser().loginID());
		if(!FNObjectUtil.isEmpty(getCurrentUser().orgName)) {
			otherDetail.setText(getCurrentUser().orgName);
		}
		if (!FNObjectUtil.isEmpty(getCurrentUser().profilePicture)) {
			// The profile picture's presigned URL is fetched first. On success it is stored in
			// objUrl before the image loads; on failure the image loads with whatever objUrl
			// already holds. A user without a picture loads at once. Errors and info messages are
			// silenced for this request.
			String url = "/getPresignedURL/" + getCurrentUser().profilePicture.primaryKey;
			FNHttpRequest request = FNHttpUtil.initGetRequest("loadCurrentUserProfileImg", getCurrentUser().tomcatRestUrlsForImageDownload(url));
			request.addHeader("STR_SECURE_API_KEY", getCurrentUser().darSecureKey());
			request.setShowError(false);
			request.setShowInfo(false);
			request.setResultEntityType(String.class);
			request.setAllowResetDevice(false);
			request.setResultKey("data~fileURL");
			FNHttpUtil.doRequest(new IHttpCallback() {

				@Override
				public void onHttpSuccess(IHTTPReq httpReq, FNHttpResponse response) {
					getCurrentUser().objUrl = (String) response.resultObject();
					loadProfileImage(profileImg);
				}

				@Override
				public void onHttpFailure(IHTTPReq httpReq, FNHttpResponse response) {
					loadProfileImage(profileImg);
				}

				@Override
				public WeakReference<Fragment> currentFragmentRef() {
					// No fragment is tied to this callback.
					return null;
				}
			}, request, false);
		} else {
			loadProfileImage(profileImg);
		}

	}

	public boolean setBadgeCountForMenuItem(FNMenuItem menuItem, FNTextView badgeCountView) {
		// The badge shows only for the message menu item and only when the unread count is above
		// zero, and true is returned only then. In every other case the view is hidden.
		if (menuItem != null && menuItem.getId().equalsIgnoreCase(FNStringUtil.getStringForID(R.string.RES_MENU_MESSAGE)) && getCurrentUser().unreadMsg > 0) {
			badgeCountView.setVisibility(View.VISIBLE);
			badgeCountView.setText(getCurrentUser().unreadMsgCountString());
			return true;
		} else
			badgeCountView.setVisibility(View.GONE);
		return false;
	}


	public String notifPrefDataKey() {
		if (FNObjectUtil.isEmptyStr(notifPrefdataKey))
			notifPrefdataKey = notifPrefId() + "~" + FNStringUtil.getStringForID(R.string.notif_pref_data_key);
		return notifPrefdataKey;
	}

	public String notifPrefId() {
		if (FNObjectUtil.isEmptyStr(notifPrefId))
			notifPrefId = FNStringUtil.getStringForID(R.string.notif_pref_id);
		return notifPrefId;
	}

	public int storeOpenIndex() {
		// Like weekStartOffset, this reads the selected site and uses the base value only when no
		// user is set.
		return getCurrentUser() == null ? super.storeOpenIndex() : getCurrentUser().selectedSite().storeOpenIndex;
	}

	/** The selected site's business date now: its business day starts at the store's opening. */
	public FNDate currentBusiDate() {
		// storeOpenIndex counts 15-minute slots. An index of 24 moves the clock back 360 minutes,
		// so 05:30 in the site's zone becomes 23:30 and still falls on the previous business date.
		return FNTimeUtil.currentTime().withZone(timezone()).offsetMinutes(-storeOpenIndex() * 15).toFnDate();
	}

	@Override
	protected BNEException initExceptionMap() {
		BNEException exception = new BNEException();
		EOSelectedObject selectObject = eoSelectedObject();
		EOLoginResponse loginResponse = getLoginResponse();
		Long scPK = selectObject != null ? selectObject.scPK : null;
		Long scuPK = selectObject != null ? selectObject.scuPK : null;
		Long ssPK = selectObject != null ? selectObject.ssPK : null;

		if(loginResponse != null && scPK != null){
			EOCustomer customer = loginResponse.customerFor(scPK);
			ERSLoginInfo loginInfo = savedLoginInfo();
			if (customer != null) {
				exception.customerEmailID = customer.emailID;
				exception.customerPk = scPK;
				exception.schema = FNObjectUtil.join('~', customer.org, customer.schemaName);
			} else if (FNObjectUtil.isNonEmpty(loginInfo) && FNObjectUtil.isNonEmptyStr(loginInfo.readableEmailId())){
				exception.custUserEmailID = loginInfo.readableEmailId();
			}
		}

		if(getCurrentUser() != null && getCurrentUser().selectedSite() != null)
			exception.siteMainID = getCurrentUser().selectedSite().textDescription;

		if (scuPK != null)
			exception.custUserPK = scuPK;

		if (ssPK != null)
			exception.sitePk = ssPK;

		exception.osType = deviceOS();

		return exception;
	}

	@Override
	public AppConfigObj defaultAppConfig() {
		// Builds the fallback config from a fixed environment URL and a version ID read from a
		// string resource.
		AppConfigObj configObj = new AppConfigObj();
			configObj.setEnvUrl("https://auth.example/GlobalSSO/");
			configObj.setEnvVersionId(FNStringUtil.getStringForID(R.string.defaultEnvVersionId));
		return configObj;
	}

	@Override
	public void storeMenuData(String key, Object data) {
		// Menu data is one map stored under the id of the last clicked menu. It is read, changed
		// and written back whole. Nothing is saved when no menu has been clicked.
		if (lastClickedMenu == null)
			return;
		Map<String, Object> map = appDataForKey(lastClickedMenu.getId(), Map.class);
		if (map == null)
			map = new HashMap<>();
		map.put(key, data);
		storeAppData(lastClickedMenu.getId(), map);
	}

	@Override
	public void storeSiteData(String key, Object data) {
		if (getCurrentUser() == null)
			return;
		// Site data is one map stored under the selected site's primary key written as a string.
		Long siteId = getCurrentUser().selectedSite().primaryKey;
		Map<String, Object> map = appDataForKey(String.valueOf(siteId), Map.class);
		if (map == null)
			map = new HashMap<>();
		map.put(key, data);
		storeAppData(String.valueOf(siteId), map);
	}

	@Override
	public <T> T menuDataForKey(String key, Class<T> type) {
		if (lastClickedMenu == null)
			return null;
		Map<String, Object> map = appDataForKey(lastClickedMenu.getId(), Map.class);

		// Primitives.wrap lets callers pass a primitive class. For example, int.class casts
		// through Integer. A missing map or key gives null, and a value of another type throws
		// ClassCastException.
		return map == null || !map.containsKey(key) ? null : Primitives.wrap(type).cast(map.get(key));
	}

	@Override
	public <T> T siteDataForKey(String key, Class<T> type) {
		if (getCurrentUser() == null)
			return null;
		Map<String, Object> map = appDataForKey(String.valueOf(getCurrentUser().selectedSite().primaryKey), Map.class);

		return map == null || !map.containsKey(key) ? null : Primitives.wrap(type).cast(map.get(key));
	}

	@Override
	public void removeStoredMenuData() {
		if (lastClickedMenu == null)
			return;
		removeStoredAppDataForKey(lastClickedMenu.getId());
	}

	@Override
	public void removeStoredSiteData() {
		if (getCurrentUser() == null)
			return;
		removeStoredAppDataForKey(String.valueOf(getCurrentUser().selectedSite().primaryKey));
	}

	public boolean bypassAuthCode() {
		return getResources().getBoolean(R.bool.bypass_activation_code);
	}

	public void saveLoginCredentials(BNELoginCredentials credential) {
		// The stored record is loaded first so its other fields survive, such as the company PK,
		// scPK and user credentials. A new record is created only when none exists. Login ID,
		// mobile password and region are always overwritten.
		ERSLoginInfo loginInfo = (ERSLoginInfo) getSecuredObjectForKey(ERSLoginInfo.class, "login_info");
		loginInfo = loginInfo != null ? loginInfo : new ERSLoginInfo(credential.isEmailLogin);
		loginInfo.isEmailLogin = credential.isEmailLogin;
		loginInfo.setEncryptLoginId(credential.loginIDValue());
		loginInfo.setEncryptMobPassword(credential.getMobPassword());
		loginInfo.setRegion(credential.country);
		storeSecuredData("login_info", FNGson.store().toJson(loginInfo));
	}

	public String emailID() {
		// The saved email is used first, then the current user's email, then "".
		return savedLoginInfo() != null && FNObjectUtil.isNonEmpty(savedLoginInfo().readableEmailId()) ? savedLoginInfo().readableEmailId()
				: (getCurrentUser() != null ? getCurrentUser().emailID : "");
	}

	public void storeSelectedCompanyPk(Long selectedCompanyPk, String secCopassword) {
		// The in-memory response is always updated. The saved record is updated only if one
		// exists, so with no record the choice lasts only for this session.
		if (_companyResponse != null)
			_companyResponse.companyPK = selectedCompanyPk;

		ERSLoginInfo loginInfo = savedLoginInfo();
		if(FNObjectUtil.isEmpty(loginInfo))
			return;
		loginInfo.secCompanyPK = selectedCompanyPk;
		loginInfo.setEncryptPassword(secCopassword);
		storeSecuredData("login_info", FNGson.store().toJson(loginInfo));
	}

	public Long selectedCompanyPk() {
		ERSLoginInfo loginInfo = savedLoginInfo();
		// The saved company PK wins over the one in the company response.
		return loginInfo != null && loginInfo.secCompanyPK != null ? loginInfo.secCompanyPK
				: (_companyResponse != null ? _companyResponse.companyPK : null);
	}

	public String password() {
		return savedLoginInfo() != null ? savedLoginInfo().readablePassword() : "";
	}

	/**
	 * Updates both the selected object and the saved record. With no saved record, the change is
	 * not persisted.
	 */
	public void putScPk(Long scPK) {
		EOSelectedObject selectedObject = eoSelectedObject();
		if (selectedObject != null)
			selectedObject.scPK = scPK;
		ERSLoginInfo loginInfo = savedLoginInfo();
		if (loginInfo != null) {
			loginInfo.scPK = scPK;
			storeSecuredData("login_info", FNGson.store().toJson(loginInfo));
		}
	}

	public Long scPK() {
		ERSLoginInfo saveLoginInfo = savedLoginInfo();
		// When a saved record exists, its scPK is returned even if it is null. The selected object
		// is used only when no record exists.
		return saveLoginInfo != null ? saveLoginInfo.scPK : selectedObject() != null ? eoSelectedObject().scPK : null;
	}

	/**
	 * The user PK goes to the selected object and, with the password, to the saved record. With no
	 * saved record, nothing is persisted.
	 */
	public void storeUserCredentials(long userPk, String userPassword) {
		EOSelectedObject selectedObject = eoSelectedObject();
		if (selectedObject != null)
			selectedObject.userPK = userPk;
		ERSLoginInfo loginInfo = savedLoginInfo();
		if (loginInfo != null) {
			loginInfo.secAuthUserPK = userPk;
			loginInfo.setEncryptUserPassword(userPassword);
			storeSecuredData("login_info", FNGson.store().toJson(loginInfo));
		}
	}

	/**
	 * Clears only the user PK and user password and leaves the login ID and company fields in
	 * place.
	 */
	public void deleteUserCredentials() {
		ERSLoginInfo loginInfo = savedLoginInfo();
		if (loginInfo != null) {
			loginInfo.secAuthUserPK = null;
			loginInfo.setEncryptUserPassword(null);
			storeSecuredData("login_info", FNGson.store().toJson(loginInfo));
		}
	}

	public Long selectedUserPk() {
		ERSLoginInfo loginInfo = savedLoginInfo();
		// Uses the same rule as scPK: an existing record's secAuthUserPK wins even when it is
		// null.
		return loginInfo != null ? loginInfo.secAuthUserPK :
				selectedObject() != null ? eoSelectedObject().userPK : null;
	}

	public String userPassword() {
		ERSLoginInfo loginInfo = savedLoginInfo();
		return loginInfo != null ? loginInfo.readableUserPassword() : "";
	}

	public EOCustomer selectedCustUser() {
		// Looks up the customer for the saved or selected company PK in the current login
		// response.
		return getLoginResponse().eoCustUser(scPK());
	}

	public EOCompany selectedCompany() {
		return getCompanyResponse().companyForPK(selectedCompanyPk());
	}

	public DateTimeZone timezone() {
		TimeZone timeZone = getCurrentUser() != null ? getCurrentUser().timeZone() : null;
		// The user's time zone is used when it is set; otherwise the base zone is used.
		return timeZone != null ? DateTimeZone.forTimeZone(timeZone) : super.timezone();
	}

	public String timezoneString() {
		String currentUserTimeZone = getCurrentUser() != null ? getCurrentUser().timeZoneString() : null;
		// A null or empty user zone string falls back to the base value.
		return !FNObjectUtil.isNonEmptyStr(currentUserTimeZone) ? super.timezoneString() : currentUserTimeZone;
	}

	public String loggedInUserDateTimeFormat() {
		return !FNObjectUtil.isEmpty(getCurrentUser()) ? getCurrentUser().userDateTimeFormat() : super.loggedInUserDateTimeFormat();
	}

	public String loggedInUserTimeFormat() {
		return !FNObjectUtil.isEmpty(getCurrentUser()) ? getCurrentUser().userTimeFormat() : super.loggedInUserTimeFormat();
	}

	public String loggedInUserDateFormat() {
		return !FNObjectUtil.isEmpty(getCurrentUser()) ? getCurrentUser().userDateFormat() : super.loggedInUserDateFormat();
	}

	public String intgDateFormat() {
		return !FNObjectUtil.isEmpty(getCurrentUser()) ? getCurrentUser().intgDateFormat() : super.intgDateFormat();
	}

	public String intgDateTimeFormat() {
		return !FNObjectUtil.isEmpty(getCurrentUser()) ? getCurrentUser().intgDateTimeFormat() : super.intgDateTimeFormat();
	}

	public String headerDateFormat() {
		return !FNObjectUtil.isEmpty(getCurrentUser()) ? getCurrentUser().hdrDateFormat() : super.headerDateFormat();
	}

	public String phoneFormat() {
		return getCurrentUser() != null ? getCurrentUser().phoneNumberFormat() : super.phoneFormat();
	}

	public int phoneNumberMaxLength() {
		return getCurrentUser() != null ? getCurrentUser().phoneNumberMaxLength() : super.phoneNumberMaxLength();
	}

	private void loadProfileImage(FNUserImage profileImg){
		if (FNObjectUtil.isNonEmptyStr(getCurrentUser().getTitle()))
			profileImg.setURL(getCurrentUser().objUrl, getCurrentUser().getTitle(), R.drawable.avatar);
		else
			profileImg.setURL(getCurrentUser().objUrl, R.drawable.avatar);
	}

	public boolean showEmailAndNotificationSettingInSch() {
		return getResources().getBoolean(R.bool.showEmailAndNotificationSettingInSch);
	}

	public boolean showThresholdSettingInDAR () {
		return getResources().getBoolean(R.bool.showThresholdSettingInDAR);
	}

	public ArrayList<Uri> sharedDeviceContentUris(){
		ArrayList<Uri> list = new ArrayList<>();
		// Adds one content URI with path "/ers" for each configured package that is installed;
		// packages that are not installed are skipped.
		for (String packageName : getResources().getStringArray(R.array.shared_device_app_packages)) {
			if(isPackageInstalled(packageName, getPackageManager()))
				list.add(Uri.parse("content://" + packageName + "/ers"));
		}
		return list;
	}

	/**
	 * Queries each provider in turn, and the first one that returns a row with a non-empty value
	 * wins. A failed query is logged and that provider is skipped. The cursor is closed on every
	 * path that opened one.
	 */
	public EOSharedDevice sharedDevice() {
		for (Uri sharedDeviceUri : sharedDeviceContentUris()) {
			Cursor serverCursor = null;

			try {
				serverCursor = getContentResolver().query(sharedDeviceUri, null, "key = ?", ERSConstants.SELECTION_ARG_SHAREDDEVICE, null);
			}catch (Exception e) {
				FNLogUtil.sendToLogger(e.getMessage());
			}

			if (serverCursor != null && serverCursor.moveToFirst()) {
				String result = serverCursor.getString(serverCursor.getColumnIndex("value"));
				serverCursor.close();
				if (FNObjectUtil.isNonEmptyStr(result))
					return (EOSharedDevice) FNGson.store().fromJson(EOSharedDevice.class, result);
			} else if (serverCursor != null)
				serverCursor.close();
		}
		return null;
	}

	public boolean isDeviceSharingEnable(){
		return getResources().getBoolean(R.bool.isDeviceSharingEnable);
	}

	public boolean isSharedDevice(){
		// Queries the providers again on each call; the result is not cached.
		return sharedDevice() != null;
	}

	public boolean isClockRequest() {
		// Requires both the user's flag and the resource flag.
		return getCurrentUser().enableClockInAltaSchedule && getResources().getBoolean(R.bool.isClockRequest);
	}

	public boolean isScheduleRequest() {
		// Unlike isClockRequest, this checks that a user exists before reading the user's flag.
		return FNObjectUtil.isNonEmpty(getCurrentUser()) && getCurrentUser().enableScheduleInAltaClock && getResources().getBoolean(R.bool.isScheduleRequest);
	}

	public Integer generateOTPInterval() {
		return getResources().getInteger(R.integer.generateOTPInterval);
	}

	public String deviceRegionCode() {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// The network country from the phone network is preferred. When it is empty, the base
			// countryCode is used.
			if (FNObjectUtil.isNonEmptyStr(telephonyManager.getNetworkCountryIso()))
				return telephonyManager.getNetworkCountryIso();
			return countryCode();
	}

	public boolean isEmailLogin() {
		ERSLoginInfo loginInfo = savedLoginInfo();
		// True only when the saved record has a non-empty email.
		return loginInfo != null && FNObjectUtil.isNonEmptyStr(loginInfo.readableEmailId());
	}

	public String mobileNumber() {
		// The saved mobile number is used first, then the current user's cell number, then "".
		return savedLoginInfo() != null && FNObjectUtil.isNonEmpty(savedLoginInfo().readableMobileNumber()) ? savedLoginInfo().readableMobileNumber()
				: getCurrentUser() != null ? getCurrentUser().cellNumber : "";
	}

	public Integer otpLength() {
		return getResources().getInteger(R.integer.otpLength);
	}

	public boolean refetchServerTimeOnMainActivityResume() {
		return getResources().getBoolean(R.bool.refetchServerTimeOnMainActivityResume);
	}

	public int defaultCharCountForPlaceSearch() {
		return getResources().getInteger(R.integer.defaultCharCountForPlaceSearch);
	}

	public String placesAPIKey() {
		// The debug key is chosen when the local SSO config is in use.
		return FNStringUtil.getStringForID(useLocalSSOConfig() ? R.string.google_place_api_debug_key : R.string.google_place_api_key);
	}

	public boolean testingOTP() {
		return getResources().getBoolean(R.bool.testingOTP);
	}

	public boolean syncCalendarStatus(){
		String syncCalendarStatus = getPersistedString("ENABLE_SYNC_CAL");
		// Calendar sync counts as on when the stored setting is empty or "Yes". Any other value
		// turns it off.
		return "".equals(syncCalendarStatus) || syncCalendarStatus.equals("Yes");
	}

		public int minCharCountForSiteSearch() {
		return getResources().getInteger(R.integer.min_char_count_for_site_search);
	}
}
