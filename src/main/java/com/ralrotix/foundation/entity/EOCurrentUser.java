/*
 * Holds the signed-in user's server-supplied settings and flags, and turns them into the show,
 * hide and enable answers that screens ask for. Sites come from sitesForCustApp: activeStores()
 * filters and caches the active ones, getSitesForCustAppMap() indexes those by primaryKey, and
 * selectedSite() looks up selectedObjectHash().ssPK in that index. Time zone, labor laws and punch
 * approval therefore follow whichever key is currently selected. Formats come from defaultFormat
 * when it is present, and otherwise from plain fields, string resources or literal defaults.
 * Application-wide state is read through ersApplication(), and REST base URLs are drawn at random
 * once into a cached endpoint list.
 */
package com.ralrotix.foundation.entity;

import android.util.LongSparseArray;

import com.ralrotix.foundation.ERSApplication;
import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNECompanyResponse;
import com.ralrotix.foundation.bean.BNEDashboardChart;
import com.ralrotix.foundation.bean.BNESalesMetaData;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNDate;
import com.android.foundation.FNTransient;
import com.android.foundation.entity.EOAppVCDetail;
import com.android.foundation.entity.FNUser;
import com.android.foundation.httpworker.FNHttpUrl;
import com.android.foundation.util.FNEnum;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class EOCurrentUser extends FNUser {

    public boolean enableSchWeekStatsInZSA, useERSUrlForRalrotixDar;
    public boolean enableStandardCost, allowManualPunchFromMobile, enableEmpNotifInMob, showSiteScheduleForCrew;
    public boolean isZipSchExist;
    public ArrayList<String> promotionData;
    /**
     * Cache filled by homeStore(); it is not serialized.
     */
    private transient EOSiteMain homeStore;

    public Boolean enforceMinorSchedule, isMobileVerified, isEmailVerified, isReverseTimeIndexes, enableAccuralBenefits;
    public String isdCode, cellNumber;
    public int noOfStore, noOfSites, noOfFailOver = 1;
    @FNTransient
    public transient int storeOpenIndexForDar;
    
    public boolean enableScheduleInAltaClock;
    public boolean enableClockInAltaSchedule;
    private long timeoutSeconds;
    private boolean hidePayRateAndDollarFromZipClock;
    private boolean allowAttachmentInChitchat, allowUserToUploadProfilePicture, hidePayRateFromZipSchedule;
    public boolean showDaysInTempAval;
    public boolean enableTips, isOverNightShiftEnable, enableCertificationManagement, enableSyncSchToCalendar;
    public boolean enablePayrollAcceptance, enableSwapShift, enableChitChat;
    private boolean showInviteInAltaMobileApp;
    public String timeFormat, hdrDateFormat, intgDateFormat, intgDateTimeFormat, restURLForAppStore;
    public ArrayList<String> eligibleApps;
    public int overNightStartIndex;
    @FNTransient
    public transient int lastIndexToShow = 96;
    @FNTransient
    public transient int lastSalesIndex;
    public int censorshipType;
    public int bufferTimeToShowUnpolledIndexInDar;

    public EOAppVCDetail eoAppVcDetail;
    public boolean isEnableNotification, showEmpPunchesInTmCtrWeb, doNotAllowEmpClockInOutGeoLoc;
    public Boolean showTimeOffTempAvalAprvModel, showFutureIndexesInDarDashApp;
    public ArrayList<BNESalesMetaData> darSalesMetaDataMobile = new ArrayList<BNESalesMetaData>();
    public ArrayList<BNEDashboardChart> metaDataChartArray = new ArrayList<BNEDashboardChart>();
    public String userRole, strSecureApiKey, feedbackURL, feedbackApiKey, secureToken, salesKey;

    public boolean showMassEmailInvitation, enableSuggestedBrk = true, enableSuggestedClockOut = true, enableMobilePunch, enableLockedDates, enableMassUnassignedOffer;
    public boolean showParticipantsInChitchat;
    private boolean showInviteInChitchat, enableBlockUnblockInChitchat, showPhoneNoForUsersInMobileApps;
    public boolean enableAPSHFunctionality, enableDeptFilterSch;
    public boolean showFiltrViewOnAvlAndSwpShftReq;
    public ArrayList<String> tomcatRestBaseURLArray = new ArrayList<String>();
    /**
     * The JSON key is allowGeoLocPunch, while the field carries an is prefix.
     */
    @SerializedName("allowGeoLocPunch")
    private boolean isAllowGeoLocPunch;
    
    private boolean isTimeOutHideForZipSchedule;
    public boolean enableSharedDeviceAccessInApps;

    public ArrayList<EOSiteMain> sitesForCustApp = new ArrayList<EOSiteMain>();
    /**
     * Cache of the active entries of sitesForCustApp, filled lazily by activeStores() and not
     * serialized.
     */
    private transient ArrayList<EOSiteMain> activeStores = new ArrayList<EOSiteMain>();

    /**
     * Index of activeStores() by primaryKey, built on first lookup by getSitesForCustAppMap().
     */
    private LongSparseArray<EOSiteMain> sitesForCustAppMap;

    /**
     * Deserialization accepts either JSON key, offsetFromShiftStartTime or offerOffsetMnts.
     */
    @SerializedName(alternate = "offerOffsetMnts", value = "offsetFromShiftStartTime")
    public int offerOffsetMnts;
    public String shiftOfferTimeSetupIID;
    public EOCustFormat defaultFormat;
    public EOAttachment profilePicture;
    public boolean enableMassEmailPhoneUpdate;
    public boolean enableFeedback = true;

    /**
     * Read through selectedObjectHash(), which creates an empty instance on first use, so that
     * accessor never returns null.
     */
    protected EOSelectedObject selectedObjectHash;

    public long   timeoutSeconds(){return timeoutSeconds;}
    public boolean isHidePayRateForZipClok() {
        return hidePayRateAndDollarFromZipClock;
    }

    public boolean isTimeOutHideForZipSchedule() {
        // Managers always see the timeout; only non-managers can have it hidden.
        return !isManager() && isTimeOutHideForZipSchedule;
    }

    public boolean isHidePayRateFromZipSchedule() {
        return hidePayRateFromZipSchedule;
    }

    public boolean hidePunchScreen() {
        // The punch screen is hidden in user-login mode, or when mobile punching is off.
        return isUserLogin() || !enableMobilePunch;
    }

    public boolean isAllowGeoLocPunch() {
        return isAllowGeoLocPunch;
    }
    public void setAllowGeoLocPunch(boolean val) {
         isAllowGeoLocPunch = val;
    }
    
    public ArrayList<EOSiteMain> activeStores() {
        // The cache is rebuilt only while it is empty. When no site is active, the list is
        // rescanned on every call. Once the cache is filled, later changes to sitesForCustApp or
        // to a site's active state are not picked up.
        if(isEmpty(activeStores)) {
            for(EOSiteMain site : sitesForCustApp) {
                if(site.isActive()) {
                    activeStores.add(site);
                }
            }
        }

        return activeStores;
    }

    public EOSiteMain homeStore() {
        // Takes the first active site flagged as home store. If there is none, the result stays
        // null and the search repeats on the next call.
        if(isEmpty(homeStore)) {
            for(EOSiteMain eoSiteMain : activeStores()) {
                if(eoSiteMain.isHomeStore()) {
                    homeStore = eoSiteMain;
                    break;
                }
            }
        }

        return homeStore;
    }

    public EOSelectedObject selectedObjectHash() {
        if (selectedObjectHash == null) {
            selectedObjectHash = new EOSelectedObject();
        }
        return selectedObjectHash;
    }

    public void setSelectedObjectHash(EOSelectedObject selectedObjectHash) {
        this.selectedObjectHash = selectedObjectHash;
    }

    public LongSparseArray<EOSiteMain> getSitesForCustAppMap() {
        // Rebuilt when it is null or empty, so an account with no active sites re-indexes on every
        // call.
        if(sitesForCustAppMap == null || sitesForCustAppMap.size() == 0) {
            sitesForCustAppMap = FNObjectUtil.arrayToLongSparseArray(activeStores(), "primaryKey");
        }

        return sitesForCustAppMap;
    }

    public EOSiteMain eoSiteMainForPk(long pk) {
        // LongSparseArray.get returns null for a key it lacks, so this is null for inactive or
        // unknown sites.
        return getSitesForCustAppMap().get(pk);
    }

    public EOSiteMain selectedSite() {
        // Every site-dependent answer in this class goes through here, so changing ssPK in
        // selectedObjectHash() switches all of them at once.
        return eoSiteMainForPk(FNObjectUtil.longValue(selectedObjectHash().ssPK));
    }

    private ERSApplication ersApplication() {
        return FNApplicationHelper.application(ERSApplication.class);
    }

    public boolean isSingleCompany() {
        BNECompanyResponse companyResponse = ersApplication().getCompanyResponse();
        // False when no company response has been loaded yet; true for zero or one company.
        return companyResponse != null && companyResponse.companyArray.size() <= 1;
    }

    public boolean isSingleOrg() {
        EOLoginResponse eoLoginResponse = ersApplication().getLoginResponse();
        // False without a login response; true when buildCustomers() yields at most one customer.
        return eoLoginResponse != null && eoLoginResponse.buildCustomers().size() <= 1;
    }

    @Override
    public String currentSiteName() {
        return null;
    }

    /**
     * Null when the selected site does not resolve, as selectedSite() is null when ssPK matches no
     * active store.
     */
    @Override
    public Long currentSitePK() {
        return selectedSite() != null ? selectedSite().primaryKey : null;
    }
    
    @Override
    public FNDate getSelectedDate(FNEnum dateTypeIID) {
        // Delegates to the two-argument overload with null as the second argument.
        return  getSelectedDate(dateTypeIID, null);
    }

    public boolean canAccessApp() {
        // Access needs at least one active site; inactive-only accounts are refused.
        return isNonEmpty(activeStores());
    }
    
    public boolean enableRanking() {
    	return false;
    }
    public boolean hideRankingDar() {
    	return false;
    }

    public boolean hideSiteOption() {
        return false;
    }

    @Override
    public boolean isValidPhoneNumber(String phoneNumber) {
        return true; 
    }

    @Override
    public int phoneNumberMinLength() {
        return  0;
    }

    @Override
    public int phoneNumberMaxLength() {
        return  10;
    }

    public boolean isNotACrew() {
        return !isCrew();
    }

    @Override
    public boolean isCrew() {
        return isCrew;
    }

    public boolean isSameUser(String emailID) {
        // Compares case-insensitively and returns false for a null or empty argument.
        return isNonEmptyStr(emailID) && this.emailID.equalsIgnoreCase(emailID);
    }

    public boolean noEmpMain() {
        return false;
    }

    public boolean isSameUser(EOEmpMain eoEmpMain) {
        return eoEmpMain != null && isSameUser(eoEmpMain.emailID);
    }

    public boolean isZipSchExist() {
        return isZipSchExist;
    }

    public boolean hideZipSchExist() {
        return !isZipSchExist;
    }

    public boolean hideSch() {
        // The schedule is hidden for crew, or whenever the zip schedule does not exist.
        return isCrew() || hideZipSchExist();
    }

    /**
     * A null key means the selected site. Otherwise the key is looked up among active stores only.
     * Either way the result is null when no site resolves.
     */
    public EOSiteLbrLaws eoSiteLbrLaws(Long siteMainPk) {
        if(siteMainPk == null) {
            return selectedSite() != null ? selectedSite().getLaborLaws() : null;
        } else {
            EOSiteMain siteMain = eoSiteMainForPk(siteMainPk);
            return siteMain != null ? siteMain.getLaborLaws() : null;
        }
    }

    public int unreadMsg;
    public String unreadMsgCountString() {
        // Zero or negative counts give an empty string so no badge text shows; for example, 5
        // gives "5".
        String reurnValue = "";
        if(unreadMsg > 0) {
            reurnValue = unreadMsg + "";
        }
        return reurnValue;
    }

    public boolean isLevaeBenefitHide() {
        // Hidden in user-login mode, and also when enableAccuralBenefits is null or false.
        return isUserLogin() || isEmpty(enableAccuralBenefits) || !enableAccuralBenefits;
    }

    public boolean hideSiteScheduleToCrew() {
        return isCrew() && !showSiteScheduleForCrew;
    }

    public boolean hideMyCertification() {
        // The menu shows only when certification management is enabled and the app config's isDemo
        // is true.
        return !enableCertificationManagement || !ersApplication().appConfigObj().isDemo;
    }

    public boolean isSupportLogin() {
        // A missing isSupportLogin entry counts as false.
        Boolean isSupportLogin = ersApplication().appDataForKey("isSupportLogin", Boolean.class);
        return isSupportLogin != null && isSupportLogin;
    }

    public boolean isUserLogin() {
        // True only when the selected object's isUserLogin is non-null and true.
        return !isEmpty(selectedObjectHash()) && !isEmpty(selectedObjectHash().isUserLogin) && selectedObjectHash().isUserLogin;
    }

    public boolean isHideCrewOrUserLoginBased() {
        return isCrew || isUserLogin();
    }
    
    public boolean hideChitChat() {
        return !enableChitChat;
    }

    public boolean hideNotification() {
        // Notifications stay hidden while chitchat is enabled, or when notifications are disabled.
        return enableChitChat || !isEnableNotification;
    }

    public boolean hideNotificationPref() {
        return !isEnableNotification;
    }

    public boolean hideWeeklyLaborReport() {
        return!enableSchWeekStatsInZSA || isCrew();
    }

    public String timeZoneString() {
        return selectedSite() != null ? selectedSite().timezone : null;
    }

    public TimeZone timeZone() {
        return selectedSite() != null ? selectedSite().storeTimezone() : null;
    }

    public String userDateFormat() {
        // The date format is taken from defaultFormat whenever that object exists, without
        // checking that its dateFormat is non-empty. Only when defaultFormat is absent does it
        // fall back to intgDateFormat().
        return !isEmpty(defaultFormat) ? defaultFormat.dateFormat : intgDateFormat();
    }

    public String userTimeFormat() {
        // Falls back to the timeFormat field, which has no resource default, when defaultFormat
        // has no time format.
        return (!isEmpty(defaultFormat) && isNonEmptyStr(defaultFormat.timeFormat)) ? defaultFormat.timeFormat : timeFormat;
    }

    public String userDateTimeFormat() {
        return userDateFormat() +" "+userTimeFormat();
    }

    public boolean isMillitaryTimeFormat() {
        String userTimeFormat = userTimeFormat();
        // Any non-empty format is treated as 24-hour unless it ends in "a" or "p". For example,
        // "hh:mm a" gives false and "HH:mm" gives true.
        if(!isNonEmptyStr(userTimeFormat) || userTimeFormat.endsWith("a") || userTimeFormat.endsWith("p")) {
            return false;
        }
        return true;
    }

    @Override
    public String countryCode() {
        // "US" is used when no format object is set.
        return defaultFormat!=null? defaultFormat.getCode() : "US";
    }

    @Override
    public String phoneNumberFormat() {
        return defaultFormat!=null && isNonEmptyStr(defaultFormat.phoneFormat)? defaultFormat.phoneFormat : "XXX-XXX-XXXX";
    }

    public String shortFormat() {
        return 	(!isEmpty(defaultFormat) && isNonEmptyStr(defaultFormat.shortFormat)) ? defaultFormat.shortFormat : "MM/dd";
    }

    public String shortFormat1() {
        return 	(!isEmpty(defaultFormat) && isNonEmptyStr(defaultFormat.shortFormat1)) ? defaultFormat.shortFormat1 : "d MMM";
    }

    public String hdrDateFormat() {
        // This and the two intg getters fall back to string resources when the field is empty.
        return 	!isEmpty(hdrDateFormat) ? hdrDateFormat : FNStringUtil.getStringForID(R.string.hdr_date_format);
    }

    public String intgDateFormat() {
        return 	!isEmpty(intgDateFormat) ? intgDateFormat : FNStringUtil.getStringForID(R.string.intg_date_format);
    }

    public String intgDateTimeFormat() {
        return 	!isEmpty(intgDateTimeFormat) ? intgDateTimeFormat : FNStringUtil.getStringForID(R.string.intg_date_time_format);
    }

    public int charCountForPlaceSearch = 3;
    public int charCountForPlaceSearch() {
        // Zero or negative values defer to the application default; the field itself starts at 3.
        if(charCountForPlaceSearch <= 0) {
            return ersApplication().defaultCharCountForPlaceSearch();
        }
        return charCountForPlaceSearch;
    }

    public int noOfDaysForTimePunchChangeApproval;
    public int noOfDaysForTimePunchChangeApproval() {
        // An unset value of 0 becomes 31 days, while negative values pass through unchanged.
        if(noOfDaysForTimePunchChangeApproval == 0) {
            return 31;
        }
        return noOfDaysForTimePunchChangeApproval;
    }

    public boolean hidePunchApproval() {
        return !enablePunchApproval();
    }

    public boolean enablePunchApproval() {
        // Approval is a per-site setting, and it is false when no site is selected.
        return selectedSite() != null ? selectedSite().enableTimePunchChangeApproval : false;
    }

    public boolean hideInvite() {
        return !showInviteInAltaMobileApp;
    }

    public boolean showInviteInChitChat() {
        return showInviteInChitchat;
    }

    public boolean enableBlockUnblockInChitchat() {
        // Block and unblock are offered only to crew members with the flag on.
        return enableBlockUnblockInChitchat && isCrew() ;
    }

    public boolean allowAttachmentInChitchat() {
        return allowAttachmentInChitchat;
    }

    public boolean allowUserToUploadProfilePicture() {
        return allowUserToUploadProfilePicture;
    }

    public boolean isSharedDevice() {
        // This is the exact negation of isSharedDeviceEnable(): it is true whenever device
        // sharing, the manager role or the account flag is missing.
        return !ersApplication().isDeviceSharingEnable() || !isManager() || !enableSharedDeviceAccessInApps;
    }

    public boolean sharedDeviceIndicator() {
        // Reads the application's own shared-device state, which is separate from isSharedDevice()
        // above.
        return  ersApplication().isSharedDevice();
    }

    public boolean isSharedDeviceEnable() {
        return  ersApplication().isDeviceSharingEnable() && isManager() && enableSharedDeviceAccessInApps;
    }

    public boolean isChitChatHeaderEnable() {
        return enableBlockUnblockInChitchat || showParticipantsInChitchat;
    }

    public boolean hidePhoneNoForUsers() {
        return !showPhoneNoForUsersInMobileApps && isUserLogin();
    }

    public boolean hidePayrollAcceptance() {
        return !enablePayrollAcceptance;
    }

    public boolean showNeedingAction() {
        // Needs both account-level payroll acceptance and the selected site's punch approval.
        return enablePayrollAcceptance && enablePunchApproval();
    }

    public boolean isSwapShiftEnable() {
        return enableSwapShift;
    }
    public boolean isNotCrewManager() {
        // True when locked dates are off, or when the user is neither crew nor manager.
        return !enableLockedDates || (isNotACrew() && !isManager());
    }

    public boolean hideMoreAppsMenu() {
        return !isNonEmpty(eligibleApps);
    }

    public boolean hideProfileInDAR() {
        // The profile shows only when phone numbers are allowed and the session is in user-login
        // mode.
        return !showPhoneNoForUsersInMobileApps ||  !isUserLogin();
    }

    public boolean hideProfileInInventory() {
        return !showPhoneNoForUsersInMobileApps;
    }

    public boolean hideFeedbackMenu() {
        return !enableFeedback;
    }

    public String feedbackUrl() {
        // An empty value falls back to the URL in the app config.
        if(isEmptyStr(feedbackURL)) {
            return ersApplication().appConfigObj().feedbackURL;
        }
        return feedbackURL;
    }

    public String feedbackApiKey() {
        // An empty value falls back to the string resource.
        if(isEmptyStr(feedbackApiKey)) {
            return FNStringUtil.getStringForID(R.string.FEEDBACK_API_KEY);
        }
        return feedbackApiKey;
    }

    public boolean isNotEnableClockInAltaSchedule() {
        return !enableClockInAltaSchedule;
    }
    
    public boolean isNotUserLogin() {
        return !isUserLogin();
    }

    public boolean isHideClockNotification() {
        return isCrew() || isUserLogin();
    }

    public boolean isHideClockNotificationInSchedule() {
        return isClockAltaScheduleCrew() || isUserLogin();
    }
    public boolean isSwapShiftEnableNotUser() {
        return isSwapShiftEnable() && isNotUserLogin();
    }
    public boolean isClockAltaScheduleCrew() {
        // Each isClockAltaSchedule* check hides its feature whenever clocking inside the schedule
        // app is off, and otherwise defers to the general rule it wraps.
        return isNotEnableClockInAltaSchedule() || isCrew();
    }

    public boolean hideMyPunchesInSch() {
        return !showEmpPunchesInTmCtrWeb;
    }

    public boolean isClockAltaScheduleHidePunchScreen() {
        return isNotEnableClockInAltaSchedule() || hidePunchScreen();
    }

    public boolean isClockAltaScheduleHidePunchApproval() {
        return isNotEnableClockInAltaSchedule() || hidePunchApproval();
    }

    public boolean isClockAltaScheduleHidePayrollAcceptance() {
        return isNotEnableClockInAltaSchedule() || hidePayrollAcceptance();
    }

    public boolean isNotEnableScheduleInAltaClock() {
        return !enableScheduleInAltaClock;
    }

    public boolean isScheduleAltaClockCrew() {
        // Each isScheduleAltaClock* check hides its feature whenever the schedule inside the clock
        // app is off, and otherwise defers to the wrapped rule.
        return isNotEnableScheduleInAltaClock() || isCrew();
    }

    public boolean isScheduleAltaClockHideWeeklyLaborReport() {
            return isNotEnableScheduleInAltaClock() || hideWeeklyLaborReport();
    }

    public boolean isScheduleAltaClockUserLogin() {
        return isNotEnableScheduleInAltaClock() || isUserLogin();
    }

    public boolean isScheduleAltaClockLeaveBenefitHide() {
        return isNotEnableScheduleInAltaClock() || isLevaeBenefitHide();
    }

    public boolean isScheduleAltaClockHideMyCertification() {
        return isNotEnableScheduleInAltaClock() || hideMyCertification();
    }

    public boolean isScheduleAltaClockNotCrewManager() {
        return isNotEnableScheduleInAltaClock() || isNotCrewManager();
    }

    public boolean isHideClockSchedule() {
        // The standalone schedule is hidden when the schedule is embedded in the clock app, or
        // when hideSch() holds.
        return  enableScheduleInAltaClock ||hideSch();
    }

    public boolean isHideClockMySchedule() {
        return  enableScheduleInAltaClock || isUserLogin();
    }

    public boolean hideGeoLocationInSchedule() {
        return isClockAltaScheduleCrew() || !enableMobilePunch;
    }

    public boolean isMobileVerified() {
        // A missing verification flag counts as verified, and the same holds for email below.
        return isMobileVerified == null || isMobileVerified;
    }

    public boolean isEmailVerified() {
        return isEmailVerified == null || isEmailVerified;
    }

    public String loginID() {
        // Falls back to the cell number when the user has no email.
        return isEmptyStr(emailID) ? cellNumber : emailID;
    }

    public boolean hideAddMobileEmailMenu() {
        // Shown only to non-crew users when mass email and phone update is enabled.
        return !(enableMassEmailPhoneUpdate && !isCrew());
    }

    public boolean hideUserMobileEmailTab() {
        return !isUserLogin();
    }

    public boolean hideGeoLocationMenu() {
        return !(!isCrew() && enableMobilePunch);
    }

    public boolean hideEmployeeNotificationMenu() {
        return isNotUserLogin() || !enableEmpNotifInMob;
    }

    public String darSecureKey() {
        // Joins the selected site key and the API key with "~"; for example, ssPK 42 gives "42~"
        // followed by the key. The result is empty when either part is null.
        if(selectedObjectHash().ssPK == null || strSecureApiKey == null) {
            return  "";
        }
        return selectedObjectHash().ssPK + "~" + strSecureApiKey;
    }

    public boolean enableSyncSchToCalendar() {
        // Both the account flag and the app's calendar sync status must be on.
        return enableSyncSchToCalendar && ersApplication().syncCalendarStatus();
    }

    /**
     * Cached endpoint URLs, filled once by tomcatRestUrls().
     */
    List<String> urlList = new ArrayList<>();
    public List<String> tomcatRestUrls() {
        // Built only while the cache is empty and base URLs exist. With two or more bases, two
        // calls to urlForIndex(0) each shuffle the base list and take its first entry out, giving
        // two different random bases. For example, [A,B,C] yields two of them and leaves one in
        // tomcatRestBaseURLArray. A single base is used without being removed.
        if(FNObjectUtil.isEmpty(urlList) && isNonEmpty(tomcatRestBaseURLArray)) {
            if(tomcatRestBaseURLArray.size() > 1) {
                urlList.add(urlForIndex(0, tomcatRestBaseURLArray) + "/ErsDeviceRestController");
                urlList.add(urlForIndex(0, tomcatRestBaseURLArray) + "/ErsDeviceRestController");
            } else {
                urlList.add(tomcatRestBaseURLArray.get(0) + "/ErsDeviceRestController");
            }

        }
        return urlList;
    }
    public String urlForIndex(int index, ArrayList<String> urlList) {
        // Shuffles the caller's list in place, then removes and returns the entry at index. Each
        // call therefore shrinks that list by one, and index must be below its size.
        Collections.shuffle(urlList);
        String returnString = urlList.get(index);
        urlList.remove(index);
        return returnString;
    }
    public List<FNHttpUrl> tomcatRestUrlsForImageDownload(String restPath) {
        // Builds one FNHttpUrl per cached endpoint with the same restPath, and returns an empty
        // list when there are no base URLs.
        List<FNHttpUrl> fnHttpUrls = new ArrayList<>();

        if(FNObjectUtil.isNonEmpty(tomcatRestUrls())) {
            for(String httpUrl : tomcatRestUrls()) {
                    fnHttpUrls.add(new FNHttpUrl(httpUrl, restPath));
            }
        }
        return fnHttpUrls;
    }
}
