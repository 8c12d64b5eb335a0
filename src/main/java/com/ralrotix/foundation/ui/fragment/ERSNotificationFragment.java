/*
 * Shows a notification-preference screen. Each row offers an email checkbox and a push checkbox,
 * built from a bundled JSON asset of preference groups and filled from a customer-user record map
 * returned by an HTTP request. getRequest asks for that record; when "getData" succeeds, the map
 * is stored in eoCustUserDetail and dataToView redraws the header, consent panel, list and footer
 * from it. Checkbox clicks write their state straight into that shared map, and the submit button
 * sends a trimmed copy with the "updateNotifPref" action. A channel counts as enabled only when
 * both an organisation-level flag and a user-level flag in the map are true.
 */
package com.ralrotix.foundation.ui.fragment;

import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNENotifPref;
import com.ralrotix.foundation.bean.BNENotifPrefItem;
import com.ralrotix.foundation.ui.base.ERSFragment;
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

public class ERSNotificationFragment extends ERSFragment {
    private FNTextView headerText;
    private FNImageView emailIcon;
    private FNImageView notificationIcon;
    private FNTextView emailHeaderText;
    private FNTextView notifHeaderText;
    private LinearLayout notifPrefListLayout;
    private View termConditionLayout;
    private LinearLayout notifLayout;
    private FNTextView termConditionView;
    private LinearLayout footerLayout;
    private FNTextView termsNConditionHeader;
    FNFontViewField questionMark;

    FNButton cancelButton, submitButton;
    FNCardView headerLayout;

    /**
     * Holds the active preference groups read once from the asset by loadObject; it backs the list
     * view and both visibility caches.
     */
    private ArrayList<BNENotifPref> bneNotifPrefItem;
    private ArrayList<BNENotifPrefItem> notifPrefRows;
    /**
     * Holds the record map from the last successful request and stays null until then. Checkbox
     * clicks change it in place, and every visibility and enable check reads from it.
     */
    private HashMap<String, Object> eoCustUserDetail;

    /**
     * Tri-state caches: null means not yet computed. Once set to true or false they are returned
     * as-is, so later changes to bneNotifPrefItem do not update them.
     */
    private Boolean isNotificationVisible,iSEmailCheckBoxVisible;

    @Override
    protected int fragmentLayout() {
        return R.layout.fn_notif_pref;
    }

    /**
     * Shared by every enabled checkbox. The tag set in setCheckBoxState is the preference key, so
     * a click stores the new checked Boolean under that key in the record map, and the next save
     * sends it.
     */
    private FNOnClickListener checkBoxClickListener = new FNOnClickListener() {
        @Override
        public void execute(View v) {
            // Clicks that arrive before the record has loaded are ignored rather than creating a
            // map.
            if(eoCustUserDetail==null){
                return;
            }
            CheckBox checkBox = (CheckBox) v;
            String checkBoxTag = (String) checkBox.getTag();
            eoCustUserDetail.put(checkBoxTag, checkBox.isChecked());
        }
    };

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
        termsNConditionHeader = (FNTextView) findViewById(R.id.termsNConditionHeader);
        footerLayout = (LinearLayout) findViewById(R.id.footerLayout);
        // At this point bneNotifPrefItem may still be null because loadObject runs only in
        // dataToView; the list is bound again there once data exists.
        loadAltaListView(R.layout.fn_notif_perf, bneNotifPrefItem, true, false);
        setListViewDivider(0, 0);
    }

    @Override
    protected void setClickListeners() {
        submitButton.setOnClickListener(this);
        questionMark.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void dataToView() {
        // Loads the asset groups first, so the list and the visibility caches used by
        // checkHeaderVisibility have data to read.
        loadObject();
        // Until the record arrives nothing else is drawn, leaving the layout as loadView set it
        // up.
        if (eoCustUserDetail == null) {
            return;
        }
        setAccessibility();
        checkAgreement();
        checkHeaderVisibility();
        // Rebinding makes every row re-read checkbox states and enable flags from the current
        // record map.
        loadAltaListView(R.layout.fn_notif_perf, bneNotifPrefItem, true, false);
        setListViewDivider(0,0);
        // Once consent is accepted, the footer is hidden when the user has neither email nor push enabled
        boolean shouldShowFooter = true;
        // Example: consent accepted, org email on, user email off and user push off makes the
        // second clause true, so the footer is hidden. With consent not accepted the footer always
        // stays visible, because it holds the agree button.
        if(isEmpConsentAccepted() && (!orgLevelEnableNotification() && !orgLevelEnableEmail() && !userLevelEnableEmail() && !userLevelEnableNotification() ||
                (!userLevelEnableEmail() && !userLevelEnableNotification()))){
            shouldShowFooter = false;
        }
        footerLayout.setVisibility(shouldShowFooter ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void setAccessibility() {
        // The whole header card is hidden while the record map is empty.
        headerLayout.setVisibility(isEmpty(eoCustUserDetail) ? View.GONE : View.VISIBLE);
    }

    @Override
    public FNHttpRequest getRequest() {
        FNHttpRequest httpRequest = ersApplication().initRequest("getData", new FNView("PAGE_LOAD", "PAGE_LOAD"));
        httpRequest.setResultEntityType(HashMap.class);
        // The key is built as "data~", then the notification preference id, then "~", then the
        // schedule key string; the same preference id is sent as the "id" parameter below.
        String dataKey = "data~" + ersApplication().notifPrefId() + "~" + FNStringUtil.getStringForID(R.string.notif_pref_data_key_schedule);

        httpRequest.setResultKey(dataKey);

        httpRequest.addToQueryParamHash("serialID", "EOCustUser_Profile");
        // The same headerID is sent again when preferences are saved in execute.
        httpRequest.addToQueryParamHash("headerID", selectedObject().scuPK);
        httpRequest.addToQueryParamHash("entityName", "EOCustUser");
        httpRequest.addToQueryParamHash("isSession", true);
        httpRequest.addToQueryParamHash("id", ersApplication().notifPrefId());
        httpRequest.addToQueryParamHash("includeMetaData", false);
        httpRequest.addToQueryParamHash("typeID", "SECTIONGRP");

        return httpRequest;
    }

    private void checkAgreement(){
        // The consent panel replaces the list only when consent is not yet accepted and the
        // organisation enables at least one channel. With a null record the org checks return
        // false, so the else branch runs.
        if((eoCustUserDetail == null ||  !isEmpConsentAccepted()) && (orgLevelEnableEmail() || orgLevelEnableNotification())){
            termConditionLayout.setVisibility(View.VISIBLE);
            notifLayout.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            // The submit button doubles as the agree button. execute sends the same save request
            // either way, and mapToSave adds the consent flag when it is still false.
            submitButton.setText(R.string.agree);
            termConditionView.setText(empConsentMessage());
            termsNConditionHeader.setVisibility(View.VISIBLE);
            termsNConditionHeader.setTypeFace(FNFontUtil.FontType.FONT_SEMIBOLD);
        }
        else{
            submitButton.setText(R.string.save);
            notifLayout.setVisibility(View.VISIBLE);
            termConditionLayout.setVisibility(View.GONE);
            termsNConditionHeader.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fills one inflated row for a single preference item. A column is shown only when the item
     * declares its checkbox visible; otherwise the column is blanked according to whether any
     * other row uses it.
     */
    private void addNotificationData(LinearLayout notifPrefRow, BNENotifPrefItem fnUiEntityNotifPrefItem) {
        FNCheckBox emailCheckBox = (FNCheckBox) notifPrefRow.findViewById(R.id.emailCheckBox);
        FNFontViewField emailDash = (FNFontViewField) notifPrefRow.findViewById(R.id.emailDash);
        FNCheckBox notifCheckBox = (FNCheckBox) notifPrefRow.findViewById(R.id.notifCheckBox);
        LinearLayout emailCheckBoxLayout = (LinearLayout) notifPrefRow.findViewById(R.id.emailCheckBoxLayout);
        LinearLayout notifCheckBoxLayout = (LinearLayout) notifPrefRow.findViewById(R.id.notifCheckBoxLayout);
        FNTextView notifDescription = (FNTextView) notifPrefRow.findViewById(R.id.notifDescriptionView);
        if (fnUiEntityNotifPrefItem.isEmailCheckBoxVisible) {
            emailCheckBoxLayout.setVisibility(View.VISIBLE);
            emailDash.setVisibility(View.GONE);
            // If the record has no value for this item's email key, a dash is shown in place of
            // the checkbox, which is never bound.
            if (eoCustUserDetail == null || eoCustUserDetail.get(fnUiEntityNotifPrefItem.emailPrefID) == null) {
                emailDash.setVisibility(View.VISIBLE);
                emailCheckBox.setVisibility(View.GONE);
            } else {
                setCheckBoxState(emailCheckBox, enableEmail(), fnUiEntityNotifPrefItem.emailPrefID);
            }
        } else {
            // INVISIBLE keeps the column's width when some other row does show an email box, so
            // the columns stay aligned. GONE drops the column when no row has one.
            emailCheckBoxLayout.setVisibility(isEmailVisible() ? View.INVISIBLE : View.GONE);
        }
        if (fnUiEntityNotifPrefItem.isNotifCheckBoxVisible) {
            notifCheckBoxLayout.setVisibility(View.VISIBLE);
            setCheckBoxState(notifCheckBox, enableNotification(), fnUiEntityNotifPrefItem.notifPrefID);
        } else {
            notifCheckBoxLayout.setVisibility(isNotificationVisible() ? View.INVISIBLE : View.GONE);
        }
        notifDescription.setText(fnUiEntityNotifPrefItem.textDescription());
    }

    private void createHeaderItem(View defaultGroupHeader, BNENotifPref notifPref) {
        FNTextView dateSubGroupTextView = (FNTextView) defaultGroupHeader.findViewById(R.id.headerTextrow);
        // The group title is set but kept hidden.
        dateSubGroupTextView.setVisibility(View.GONE);
        dateSubGroupTextView.setText(notifPref.getHeaderTxt());
    }

    @Override
    public int getListViewResId() {
        return R.id.notifPrefList;
    }

    @Override
    public void createRow(View rowLayout, Object rowObject) {
        BNENotifPref notifPref = (BNENotifPref)rowObject;
        createHeaderItem(rowLayout, notifPref);
        LinearLayout notifPrefListLayout = (LinearLayout) rowLayout.findViewById(R.id.notifPrefContainer);
        // Clearing the container first keeps item rows from stacking up if the same rowLayout is
        // bound again.
        notifPrefListLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        ArrayList<BNENotifPrefItem> itemRows = notifPref.activePrefRows();
        createItemRow(itemRows, notifPrefListLayout, inflater);
    }

    private void createItemRow(ArrayList<BNENotifPrefItem> notifPrefRows, LinearLayout notifPrefList, LayoutInflater inflater) {
        for (BNENotifPrefItem item : notifPrefRows) {
            // Inflating with attachToRoot false and then calling addView gives the row the
            // container's layout params without adding it twice.
            LinearLayout notifPrefRow = (LinearLayout) inflater.inflate(R.layout.fn_notif_pref_row, notifPrefList, false);
            addNotificationData(notifPrefRow, item);
            notifPrefList.addView(notifPrefRow);
        }
    }

    /**
     * The checked state comes from the record map under the item's key. isEnable reflects whether
     * the channel is enabled at both the org and user level, so a disabled channel still shows the
     * stored choice but cannot be changed.
     */
    private void setCheckBoxState(FNCheckBox checkBox, boolean isEnable,  String value) {
        boolean isChecked = eoCustUserDetail != null && FNObjectUtil.boolValue(eoCustUserDetail.get(value));
        checkBox.setEnabled(isEnable);
        checkBox.setClickable(isEnable);
        checkBox.setChecked(isChecked);
        if (isChecked) {
            // A checked box on a disabled channel is drawn at half opacity.
            checkBox.setAlpha(isEnable ? 1.0f : 0.5f);
        }
        // Removing the listener on disabled boxes means their map value can never be changed by a
        // click.
        checkBox.setOnClickListener(isEnable ? checkBoxClickListener : null);
        // The listener reads this tag as the map key to update.
        checkBox.setTag(value);
    }

    /**
     * Loads only while the list is empty, keeping groups whose isActive is true.
     */
    protected void loadObject() {
        if (isEmpty(bneNotifPrefItem)) {
            bneNotifPrefItem = new ArrayList<>();
            ArrayList<BNENotifPref> notifPrefList = (ArrayList<BNENotifPref>) FNFileUtil.assetFileToObject("schedule_notification.json", new TypeToken<ArrayList<BNENotifPref>>(){}.getType());
            // A null asset result leaves the list empty, so the next call tries to load it again.
            if (notifPrefList == null) return;
            for (BNENotifPref notifPref : notifPrefList) {
                if(notifPref.isActive()){
                    bneNotifPrefItem.add(notifPref);
                }
            }
        }
    }

    /**
     * True as soon as any active item in any active group shows a push checkbox. The result is
     * stored in isNotificationVisible on the first call that finds data.
     */
    public boolean isNotificationVisible() {
        if(isNotificationVisible != null){
            return isNotificationVisible;
        }
        if (isEmpty(bneNotifPrefItem)) {
            return false;
        }
        for (BNENotifPref row : bneNotifPrefItem) {
            for (BNENotifPrefItem rowItem : row.activePrefRows()) {
                if (rowItem.isNotifCheckBoxVisible) {
                    isNotificationVisible = true;
                    return true;
                }
            }
        }
        isNotificationVisible = false;
        return false;
    }

    /**
     * Same scan as isNotificationVisible, but for email checkboxes, cached in
     * iSEmailCheckBoxVisible.
     */
    public boolean isEmailVisible() {
        if(iSEmailCheckBoxVisible != null){
            return iSEmailCheckBoxVisible;
        }
        if (isEmpty(bneNotifPrefItem)) {
            return false;
        }
        for (BNENotifPref row : bneNotifPrefItem) {
            for (BNENotifPrefItem rowItem : row.activePrefRows()) {
                if (rowItem.isEmailCheckBoxVisible) {
                    iSEmailCheckBoxVisible = true;
                    return true;
                }
            }
        }
        iSEmailCheckBoxVisible = false;
        return false;
    }

    protected void checkHeaderVisibility() {
        // The explanatory header text is needed only when at least one channel is not fully
        // enabled; getMessageText picks the reason.
        if (enableNotification() && enableEmail()) {
            headerText.setVisibility(View.GONE);
        } else {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText(getMessageText());
        }
        // The icons and labels turn grey for a channel that is off at either level.
        emailIcon.setImageResource(enableEmail() ? R.drawable.mail_icon : R.drawable.mail_gray_icon);
        emailHeaderText.setTextColor(FNUIUtil.getColor(getContext(), enableEmail() ? R.color.text_color : R.color.lighterGrey));
        notificationIcon.setImageResource(enableNotification() ? R.drawable.bell_icon : R.drawable.bell_gray_icon);
        notifHeaderText.setTextColor(FNUIUtil.getColor(getContext(), enableNotification() ? R.color.text_color : R.color.lighterGrey));
        // Column headers follow the same any-row-shows-it rule used for blanking the row columns.
        findViewById(R.id.notifHeaderLayout).setVisibility(isNotificationVisible() ? View.VISIBLE : View.GONE);
        findViewById(R.id.emailHeaderLayout).setVisibility(isEmailVisible() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void execute(View view) {
        // Handles three buttons: submit, which saves or agrees to consent, the question mark,
        // which opens the summary fragment, and cancel, which returns to the home menu.
        if (view.getId() == R.id.submitButton) {
            if (eoCustUserDetail == null) {
                return;
            }
            FNHttpRequest httpRequest = ersApplication().initRequest("updateNotifPref", new FNView(view));
            httpRequest.addToQueryParamHash("headerID", selectedObject().scuPK);
            httpRequest.addToQueryParamHash("msgID", "PREF_SAVED");
            httpRequest.addToObjectHash("isScheduleRequest", ersApplication().isScheduleRequest());
            HashMap<String, Object> mapObject = mapToSave();
            // Each entry of the trimmed copy becomes a top-level object field of the request.
            for (Map.Entry<String, Object> entry : mapObject.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                httpRequest.addToObjectHash(key, value);
            }
            httpRequest.setResultEntityType(HashMap.class);
            // The reply is handled under the "updateNotifPref" case in onHttpSuccess.
            startHttpWorker(this, httpRequest);
        } else if (view.getId() == R.id.questionMark) {
            Bundle intentExtras = new Bundle();
            intentExtras.putString("headerTxt", getString(R.string.notificationInfo));
            getHostActivity().updateFragment(new NotificationSummaryFragment(), intentExtras);
        } else if (view.getId() == R.id.cancelButton) {
            getHostActivity().redirectToHomeMenu();
        }
    }

    /**
     * Builds the save payload from a shallow clone, so removing keys here leaves the displayed
     * record unchanged. The org and user channel flags are removed and never sent.
     */
    private HashMap<String, Object> mapToSave() {
        HashMap<String, Object> objMap = (HashMap<String, Object>) eoCustUserDetail.clone();
        objMap.remove("eoCustomer_enableNotification");
        objMap.remove("enableNotification");
        objMap.remove("eoCustomer_enableEmail");
        objMap.remove("enableEmail");
        objMap.remove("eoCustomer_enableSms");
        objMap.remove("enableSms");
        // The primary key is rewritten through FNObjectUtil.longValue before sending.
        objMap.put("primaryKey", FNObjectUtil.longValue(objMap.get("primaryKey")));
        // When consent is not yet accepted, this save is the consent step, so it sends the flag as
        // true.
        if (isEmpConsentAccepted() == false) {
            objMap.put("isEmpConsentEnable", true);
        }
        return objMap;
    }

    /**
     * Both the org-level and user-level flag must be true; a null record yields false.
     */
    private boolean enableNotification() {
        return orgLevelEnableNotification() && userLevelEnableNotification();
    }

    private boolean enableEmail() {
        return orgLevelEnableEmail() && userLevelEnableEmail();
    }

    private boolean userLevelEnableNotification() {
        return eoCustUserDetail != null && FNObjectUtil.boolValue(eoCustUserDetail.get("enableNotification"));
    }

    private boolean userLevelEnableEmail() {
        return eoCustUserDetail != null && FNObjectUtil.boolValue(eoCustUserDetail.get("enableEmail"));
    }

    private boolean orgLevelEnableNotification() {
        return eoCustUserDetail!= null && FNObjectUtil.boolValue(eoCustUserDetail.get("eoCustomer_enableNotification"));
    }

    private boolean orgLevelEnableEmail() {
        return eoCustUserDetail != null && FNObjectUtil.boolValue(eoCustUserDetail.get("eoCustomer_enableEmail"));
    }

    private boolean isEmpConsentAccepted() {
        return FNObjectUtil.boolValue(eoCustUserDetail.get("isEmpConsentEnable"));
    }

    private Spanned empConsentMessage() {
        Object empConsentMessage = eoCustUserDetail.get("empConsentMessage");
        // A missing or empty message is rendered as empty HTML instead of the text "null".
        return FNUIUtil.fromHtml(isEmpty(empConsentMessage) ? "" : String.valueOf(empConsentMessage));
    }

    /**
     * The first matching case wins. Example: org push on, org email on, user push off and user
     * email on gives employeePushNotifOff. When all four flags are true no case matches and the
     * result is "", but the header is hidden then anyway.
     */
    private String getMessageText() {
        String returnValue = "";
        if (orgLevelEnableNotification() && orgLevelEnableEmail() && !userLevelEnableNotification() && userLevelEnableEmail()) {
            returnValue = getString(R.string.employeePushNotifOff);
        } else if (orgLevelEnableNotification() && orgLevelEnableEmail() && userLevelEnableNotification() && !userLevelEnableEmail()) {
            returnValue = getString(R.string.employeeEmailOff);
        } else if (!orgLevelEnableNotification() && orgLevelEnableEmail() && userLevelEnableEmail()) {
            returnValue = getString(R.string.orgPushNotifOff);
        } else if (orgLevelEnableNotification() && !orgLevelEnableEmail() && userLevelEnableNotification()) {
            returnValue = getString(R.string.orgEmailOff);
        } else if (!orgLevelEnableNotification() && orgLevelEnableEmail() && !userLevelEnableNotification() && !userLevelEnableEmail()) {
            returnValue = getString(R.string.orgPushNotifOff);
        } else if (orgLevelEnableNotification() && !orgLevelEnableEmail() && !userLevelEnableNotification() && !userLevelEnableEmail()) {
            returnValue = getString(R.string.orgEmailOff);
        } else if (orgLevelEnableNotification() && orgLevelEnableEmail() && !userLevelEnableNotification() && !userLevelEnableEmail()) {
            returnValue = getString(R.string.enableEmailAndPushFromProfile);
        } else if (!orgLevelEnableNotification() && !orgLevelEnableEmail()) {
            returnValue = getString(R.string.orgEmailAndPushNotifOff);
        }
        return returnValue;
    }

    @Override
    public void onHttpSuccess(IHTTPReq request, FNHttpResponse httpResponse) {
         String actionId = request.actionId();
        switch (actionId) {
            case "updateNotifPref":
                // This is computed from the old map before it is replaced, so it is true exactly
                // when this save was the consent step.
                boolean goToNextScreen = (eoCustUserDetail != null) && !isEmpConsentAccepted();
                eoCustUserDetail = (HashMap<String, Object>) httpResponse.resultObject();
                if(goToNextScreen){
                    // After consent the screen is redrawn at once to swap the consent panel for
                    // the list. A normal save is redrawn later, when the message dialog is
                    // dismissed.
                    dataToView();
                }
                break;
            case "getData":
                // Only the page-load reply goes through the base handler before the map is stored
                // and the screen is redrawn.
                super.onHttpSuccess(request, httpResponse);
                eoCustUserDetail = (HashMap<String, Object>) httpResponse.resultObject();
                dataToView();
                break;
        }
    }

    @Override
    public void onHttpMsgDlgDismiss(IHTTPReq request, FNHttpResponse httpResponse) {
        super.onHttpMsgDlgDismiss(request, httpResponse);
        if(httpResponse.isError()){
            return;
        }
        String actionId = request.actionId();
        switch (actionId) {
            case "updateNotifPref":
                dataToView();
                break;
        }
    }
}
