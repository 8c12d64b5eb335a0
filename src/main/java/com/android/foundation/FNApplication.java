package com.android.foundation;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.entity.AppConfigObj;
import com.android.foundation.entity.EOAppVCDetail;
import com.android.foundation.entity.FNUser;
import com.android.foundation.factory.FNUserFactory;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.json.FNGson;
import com.android.foundation.logger.BNEException;
import com.android.foundation.logger.BNELoggerInfo;
import com.android.foundation.logger.FNExceptionUtil;
import com.android.foundation.logger.FNLogUtil;
import com.android.foundation.ui.base.FNActivity;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.model.FNMenuItem;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNUtil;

import org.joda.time.DateTimeZone;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of the application: the current activity, session state, the server configuration, and the
 * stores of the app (plain, app data and secured preferences). Subclasses supply the routing of
 * actions to servers and the per-menu and per-site data.
 */
public abstract class FNApplication extends Application {

	private static final String PREFS = "FNPrefs";
	private static final String APP_DATA_PREFS = "FNAppData";
	private static final String SECURED_PREFS = "FNSecuredData";
	private static final String KEY_APP_CONFIG = "FNAppConfig";

	/**
	 * The menu item the user opened last; menu data and the header follow it.
	 */
	public FNMenuItem lastClickedMenu;

	private WeakReference<FNActivity> currentActivity;
	private AppConfigObj savedAppConfig;
	private EOAppVCDetail appUpgradeDetail;
	private BNELoggerInfo loggerInfo = new BNELoggerInfo();
	private String expServerUrl;
	private String expServerApiKey;

	public FNApplication() {
		FNApplicationHelper.register(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FNApplicationHelper.register(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				track(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				track(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				if (currentActivity != null && currentActivity.get() == activity) {
					currentActivity = null;
				}
			}
		});
	}

	private void track(Activity activity) {
		if (activity instanceof FNActivity) {
			currentActivity = new WeakReference<>((FNActivity) activity);
		}
	}

	/*--------------------------------------------------------------------------
	 * Supplied by the application
	 *------------------------------------------------------------------------*/

	/**
	 * The REST path appended to each server URL of an action.
	 */
	public abstract String restPath(String actionID);

	/**
	 * The base URLs that serve an action, tried in order.
	 */
	public abstract List<String> applicationURLs(String actionID);

	/**
	 * The configuration used while none is saved.
	 */
	public abstract AppConfigObj defaultAppConfig();

	public abstract void storeMenuData(String key, Object data);

	public abstract <T> T menuDataForKey(String key, Class<T> type);

	public abstract void removeStoredMenuData();

	public abstract void storeSiteData(String key, Object data);

	public abstract <T> T siteDataForKey(String key, Class<T> type);

	public abstract void removeStoredSiteData();

	/*--------------------------------------------------------------------------
	 * Activities
	 *------------------------------------------------------------------------*/

	/**
	 * The framework activity in front (the one created or resumed last), or null.
	 */
	public FNActivity getActivity() {
		return currentActivity != null ? currentActivity.get() : null;
	}

	public Context getContext() {
		FNActivity activity = getActivity();
		return activity != null ? activity : this;
	}

	public void startActivityFinishOld(Class<?> activityClass) {
		startActivity(activityClass, null, true, false);
	}

	public void startActivity(Class<?> activityClass, boolean finishOld) {
		startActivity(activityClass, null, finishOld, false);
	}

	public void startActivity(Class<?> activityClass, Bundle bundle, boolean finishOld) {
		startActivity(activityClass, bundle, finishOld, false);
	}

	public void startActivity(Class<?> activityClass, boolean finishOld, boolean clearTask) {
		startActivity(activityClass, null, finishOld, clearTask);
	}

	public void startActivity(Class<?> activityClass, Bundle bundle, boolean finishOld, boolean clearTask) {
		Intent intent = new Intent(getContext(), activityClass);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent, finishOld, clearTask);
	}

	/**
	 * Starts the activity from the one in front; finishOld then finishes that one, and clearTask
	 * starts the new one on a fresh task.
	 */
	public void startActivity(Intent intent, boolean finishOld, boolean clearTask) {
		FNActivity current = getActivity();
		if (clearTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		if (current != null) {
			current.startActivity(intent);
			if (finishOld) {
				current.finish();
			}
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Whether the main screen needs a logged-in user.
	 */
	public boolean isAuthenticationRequired() {
		return true;
	}

	/**
	 * Whether a session may be opened again from the saved login data.
	 */
	public boolean autoLoginEnabled() {
		return true;
	}

	public void cancelAllNotifications() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null) {
			manager.cancelAll();
		}
	}

	/*--------------------------------------------------------------------------
	 * Session
	 *------------------------------------------------------------------------*/

	public FNUser getLoggedInUser() {
		return FNUserFactory.factory().getLoggedInUser();
	}

	public void setLoggedInUser(FNUser user) {
		FNUserFactory.factory().setLoggedInUser(user);
	}

	/**
	 * The selection (company, organisation, site...) the session works on.
	 */
	public Object selectedObject() {
		return null;
	}

	public void printSelectedObject() {
		Object selectedObject = selectedObject();
		if (selectedObject != null) {
			FNLogUtil.sendToLogger("Selected object: " + FNGson.store().toJson(selectedObject));
		}
	}

	public void resetSessionData() {
		setLoggedInUser(null);
		lastClickedMenu = null;
		appUpgradeDetail = null;
	}

	public EOAppVCDetail appUpgradeDetail() {
		return appUpgradeDetail;
	}

	public void setAppUpgradeDetail(EOAppVCDetail appUpgradeDetail) {
		this.appUpgradeDetail = appUpgradeDetail;
	}

	public BNELoginInfo savedLoginInfo() {
		return (BNELoginInfo) getSecuredObjectForKey(BNELoginInfo.class, "login_info");
	}

	/**
	 * Drops the saved login data at logout.
	 */
	public void removeSharedPrefData() {
		securedPreferences().edit().remove("login_info").apply();
	}

	public boolean boolValueForKey(String key) {
		return false;
	}

	public boolean isValidPhoneNumber(String phoneNumber) {
		return FNUtil.isValidMobileNumber(phoneNumber);
	}

	/** Shows the count of a slider row's menu item on its badge; returns whether one shows. None here. */
	public boolean setBadgeCountForMenuItem(FNMenuItem menuItem, FNTextView badgeCountView) {
		badgeCountView.setVisibility(android.view.View.GONE);
		return false;
	}

	public void setProfileDetailOnDrawer(FNUserImage profileImg, FNTextView displayName, FNTextView displayEmail, FNTextView otherDetail) {
		FNUser user = getLoggedInUser();
		if (user == null) {
			return;
		}
		displayName.setText(user.getTitle());
		displayEmail.setText(user.emailID);
		if (FNObjectUtil.isNonEmptyStr(user.orgName)) {
			otherDetail.setText(user.orgName);
		}
		profileImg.setURL(user.objUrl, user.getTitle(), 0);
	}

	/*--------------------------------------------------------------------------
	 * Server configuration
	 *------------------------------------------------------------------------*/

	/**
	 * The saved configuration (see saveAppConfig), else defaultAppConfig().
	 */
	public AppConfigObj appConfigObj() {
		AppConfigObj saved = savedAppConfig();
		return saved != null ? saved : defaultAppConfig();
	}

	/**
	 * Saves the configuration that appConfigObj() returns from now on; null goes back to the default.
	 */
	public void saveAppConfig(AppConfigObj config) {
		savedAppConfig = config;
		SharedPreferences.Editor editor = sharedPreferences().edit();
		if (config == null) {
			editor.remove(KEY_APP_CONFIG);
		} else {
			editor.putString(KEY_APP_CONFIG, FNGson.store().toJson(config));
		}
		editor.commit();
	}

	public AppConfigObj savedAppConfig() {
		if (savedAppConfig == null) {
			String json = sharedPreferences().getString(KEY_APP_CONFIG, null);
			if (FNObjectUtil.isNonEmptyStr(json)) {
				savedAppConfig = FNGson.store().fromJson(AppConfigObj.class, json);
			}
		}
		return savedAppConfig;
	}

	/**
	 * True while a saved (developer-picked) configuration replaces the default one.
	 */
	public boolean useLocalSSOConfig() {
		return savedAppConfig() != null;
	}

	/**
	 * One URL per base of applicationURLs, each with the action's REST path.
	 */
	public List<FNHttpUrl> actionURLs(String actionID) {
		List<FNHttpUrl> urls = new ArrayList<>();
		List<String> bases = applicationURLs(actionID);
		if (bases != null) {
			String path = restPath(actionID);
			for (String base : bases) {
				urls.add(new FNHttpUrl(base, path));
			}
		}
		return urls;
	}

	public int httpConnectionTimeout() {
		return 30000;
	}

	public int httpReadTimeout() {
		return 60000;
	}

	public BNELoggerInfo getLoggerInfo() {
		return loggerInfo;
	}

	public void setLoggerInfo(BNELoggerInfo loggerInfo) {
		this.loggerInfo = loggerInfo;
	}

	/**
	 * The server that takes exception reports, as the login response names it; null clears it.
	 */
	public void storeExpServerInfo(String url, String apiKey) {
		expServerUrl = url;
		expServerApiKey = apiKey;
	}

	public String expServerUrl() {
		return expServerUrl;
	}

	public String expServerApiKey() {
		return expServerApiKey;
	}

	/**
	 * The session context of an exception report.
	 */
	protected BNEException initExceptionMap() {
		BNEException exception = new BNEException();
		FNUser user = getLoggedInUser();
		if (user != null) {
			exception.custUserEmailID = user.emailID;
		}
		exception.osType = deviceOS();
		return exception;
	}

	public BNEException exceptionMap() {
		try {
			return initExceptionMap();
		} catch (RuntimeException e) {
			BNEException exception = new BNEException();
			exception.osType = deviceOS();
			return exception;
		}
	}

	/*--------------------------------------------------------------------------
	 * Stores
	 *------------------------------------------------------------------------*/

	public SharedPreferences sharedPreferences() {
		return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private SharedPreferences appDataPreferences() {
		return getSharedPreferences(APP_DATA_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Login data lives in its own private preferences file, apart from other app data.
	 */
	private SharedPreferences securedPreferences() {
		return getSharedPreferences(SECURED_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The string stored under key, or "" when there is none.
	 */
	public String getPersistedString(String key) {
		return sharedPreferences().getString(key, "");
	}

	public void persistString(String key, String value) {
		sharedPreferences().edit().putString(key, value).apply();
	}

	public <T> T appDataForKey(String key, Class<T> type) {
		String json = appDataPreferences().getString(key, null);
		if (FNObjectUtil.isEmptyStr(json)) {
			return null;
		}
		try {
			return FNGson.store().fromJson(type, json);
		} catch (RuntimeException e) {
			FNExceptionUtil.logException(e);
			return null;
		}
	}

	/**
	 * Stores the value as JSON; null removes the key.
	 */
	public void storeAppData(String key, Object data) {
		if (data == null) {
			removeStoredAppDataForKey(key);
		} else {
			appDataPreferences().edit().putString(key, FNGson.store().toJson(data)).apply();
		}
	}

	public void removeStoredAppDataForKey(String key) {
		appDataPreferences().edit().remove(key).apply();
	}

	public String getSecuredDataForKey(String key) {
		return securedPreferences().getString(key, null);
	}

	public Object getSecuredObjectForKey(Class<?> type, String key) {
		String json = getSecuredDataForKey(key);
		return FNObjectUtil.isNonEmptyStr(json) ? FNGson.store().fromJson(type, json) : null;
	}

	public void storeSecuredData(String key, String json) {
		securedPreferences().edit().putString(key, json).apply();
	}

	/*--------------------------------------------------------------------------
	 * Formats and locale (the logged-in user's in subclasses)
	 *------------------------------------------------------------------------*/

	public boolean isMillitaryTimeFormat() {
		return false;
	}

	/**
	 * Days after Sunday on which a week starts.
	 */
	public int weekStartOffset() {
		return 0;
	}

	/**
	 * The quarter-hour slot at which the store opens.
	 */
	public int storeOpenIndex() {
		return 0;
	}

	public DateTimeZone timezone() {
		return DateTimeZone.getDefault();
	}

	public String timezoneString() {
		return TimeZone.getDefault().getID();
	}

	public String loggedInUserDateTimeFormat() {
		return loggedInUserDateFormat() + " " + loggedInUserTimeFormat();
	}

	public String loggedInUserTimeFormat() {
		return isMillitaryTimeFormat() ? "HH:mm" : "hh:mm a";
	}

	public String loggedInUserDateFormat() {
		return "MM/dd/yyyy";
	}

	public String intgDateFormat() {
		return "yyyy-MM-dd";
	}

	public String intgDateTimeFormat() {
		return "yyyy-MM-dd HH:mm:ss";
	}

	public String headerDateFormat() {
		return "EEE, MMM dd";
	}

	public String phoneFormat() {
		return "XXX-XXX-XXXX";
	}

	public int phoneNumberMaxLength() {
		return 10;
	}

	/**
	 * The region: the logged-in user's, else the SIM's, else the locale's.
	 */
	public String countryCode() {
		FNUser user = getLoggedInUser();
		if (user != null && FNObjectUtil.isNonEmptyStr(user.countryCode())) {
			return user.countryCode().toUpperCase(Locale.US);
		}
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String simCountry = telephonyManager != null ? telephonyManager.getSimCountryIso() : null;
		if (FNObjectUtil.isNonEmptyStr(simCountry)) {
			return simCountry.toUpperCase(Locale.US);
		}
		String localeCountry = Locale.getDefault().getCountry();
		return FNObjectUtil.isNonEmptyStr(localeCountry) ? localeCountry : "US";
	}

	/*--------------------------------------------------------------------------
	 * Device and version
	 *------------------------------------------------------------------------*/

	public String deviceType() {
		return "Android";
	}

	public String deviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String deviceModel() {
		return Build.MODEL;
	}

	public String deviceOS() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/**
	 * The push token the device registered, or "" before it has one.
	 */
	public String deviceToken() {
		return getPersistedString("deviceToken");
	}

	public String versionName() {
		PackageInfo info = packageInfo();
		return info != null && info.versionName != null ? info.versionName : "";
	}

	@SuppressWarnings("deprecation")
	public int versionCode() {
		PackageInfo info = packageInfo();
		return info != null ? info.versionCode : 0;
	}

	public String versionNameString() {
		return "Version " + versionName();
	}

	public String appName() {
		return String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
	}

	private PackageInfo packageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public boolean isPackageInstalled(String packageName, PackageManager packageManager) {
		try {
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

    /** True while the page on screen is a main-menu item (not one opened from another page). */
    public boolean isClickedMenuIsPrimary() {
        Activity activity = getActivity();
        return !(activity instanceof androidx.fragment.app.FragmentActivity)
                || com.android.foundation.ui.base.FNActivity.backStackDepth(((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager()) == 0;
    }

	/**
	 * The view whose action waits for a server answer (disabled meanwhile); the answer enables it again.
	 */
	private android.view.View lastActionView;

	public void setLastActionView(android.view.View view) {
		lastActionView = view;
	}

	public void releaseLastActionView() {
		if (lastActionView != null) {
			lastActionView.setEnabled(true);
			lastActionView.setClickable(true);
			lastActionView = null;
		}
	}
}
