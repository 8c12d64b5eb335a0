/*
 * Shows and edits one user's per-item push-notification and email preferences for clock events,
 * gated by a consent screen when the organization enables a channel that the user has not yet
 * accepted. getRequest fetches the user's profile map, and onHttpSuccess stores it in
 * eoCustUserDetail before calling dataToView. dataToView loads the section definitions from an
 * asset JSON, switches between the consent layout and the preference layout, sets the header
 * banner and icons, and binds one list row per section, each filled with checkbox rows. Checkbox
 * clicks write straight into eoCustUserDetail, so that map is both the display source and the edit
 * buffer that submit sends, minus the channel flags. Most helpers read that map, so they only run
 * after the first successful load.
 */
package com.ralrotix.zipclockers.fragment;

import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ralrotix.R;
import com.ralrotix.foundation.bean.BNENotifPref;
import com.ralrotix.foundation.bean.BNENotifPrefItem;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.ui.fragment.NotificationSummaryFragment;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNCheckBox;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNImageView;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNFontUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ClockNotificationFragment extends ERSFragment {

    /**
     * Cached answers of isEmailVisible and isNotificationVisible, where null means not computed
     * yet; nothing shown resets them once set.
     */
    private Boolean iSEmailCheckBoxVisible;
    private Boolean isNotificationVisible;
    /**
     * Profile map from the getData response, null until it arrives and replaced after each
     * successful save; checkbox clicks add Boolean values to it keyed by preference ID.
     */
    private HashMap<String,Object> eoCustUserDetail;
    /**
     * Active section definitions read from the asset file by loadObject; each section supplies its
     * own active checkbox rows.
     */
    private ArrayList<BNENotifPref> bneNotifPrefItem;

    private ArrayList<BNENotifPrefItem> notifPrefRows;
    private FNTextView headerText, notifHeaderText, emailHeaderText, termConditionView, termsNConditionHeader;
    private LinearLayout notifPrefListLayout, notifLayout, footerLayout;
    private FNImageView emailIcon, notificationIcon;
    private View termConditionLayout;
    FNButton cancelButton, submitButton;
    FNCardView headerLayout;
    FNFontViewField questionMark;

    /**
     * The tag read here is the preference key set by setCheckBoxState, and this listener is
     * attached only to enabled checkboxes, so disabled ones never change the map.
     */
    private FNOnClickListener checkBoxClickListener = new FNOnClickListener() {
        @Override
        public void execute(View v) {
            if(eoCustUserDetail == null) return;
            CheckBox checkBox = (CheckBox)v;
            String prefID = (String)checkBox.getTag();
            eoCustUserDetail.put(prefID, checkBox.isChecked());
        }
    };

    @Override
    protected int fragmentLayout() {
        return R.layout.fn_notif_pref;
    }

    @Override
    protected void loadView() {
        headerText = (FNTextView) findViewById(R.id.headerText);
        emailIcon = (FNImageView) findViewById(R.id.emailIcon);
        notificationIcon = (FNImageView) findViewById(R.id.notificationIcon);
        notifHeaderText = (FNTextView) findViewById(R.id.notifHeaderText);
        emailHeaderText = (FNTextView) findViewById(R.id.emailHeaderText);
        cancelButton = (FNButton) findViewById(R.id.cancelButton);
        submitButton = (FNButton) findViewById(R.id.submitButton);
        questionMark = (FNFontViewField) findViewById(R.id.questionMark);
        termConditionLayout = findViewById(R.id.termConditionLayout);
        termConditionView = (FNTextView) findViewById(R.id.termConditionView);
        notifLayout = (LinearLayout) findViewById(R.id.notifLayout);
        headerLayout = (FNCardView) findViewById(R.id.headerLayout);
        termsNConditionHeader = (FNTextView)findViewById(R.id.termsNConditionHeader);
        footerLayout = (LinearLayout)findViewById(R.id.footerLayout);
        // The list is bound again in dataToView once loadObject has filled the sections and the
        // profile data has arrived.
        this.loadAltaListView(R.layout.fn_notif_perf,bneNotifPrefItem,true,false);
        this.setListViewDivider(0,0);
    }


    @Override
    protected void setClickListeners() {
        this.submitButton.setOnClickListener(this);
        this.questionMark.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        // The early return below matters because isEmpConsentAccepted and empConsentMessage read
        // the map without a null check.
        loadObject();
        if(eoCustUserDetail == null) return;
        setAccessibility();
        this.checkAgreement();
        this.checkHeaderVisibility();
        this.loadAltaListView(R.layout.fn_notif_perf,bneNotifPrefItem,true,false);
        setListViewDivider(0,0);
        // The first alternative already needs both user flags off, so the footer hides exactly
        // when consent is accepted and neither user-level flag is on; for example, consent
        // accepted with enableEmail true keeps the Save footer visible.
        boolean hideFooter = isEmpConsentAccepted() && ((!(orgLevelEnableNotification() || orgLevelEnableEmail() ||
                userLevelEnableEmail() ||userLevelEnableNotification())) ||(!(userLevelEnableEmail() || userLevelEnableNotification())));
        footerLayout.setVisibility(hideFooter ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setAccessibility() {
        // An empty profile map hides the whole header card.
        this.headerLayout.setVisibility((isEmpty(eoCustUserDetail) ? View.GONE : View.VISIBLE));
    }

    @Override
    public FNHttpRequest getRequest() {
        // The result key joins "data~", the preference ID and a string resource with "~"; the
        // query parameters select the EOCustUser profile of the selected object's scuPK.
        FNHttpRequest request = ersApplication().initRequest("getData", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        request.setResultEntityType(HashMap.class);
        request.setResultKey("data~" + ersApplication().notifPrefId()+"~"+FNStringUtil.getStringForID(R.string.notif_pref_data_key_clock));
        request.addToQueryParamHash("serialID","EOCustUser_Profile");
        request.addToQueryParamHash("headerID",this.selectedObject().scuPK);
        request.addToQueryParamHash("entityName","EOCustUser");
        request.addToQueryParamHash("isSession",true);
        request.addToQueryParamHash("id",ersApplication().notifPrefId());
        request.addToQueryParamHash("includeMetaData", false);
        request.addToQueryParamHash("typeID", "SECTIONGRP");
        return request;
    }

    /**
     * Consent is asked only while it is unaccepted and the organization enables at least one
     * channel; the submit button then reads Agree, and mapToSave marks consent as given when it is
     * pressed.
     */
    private void checkAgreement()
    {
        if((eoCustUserDetail != null && !isEmpConsentAccepted() && (orgLevelEnableEmail()||orgLevelEnableNotification())) ){
            termConditionLayout.setVisibility(View.VISIBLE);
            notifLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            submitButton.setText(R.string.agree);
            termConditionView.setText(empConsentMessage());
            termsNConditionHeader.setVisibility(View.VISIBLE);
            termsNConditionHeader.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        }else {
            submitButton.setText(R.string.save);
            notifLayout.setVisibility(View.VISIBLE);
            termConditionLayout.setVisibility(View.GONE);
            termsNConditionHeader.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * A row showing email but with no value for its emailPrefID in the map shows a dash instead of
     * a checkbox, while a missing notification value just renders an unchecked box. A hidden
     * column becomes INVISIBLE when any row shows that column, so the columns stay aligned, and
     * GONE when no row shows it.
     */
    private void addNotificationData(LinearLayout view, BNENotifPrefItem bneNotifPrefItem) {

        FNCheckBox emailCheckBox = view.findViewById(R.id.emailCheckBox);
        FNFontViewField emailDash = view.findViewById(R.id.emailDash);
        FNCheckBox notifView = view.findViewById(R.id.notifCheckBox);
        LinearLayout emailCheckBoxLayout = view.findViewById(R.id.emailCheckBoxLayout);
        LinearLayout notifCheckBoxLayout = view.findViewById(R.id.notifCheckBoxLayout);
        FNTextView notifDescription = view.findViewById(R.id.notifDescriptionView);

        if(bneNotifPrefItem.isEmailCheckBoxVisible) {
            emailCheckBoxLayout.setVisibility(View.VISIBLE);
            emailDash.setVisibility(View.GONE);
            if(eoCustUserDetail != null && eoCustUserDetail.get(bneNotifPrefItem.emailPrefID) != null) {
                setCheckBoxState(emailCheckBox, enableEmail(), bneNotifPrefItem.emailPrefID);
            }else {
                emailDash.setVisibility(View.VISIBLE);
                emailCheckBox.setVisibility(View.GONE);
            }
        }else {
            emailCheckBoxLayout.setVisibility((isEmailVisible()? View.INVISIBLE :View.GONE));
        }

        if(bneNotifPrefItem.isNotifCheckBoxVisible) {
            notifCheckBoxLayout.setVisibility(View.VISIBLE);
            setCheckBoxState(notifView, enableNotification(), bneNotifPrefItem.notifPrefID);
        }else {
            notifCheckBoxLayout.setVisibility((isNotificationVisible() ? View.INVISIBLE : View.GONE));
        }

        notifDescription.setText(bneNotifPrefItem.textDescription());
    }

    /**
     * The header text is set but always hidden.
     */
    private void createHeaderItem(View view, BNENotifPref item) {
        FNTextView headerText = (FNTextView) view.findViewById(R.id.headerTextrow);
        headerText.setVisibility(View.GONE);
        headerText.setText(item.getHeaderTxt());
    }

    @Override
    public int getListViewResId() {
        return R.id.notifPrefList;
    }

    @Override
    public void createRow(View rowView, Object rowObject) {
        BNENotifPref item = (BNENotifPref) rowObject;
        this.createHeaderItem(rowView,item);

        LinearLayout itemList = (LinearLayout) rowView.findViewById(R.id.notifPrefContainer);
        itemList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        this.createItemRow(item.activePrefRows(),itemList,inflater);
    }


    private void createItemRow(ArrayList<BNENotifPrefItem> items,LinearLayout listView,LayoutInflater inflater)
    {
        for(BNENotifPrefItem item:items){
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.fn_notif_pref_row, listView, false);
            this.addNotificationData(itemView,item);
            listView.addView(itemView);
        }
    }

    /**
     * The checked state comes from the map under the given key. Alpha is changed only for checked
     * boxes: 1.0 when enabled, 0.5 when disabled. An unchecked box keeps whatever alpha it already
     * had, so a reused view could carry an earlier 0.5.
     */
    private void setCheckBoxState(FNCheckBox checkBox,boolean isEnable,String key){
        boolean state = false;
        if(eoCustUserDetail != null)state = FNObjectUtil.boolValue(eoCustUserDetail.get(key));
        checkBox.setEnabled(isEnable);
        checkBox.setClickable(isEnable);
        checkBox.setChecked(state);
        if(state){
            checkBox.setAlpha((isEnable)?1.0f:0.5f);
        }
        checkBox.setOnClickListener((isEnable)?checkBoxClickListener:null);
        checkBox.setTag(key);
    }

    /**
     * Loads only while the list is empty. If the asset parse returns null, the list stays empty
     * but non-null, so a later call tries the file again.
     */
    protected void loadObject()
    {
        if(isEmpty(bneNotifPrefItem)) {
            bneNotifPrefItem = new ArrayList<BNENotifPref>();
            ArrayList<BNENotifPref> temp = (ArrayList<BNENotifPref>) FNFileUtil.assetFileToObject("clock_notification.json",
                    new TypeToken<ArrayList<BNENotifPref>>(){}.getType());
            if(temp == null)return;
            for(BNENotifPref entry:temp){
                if(entry.isActive())this.bneNotifPrefItem.add(entry);
            }
        }
    }


    /**
     * An empty list returns false without caching it, so a call made after loading can still find
     * a visible row. The first row found with a notification checkbox caches true.
     */
    public boolean isNotificationVisible()
    {
        if(isNotificationVisible != null)return isNotificationVisible;
        if(isEmpty(bneNotifPrefItem))return false;
        for(BNENotifPref entry: bneNotifPrefItem)
        {
            for(BNENotifPrefItem item : entry.activePrefRows()){
                if(item.isNotifCheckBoxVisible){
                    isNotificationVisible = true;
                    return isNotificationVisible;
                }
            }
        }
        isNotificationVisible = false;
        return isNotificationVisible;
    }

    /**
     * Same rule as isNotificationVisible, applied to the email checkbox.
     */
    public boolean isEmailVisible()
    {
        if(iSEmailCheckBoxVisible != null)return iSEmailCheckBoxVisible;
        if(isEmpty(bneNotifPrefItem))return false;
        for(BNENotifPref entry: bneNotifPrefItem)
        {
            for(BNENotifPrefItem item : entry.activePrefRows()){
                if(item.isEmailCheckBoxVisible){
                    iSEmailCheckBoxVisible = true;
                    return iSEmailCheckBoxVisible;
                }
            }
        }
        iSEmailCheckBoxVisible = false;
        return iSEmailCheckBoxVisible;
    }

    /**
     * The banner is hidden only when both channels are effectively on, meaning both the
     * organization and the user flags are true. Each icon and caption turns grey when its channel
     * is off, and a column header shows only when some row shows that column.
     */
    protected void checkHeaderVisibility()
    {
        if(enableNotification() && enableEmail()){
            headerText.setVisibility(View.GONE);
        }else{
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(getMessageText());
        }
        emailIcon.setImageResource((enableEmail() ? R.drawable.mail_icon: R.drawable.mail_gray_icon));
        emailHeaderText.setTextColor(FNUIUtil.getColor(getContext(), (enableEmail()? R.color.text_color : R.color.lighterGrey)));
        notificationIcon.setImageResource((enableNotification() ? R.drawable.bell_icon : R.drawable.bell_gray_icon));
        notifHeaderText.setTextColor(FNUIUtil.getColor(getContext(), (enableNotification() ? R.color.text_color : R.color.lighterGrey)));
        this.findViewById(R.id.notifHeaderLayout).setVisibility((this.isNotificationVisible() ? View.VISIBLE : View.GONE));
        this.findViewById(R.id.emailHeaderLayout).setVisibility((this.isEmailVisible() ? View.VISIBLE : View.GONE));
    }


    @Override
    public void execute(View view) {
        if(view.getId() == R.id.submitButton) {
            if(eoCustUserDetail == null) return;
            FNHttpRequest request = ersApplication().initRequest("updateNotifPrefClock", new FNView(view));
            request.addToQueryParamHash("headerID", this.selectedObject().scuPK);
            request.addToQueryParamHash("msgID", "PREF_SAVED");
            request.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());

            HashMap<String, Object> obj = mapToSave();
            for (Map.Entry<String, Object> entry : obj.entrySet()) {
                request.addToObjectHash(entry.getKey(), entry.getValue());
            }

            request.setResultEntityType(HashMap.class);
            startHttpWorker(this, request);

        }else if(view.getId() == R.id.questionMark){
            Bundle bundle = new Bundle();
            bundle.putString("headerTxt",FNStringUtil.getStringForID(R.string.notificationInfo));
            this.getHostActivity().updateFragment(new NotificationSummaryFragment(),bundle);
        }else if(view.getId() == R.id.cancelButton){
            getHostActivity().redirectToHomeMenu();
        }
    }

    /**
     * The clone is shallow, and only its top-level keys change. The six organization and user
     * channel flags are removed so they are not sent back. primaryKey is re-stored through
     * longValue, and consent is set true when it was still unaccepted, so pressing Agree records
     * it.
     */
    private HashMap<String,Object> mapToSave()
    {
        HashMap<String,Object> obj = (HashMap<String, Object>) eoCustUserDetail.clone();
        obj.remove("eoCustomer_enableNotification");
        obj.remove("enableNotification");
        obj.remove("eoCustomer_enableEmail");
        obj.remove("enableEmail");
        obj.remove("eoCustomer_enableSms");
        obj.remove("enableSms");
        obj.put("primaryKey", FNObjectUtil.longValue(obj.get("primaryKey")));
        if(!isEmpConsentAccepted()){
            obj.put("isEmpConsentEnable",true);
        }
        return obj;
    }

    /**
     * A channel counts as enabled only when both the organization flag and the user flag are true.
     */
    private boolean enableNotification(){
        return orgLevelEnableNotification() && userLevelEnableNotification();
    }

    private boolean enableEmail(){
        return orgLevelEnableEmail() && userLevelEnableEmail();
    }

    private boolean userLevelEnableNotification(){
        return (eoCustUserDetail!=null &&FNObjectUtil.boolValue(this.eoCustUserDetail.get("enableNotification")));
    }

    private boolean userLevelEnableEmail(){
        return (eoCustUserDetail!=null && FNObjectUtil.boolValue(this.eoCustUserDetail.get("enableEmail")));
    }

    private boolean orgLevelEnableNotification(){
        return (eoCustUserDetail != null && FNObjectUtil.boolValue(this.eoCustUserDetail.get("eoCustomer_enableNotification")));
    }

    private boolean orgLevelEnableEmail(){
        return (eoCustUserDetail != null && FNObjectUtil.boolValue(this.eoCustUserDetail.get("eoCustomer_enableEmail")));
    }

    /**
     * Has no null guard: dataToView returns early on a null map, execute checks it, and
     * onHttpSuccess checks it before calling this.
     */
    private boolean isEmpConsentAccepted()
    {
        return FNObjectUtil.boolValue(this.eoCustUserDetail.get("isEmpConsentEnable"));
    }

    /**
     * A missing or empty message becomes an empty string, and the result is rendered as HTML.
     */
    private Spanned empConsentMessage(){
        Object obj =  this.eoCustUserDetail.get("empConsentMessage");
        String msg = (isEmpty(obj)?"":String.valueOf(obj));
        return FNUIUtil.fromHtml(msg);
    }

    /**
     * The branches are checked in order. For example, with both organization flags on, user
     * notification off and user email on, it returns employeePushNotifOff. With organization
     * notification off, organization email on, user notification on and user email off, no branch
     * matches and it returns an empty string.
     */
    private String getMessageText() {
        if(orgLevelEnableNotification() && orgLevelEnableEmail() && !userLevelEnableNotification() && userLevelEnableEmail()){
            return FNStringUtil.getStringForID(R.string.employeePushNotifOff);
        }else if(orgLevelEnableNotification() && orgLevelEnableEmail() && userLevelEnableNotification() && !userLevelEnableEmail()){
            return FNStringUtil.getStringForID(R.string.employeeEmailOff);
        }else if(!orgLevelEnableNotification() && orgLevelEnableEmail() && userLevelEnableEmail()){
            return FNStringUtil.getStringForID(R.string.orgPushNotifOff);
        }else if(orgLevelEnableNotification() && !orgLevelEnableEmail() && userLevelEnableNotification()){
            return FNStringUtil.getStringForID(R.string.orgEmailOff);
        }else if(!orgLevelEnableNotification() && orgLevelEnableEmail() && !userLevelEnableNotification() && !userLevelEnableEmail()){
            return FNStringUtil.getStringForID(R.string.orgPushNotifOff);
        }else if(orgLevelEnableNotification() && !orgLevelEnableEmail() && !userLevelEnableNotification() && !userLevelEnableEmail()){
            return FNStringUtil.getStringForID(R.string.orgEmailOff);
        }else if (orgLevelEnableNotification() && orgLevelEnableEmail() && !userLevelEnableNotification() && !userLevelEnableEmail()){
            return FNStringUtil.getStringForID(R.string.enableEmailAndPushFromProfile);
        }else if (!orgLevelEnableNotification() && !orgLevelEnableEmail()){
            return FNStringUtil.getStringForID(R.string.orgEmailAndPushNotifOff);
        }
        return "";
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
        switch (req.actionId()){
            case "getData":
                super.onHttpSuccess(req,response);
                eoCustUserDetail = ((HashMap<String, Object>) response.resultObject());
                this.dataToView();
                break;
            case "updateNotifPrefClock":
                boolean isRefreshRequire = eoCustUserDetail != null && !isEmpConsentAccepted();
                eoCustUserDetail = ((HashMap<String, Object>) response.resultObject());
                if(isRefreshRequire){
                    this.dataToView();
                }
                break;
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse response) {
        super.onHttpMsgDlgDismiss(req, response);
        if(response.isError()) return;
        switch (req.actionId()) {
            case "updateNotifPrefClock":
                this.dataToView();
                break;
        }
    }
}
