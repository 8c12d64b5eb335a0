/*
 * Main screen activity that ties session handling to app-wide state held by ERSApplication: on
 * resume it returns to the splash screen when authentication is required but no current user
 * exists, and otherwise may resync a clock from the server's GMT time. Site, organisation and
 * company switches write into the shared selected-object record, and the last two clear it along
 * with saved credentials before opening a chooser activity. A shared-device flag is kept as a JSON
 * row in a content provider, read and written asynchronously, and on screen timeout its result
 * decides between logout and stopping the timeout scheduler. HTTP replies come back through
 * onHttpSuccess, keyed by action id.
 */
package com.ralrotix.foundation.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.ralrotix.foundation.ERSApplication;
import com.ralrotix.foundation.R;
import com.ralrotix.foundation.constants.ERSConstants;
import com.ralrotix.foundation.entity.EOCurrentUser;
import com.ralrotix.foundation.entity.EOSelectedObject;
import com.ralrotix.foundation.entity.EOSharedDevice;
import com.ralrotix.foundation.entity.EOSiteMain;
import com.ralrotix.foundation.provider.ERSAsynQueryTask;
import com.ralrotix.foundation.provider.ERSQueryEnum;
import com.ralrotix.foundation.provider.ERSQueryRequest;
import com.ralrotix.foundation.ui.fragment.ERSHeaderFragment;
import com.ralrotix.foundation.util.ERSUtil;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.entity.FNView;
import com.android.foundation.factory.FNSplashScreenFactory;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpUtil;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.json.FNGson;
import com.android.foundation.ui.activities.FNMainActivity;
import com.android.foundation.ui.base.FNFragment;
import com.android.foundation.ui.component.FNAlertDialog;
import com.android.foundation.ui.helper.FNClockTask;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;

public class ERSMainActivity extends FNMainActivity {
    @Override
    protected void logoutRequest() {
        // The base logout runs first, then the app-specific logout with true; changeOrg calls the
        // same helper with false.
        super.logoutRequest();
        ERSUtil.doLogout(this, true);
    }

    @Override
    protected FNFragment headerFragmentInstance() {
        // The header comes from the last clicked menu item when it supplies one, otherwise a new
        // default ERSHeaderFragment.
        if(application().lastClickedMenu != null  && application().lastClickedMenu.headerFragmentInstance() != null)
            return  application().lastClickedMenu.headerFragmentInstance();
        else
           return new ERSHeaderFragment();
    }

    /**
     * Dereferences currentUser() without a null check, so it needs a logged-in user.
     */
    public EOSiteMain selectedSite(){return this.currentUser().selectedSite(); }

    public EOCurrentUser currentUser(){return ERSMainActivity.this.ersApplication().getCurrentUser();}

    public EOSelectedObject selectedObject(){
        return this.ersApplication().eoSelectedObject();
    }

    public ERSApplication ersApplication(){return  FNApplicationHelper.application(ERSApplication.class);}

    @Override
    public void doFilter(Object object) {
        // Filter selections are handled as sites; any other object type fails the cast with
        // ClassCastException.
        ERSMainActivity.this.changeSite((EOSiteMain)object);}

    public void changeSite(EOSiteMain selSite){
        // The key is stored in the shared record before the data fragment and header are told, so
        // both see the same site; the dataContainer view must hold an FNFragment for the cast to
        // succeed.
        this.selectedObject().ssPK = selSite.primaryKey;

        ((FNFragment)findFragmentById(R.id.dataContainer)).changeSite(selSite.primaryKey);
        this.headerFragment().updateSubTitle();
    }

    @Override
    protected void onMainActivityResume() {
        super.onMainActivityResume();
        // With authentication required and no user, the task is cleared and the splash activity
        // restarted, so back navigation cannot return here; finish() ends this instance too.
        if (ERSMainActivity.this.application().isAuthenticationRequired() && this.currentUser() == null) {
            Intent i= new Intent(this, FNSplashScreenFactory.factory().activityClass());
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else {
            FNTimeUtil.setDefaultTimezone(null);
            // Server time is fetched only when the application asks for it and a user is logged
            // in; the reply arrives in onHttpSuccess under getGMTTime.
            if (this.ersApplication().refetchServerTimeOnMainActivityResume()) {
                if (ERSMainActivity.this.currentUser() != null)
                    refetchServerTime();
            }
        }
    }

    public void refetchServerTime(){
        // Runs in the background with error and info display and device reset turned off, so a
        // failed time sync stays silent; the body is parsed into ServerTime.
        FNHttpRequest request = this.ersApplication().initRequest("getGMTTime", new FNView("refetchServerTime", this.getClass().getSimpleName()));
        request.setShowError(false);
        request.setShowInfo(false);
        request.setAllowResetDevice(false);
        request.setResultEntityType(ServerTime.class);
        FNHttpUtil.doBackgroundRequest(this, request);
    }

    /**
     * Result shape of getGMTTime; gmtTime seeds the shared clock in onHttpSuccess.
     */
    protected static class ServerTime {
        public long gmtTime;
    }

    public void changeCompany(){
        // Selections and credentials are cleared before the company chooser opens and this
        // activity finishes.
        resetSelectedObjectHash();
        Intent intent = new Intent(this, ERSCompanyActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void changeOrg(){

        // With notifications enabled for the user, a logout runs instead of a direct switch, but
        // only when an email is known: the logged-in user's, else the readable form of the saved
        // login's. Without one the method returns and nothing changes.
        if(!isEmpty(currentUser()) && FNObjectUtil.boolValue(this.currentUser().isEnableNotification)){
            String emailID = null;
            if(application().getLoggedInUser() != null) emailID = ERSMainActivity.this.application().getLoggedInUser().emailID;
            else {
                BNELoginInfo loginObj = ERSMainActivity.this.application().savedLoginInfo();
                if(loginObj != null && FNObjectUtil.isNonEmptyStr(loginObj.emailID))
                    emailID = loginObj.readableEmailId();
            }
            if(FNObjectUtil.isEmptyStr(emailID)) return;
            ERSUtil.doLogout(this, false);
        }else{
            // Otherwise the same reset as changeCompany runs and the customer chooser opens.
            resetSelectedObjectHash();
            Intent intent = new Intent(this, ERSCustomerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    public void resetSelectedObjectHash() {
        // Nulls scuPK, ssPK, userPK and isUserLogin on the shared record, then
        // deleteUserCredentials and putScPk(null) drop stored login data, so no earlier selection
        // survives a switch.
        ersApplication().eoSelectedObject().scuPK = null;
        ersApplication().eoSelectedObject().ssPK = null;
        ersApplication().eoSelectedObject().userPK = null;
        ersApplication().eoSelectedObject().isUserLogin = null;
        ersApplication().deleteUserCredentials();
        ersApplication().putScPk(null);
    }

    @Override
    public void execute(View v) {}

    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse result) {
        // logoutViaMob repeats changeOrg's non-notification branch: reset, then open the customer
        // chooser. getGMTTime restarts the shared clock from the server value. Other action ids
        // are ignored.
        switch (request.actionId()) {
            case "logoutViaMob":
                resetSelectedObjectHash();
                Intent intent = new Intent(this, ERSCustomerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case "getGMTTime":

                ERSMainActivity.ServerTime serverTime = (ERSMainActivity.ServerTime) result.resultObject();
                // Stopping first keeps the clock from continuing from its earlier start value
                // alongside the new one.
                FNClockTask.getInstance().stopClock();
                FNClockTask.getInstance().startClock(serverTime.gmtTime);
                break;
        }
    }

    public void sharedDevice() {
        // Keeps the menu item inert when device sharing is off.
        if (!FNApplicationHelper.application(ERSApplication.class).isDeviceSharingEnable()) return;
        checkSharedDevice(false);
    }

    protected void checkSharedDevice(boolean fromLogout) {
        ERSApplication app = ersApplication();
        if (!app.isDeviceSharingEnable()) return;
        // Looks up the shared_device row and reads response.success as the device being shared.
        // From the menu (fromLogout false) the user confirms a flip: shared shows the disable
        // prompt, then setSharedDevice(false). From a timeout, not shared stops the timeout
        // scheduler and shared logs out.
        ERSAsynQueryTask.start(new ERSQueryRequest(ERSQueryEnum.DB_QUERY, app.sharedDeviceContentUris(),
                        "key = ?", ERSConstants.SELECTION_ARG_SHAREDDEVICE),
                EOSharedDevice.class, !fromLogout, response -> {
                    boolean logout = response.success;
                    if (!fromLogout) {
                        new FNAlertDialog(FNAlertDialog.FNAlertDialogType.confirmation) {
                            @Override
                            public void onConfirmation() {
                                setSharedDevice(!logout);
                            }
                        }.show(FNStringUtil.getStringForID(logout ? R.string.shared_device_disable : R.string.shared_device_enable));
                    } else if (!logout) {
                        shutdownTimeoutScheduler();
                    } else logoutRequest();
                });
    }
    public void setSharedDevice(boolean sharedDevice) {
        ERSApplication app = FNApplicationHelper.application(ERSApplication.class);
        ERSQueryRequest request = new ERSQueryRequest(app.sharedDeviceContentUris());
        // Enabling inserts a key/value row whose value is the JSON of an EOSharedDevice with
        // isSharedDevice true; disabling deletes by the same key selection checkSharedDevice
        // queries.
        if (sharedDevice) {
            EOSharedDevice eo = new EOSharedDevice();
            eo.isSharedDevice = true;
            ContentValues values = new ContentValues();
            values.put("key", "shared_device");
            values.put("value", FNGson.store().toJson(eo));
            request.transactionType = ERSQueryEnum.DB_INSERT;
            request.values = values;
        } else {
            request.transactionType = ERSQueryEnum.DB_DELETE;
            request.selection = "key = ?";
            request.selectionArgs = ERSConstants.SELECTION_ARG_SHAREDDEVICE;
        }
        ERSAsynQueryTask.start(request, EOSharedDevice.class, response -> {
            // A successful insert logs out at once and skips the slider refresh; a failed insert
            // shows a warning, and a delete stops the timeout scheduler whatever its result. Both
            // of these then refresh the slider item.
            switch (request.transactionType) {
                case DB_INSERT:
                    if (response.success) {
                        logoutRequest();
                        return;
                    }
                    new FNAlertDialog(FNAlertDialog.FNAlertDialogType.warning).show(R.string.device_sharing_error);
                    break;
                case DB_DELETE:
                    shutdownTimeoutScheduler();
                    break;
            }
            notifySliderItemChange();
        });

    }

    @Override
    protected boolean isTimeoutDisabled() {
        // Timeout stays off with no user; with device sharing enabled it is on for every screen,
        // otherwise only when the page fragment marks itself as a timed-out screen.
        return currentUser() == null || (!FNApplicationHelper.application(ERSApplication.class).isDeviceSharingEnable() &&
                (getPageFragment() == null || !getPageFragment().isTimedOutScreen()));
    }

    @Override
    protected void onScreenTimedOut() {
        super.onScreenTimedOut();
        ERSApplication app = FNApplicationHelper.application(ERSApplication.class);
        // On a sharing-enabled device with a stored flag, the provider is re-checked with
        // fromLogout true, which logs out if the row still reports shared; otherwise a
        // timeout-aware page handles the event itself.
        if (app.isDeviceSharingEnable() && app.sharedDevice() != null) {
            checkSharedDevice(true);
        } else if (getPageFragment() != null && getPageFragment().isTimedOutScreen())
            getPageFragment().onScreenTimedOut();
    }

    @Override
    protected long timeOutSeconds() {
        return currentUser().timeoutSeconds();
    }

    /**
     * The settings items that act instead of showing a page: change organisation or company, and
     * the shared-device toggle.
     */
    @Override
    public void navigateToMenu(String menuId, boolean isSubmenu) {
        if (getString(R.string.RES_MENU_CHANGE_ORG).equals(menuId)) {
            changeOrg();
        } else if (getString(R.string.RES_MENU_CHANGE_COMPANY).equals(menuId)) {
            changeCompany();
        } else if (getString(R.string.RES_MENU_SHARED_DEVICE).equals(menuId)) {
            sharedDevice();
        } else {
            super.navigateToMenu(menuId, isSubmenu);
        }
    }

    /**
     * A notification handed over in the intent extra "eoNotification" (as the login service
     * passes it) opens its landing page; one for another site opens nothing.
     */
    @Override
    protected void initView() {
        super.initView();
        openNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openNotification(intent);
    }

    private void openNotification(Intent intent) {
        // Both the launch intent and later intents delivered to this activity pass through here.
        com.android.foundation.entity.EONotification notification = intent != null ? intent.getParcelableExtra("eoNotification") : null;
        if (notification == null) return;
        // resolveNotification runs before getLandingPage, which fills the bundle passed on to
        // updateFragment; a null page leaves the current screen as is.
        notification.resolveNotification();
        android.os.Bundle bundle = new android.os.Bundle();
        FNFragment landingPage = notification.getLandingPage(bundle);
        if (landingPage != null) updateFragment(landingPage, bundle, false, true);
    }
}
