/*
 * Shows the notifications kept in the "NotificationListPref" preferences as a checkable list and
 * lets the user clear the checked ones. loadView merges pending notifications into the saved list
 * and writes the merge back under "altanotifications". The "getData" request then fetches the
 * user's settings map, and onHttpSuccess stores it and calls dataToView, which fills the list and
 * picks the empty-page text from four enable flags in that map. Row and select-all checkboxes set
 * isChecked on each item and mirror the checked ones in updatedNotificationsList, which decides
 * whether the clear button is enabled.
 */
package com.ralrotix.foundation.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ralrotix.foundation.R;
import com.ralrotix.foundation.bean.BNENotifPref;
import com.ralrotix.foundation.entity.ERSNotification;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.android.foundation.entity.EONotification;
import com.android.foundation.entity.FNView;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.json.FNGson;
import com.android.foundation.ui.component.FNButton;
import com.android.foundation.ui.component.FNCardView;
import com.android.foundation.ui.component.FNCheckBox;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.listener.FNOnClickListener;
import com.android.foundation.util.FNFileUtil;
import com.android.foundation.util.FNObjectUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNUIUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class ERSMessageFragment extends ERSFragment {
    /**
     * Items shown in the list; loadNotification replaces this list when pending items exist, and
     * the clear action also replaces it.
     */
    ArrayList<ERSNotification> notificationArrayList = new ArrayList<>();
    /**
     * Checked rows, kept without duplicates; the clear button is enabled only while this list is
     * non-empty.
     */
    ArrayList<ERSNotification> updatedNotificationsList = new ArrayList<>();
    ArrayList<ERSNotification> updatedNotifList = new ArrayList<>();
    /**
     * Assigned inside getNotificationList, so any read or write through it needs loadNotification
     * to have run first, as loadView does.
     */
    SharedPreferences notifListSharedPref;
    private FNCheckBox selectAllCheckBox;
    /**
     * Settings map from the getData response; it is null until onHttpSuccess, and until then every
     * flag helper below reports false.
     */
    private HashMap<String, Object> eoCustUserDetail;
    private ArrayList<BNENotifPref> bneNotifPrefItem;
    private View actionBar;
    FNButton submitButton, cancelButton;
    FNCardView cardView;
    LinearLayout headerContainer;

    @Override
    protected int fragmentLayout() { return R.layout.message_fragment; }

    @Override
    protected void loadView() {
        selectAllCheckBox= (FNCheckBox) findViewById(R.id.checkMessageBox);
        submitButton = (FNButton) findViewById(R.id.submitButton);
        cancelButton = (FNButton) findViewById(R.id.cancelButton);
        headerContainer = (LinearLayout) findViewById(R.id.headerContainer);
        cardView = (FNCardView) findViewById(R.id.cardView);
        // Comes after the view lookups because loadNotification makes cancelButton visible when
        // the merged list is non-empty.
        loadNotification();
    }


    @Override
    protected void setClickListeners() {
        selectAllCheckBox.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
    @Override
    protected void setAccessibility() {
        cardView.setVisibility(isEmpty(notificationArrayList) ? View.GONE : View.VISIBLE);
        headerContainer.setVisibility(isEmpty(notificationArrayList) ? View.GONE : View.VISIBLE);
        // With an empty list the clear button is hidden when notifications or email are off at
        // either level; while the map is still null both checks are false, so an empty list always
        // hides it then.
        if((!enableNotification() || !enableEmail()) && isEmpty(notificationArrayList)) {
            cancelButton.setVisibility(View.GONE);
        }
        submitButton.setVisibility(View.GONE);
        // Nothing is selected until a row or the select-all box is clicked, so this usually
        // disables the button on first display.
        cancelButton.setEnabled(! isEmpty(updatedNotificationsList));
    }

    @Override
    protected void dataToView() {
        setAccessibility();
        cancelButton.setText(getString(R.string.clearNotifications));
        this.loadObject();
        // Without the settings map the list adapter is not set up yet; onHttpSuccess calls this
        // method again once the map is stored.
        if(eoCustUserDetail == null) { return; }
        // With notifications off at either level the adapter still gets the items whenever any
        // exist; only an empty list falls through to a fresh empty list.
        loadAltaListView(R.layout.message_row, (orgLevelEnableNotification() && userLevelEnableNotification()) || !isEmpty(notificationArrayList) ? notificationArrayList : new ArrayList(), true, true);
    }

    @Override
    public String emptyPageText() { return getMessageText(); }

    @Override
    public int getListViewResId() { return R.id.searchList; }

    private void setAllRowChecked(boolean check) {
        // Rebuilt from scratch so that deselecting all leaves no stale entries and selecting all
        // adds each item once.
        updatedNotificationsList.clear();
        for(ERSNotification notification: notificationArrayList) {
            // Items that are not EONotification instances keep their checked state and are never
            // added to the selection.
            if(! (notification instanceof EONotification)) {
                continue;
            }
            notification.isChecked = check;
            if(check) {
                updatedNotificationsList.add(notification);
            }
        }
        cancelButton.setEnabled(! isEmpty(updatedNotificationsList));
        notifyListItemDateSetChanged();
    }

    @Override
    public boolean isSearchEnable() {
        return true;
    }
    @Override
    public void createHeader(View ll, Object obj) { }
    @Override
    public void createRow(View ll, Object obj) {
        final ERSNotification eoNotification = (ERSNotification) obj;
        FNTextView messageBrief = (FNTextView) ll.findViewById(R.id.messageBrief);
        FNTextView messageTime = (FNTextView) ll.findViewById(R.id.messageTime);
        messageBrief.setText(eoNotification.message);
        String notificationTime= eoNotification.timeStamp().toCustomerFormat();
        // A null formatted time shows as blank text rather than the word "null".
        messageTime.setText(notificationTime == null ? "" : notificationTime);

        FNCheckBox rowCheckBox = (FNCheckBox) ll.findViewById(R.id.rowCheckBox);
        // Rows are rebound as the list scrolls, so the checkbox state always comes from the item,
        // not the view.
        rowCheckBox.setChecked(eoNotification.isChecked);
            rowCheckBox.setOnClickListener(new FNOnClickListener() {
                @Override
                public void execute(View view) {
                    eoNotification.isChecked = ((CheckBox)view).isChecked();
                    // Select-all follows the rows: ticking the last unchecked row turns it on, and
                    // unticking any row turns it off.
                    selectAllCheckBox.setChecked(isAllChecked());
                    updateAndRefreshButton(eoNotification);
                }
            });
            cancelButton.setEnabled(! isEmpty(updatedNotificationsList));
    }

    /**
     * Null entries are skipped, and an empty list counts as all checked, returning true.
     */
    public boolean isAllChecked() {
        for (int i = 0; i < notificationArrayList.size(); i++) {
            ERSNotification eoNotification = notificationArrayList.get(i);
            if (eoNotification != null && !eoNotification.isChecked)
                return false;
        }
        return true;
    }

    public void updateAndRefreshButton(ERSNotification record) {
        // The contains checks keep the selection free of duplicates when the same row is clicked
        // repeatedly.
        if(record.isChecked && ! updatedNotificationsList.contains(record)) {
            updatedNotificationsList.add(record);
        } else if(! record.isChecked && updatedNotificationsList.contains(record)) {
            updatedNotificationsList.remove(record);
        }
        cancelButton.setEnabled(! updatedNotificationsList.isEmpty());
    }

    @Override
    public boolean isConfirmationAction(View v) {
        // Reports true for the clear button alone; the select-all box is not a confirmation
        // action.
        return v.getId() == R.id.cancelButton;
    }
    @Override
    public FNHttpRequest getRequest() {
        // Asks for the EOCustUser profile of the selected object's scuPK; the result is read from
        // the "data~" key path as a HashMap, which onHttpSuccess stores as the settings map.
        FNHttpRequest request = ersApplication().initRequest("getData", new FNView("PAGE_LOAD", "PAGE_LOAD"));

        request.setResultKey("data~" + ersApplication().notifPrefDataKey());
        request.setResultEntityType(HashMap.class);
        request.addToQueryParamHash("headerID", selectedObject().scuPK);
        request.addToQueryParamHash("serialID", "EOCustUser_Profile");
        request.addToQueryParamHash("entityName", "EOCustUser");
        request.addToQueryParamHash("isSession", true);
        request.addToQueryParamHash("id", ersApplication().notifPrefId());
        request.addToQueryParamHash("includeMetaData", false);
        request.addToQueryParamHash("typeID", "SECTIONGRP");
        return request;
    }

    @Override
    public void execute(View view) {
        if(view.getId() == R.id.cancelButton) {
            // Collects the survivors: each unchecked item is copied through the constructor, and
            // every checked one is dropped.
            ArrayList<ERSNotification> deleteArrayList = new ArrayList<>();
            for (ERSNotification eoNotification: notificationArrayList) {
                if(!eoNotification.isChecked){
                    deleteArrayList.add(new ERSNotification(eoNotification.message, eoNotification.eoSiteMainPk, eoNotification.customerPK.longValue(), eoNotification.getDateTime()));
                }
            }
            notificationArrayList = deleteArrayList;
            // Persisting under "altanotifications" makes the clearing last, since loadNotification
            // reads that key back on the next load.
            notifListSharedPref.edit().putString("altanotifications", FNGson.store().toJson(deleteArrayList)).apply();
            setListViewAdapter(R.layout.message_row, deleteArrayList);
            if(isEmpty(deleteArrayList)) { selectAllCheckBox.setChecked(false); cardView.setVisibility(View.GONE); cancelButton.setVisibility(View.GONE); }
            // The checked items no longer exist, so the selection is emptied.
            updatedNotificationsList.clear();
        }
        if(view.getId() == R.id.checkMessageBox) {
            // Shadows the field with the clicked view; the click has already toggled it, so its
            // current state is applied to every row.
            CheckBox selectAllCheckBox = (CheckBox) view;
            selectAllCheckBox.setChecked(selectAllCheckBox.isChecked());
            setAllRowChecked(selectAllCheckBox.isChecked());
        }
    }

    protected void loadObject() {
       // Reads the asset only while the cached list is empty and keeps just the active entries; a
       // null parse leaves the list empty, so the next call reads the file again.
       if(isEmpty(bneNotifPrefItem)) {
           bneNotifPrefItem = new ArrayList<>();
           ArrayList<BNENotifPref> objectArrayList = (ArrayList<BNENotifPref>) FNFileUtil.assetFileToObject("schedule_notification.json", new TypeToken<ArrayList<BNENotifPref>>() {}.getType());
           if (objectArrayList == null) {
               return;
           }
           for (BNENotifPref bneNotifPref : objectArrayList) {
               if (bneNotifPref.isActive()) {
                   bneNotifPrefItem.add(bneNotifPref);
               }
           }
       }
    }
    private boolean enableNotification() {
        return orgLevelEnableNotification() && userLevelEnableNotification();
    }
    private boolean enableEmail() {
        return orgLevelEnableEmail() && userLevelEnableEmail();
    }

    private boolean userLevelEnableNotification() {
        // These four flags read keys of the settings map; the two "eoCustomer_" keys serve as the
        // organisation level and the other two as the user level.
        return eoCustUserDetail != null && FNObjectUtil.boolValue(eoCustUserDetail.get("enableNotification"));
    }
    private boolean userLevelEnableEmail() {
        return eoCustUserDetail != null && FNObjectUtil.boolValue(eoCustUserDetail.get("enableEmail"));
    }

    private boolean orgLevelEnableNotification() {
        return eoCustUserDetail != null && FNObjectUtil.boolValue(eoCustUserDetail.get("eoCustomer_enableNotification"));
    }
    private boolean orgLevelEnableEmail() {
        return eoCustUserDetail != null && FNObjectUtil.boolValue(eoCustUserDetail.get("eoCustomer_enableEmail"));
    }
    private boolean isEmpConsentAccepted() { return FNObjectUtil.boolValue(eoCustUserDetail.get("isEmpConsentEnable")); }

    private Spanned empConsentMessage() {
        Object empConsentMessage = eoCustUserDetail.get("empConsentMessage");
        // When isEmpty reports the value empty, an empty string is parsed instead of passing the
        // value to String.valueOf.
        return FNUIUtil.fromHtml(isEmpty(empConsentMessage) ? "" : String.valueOf(empConsentMessage));
    }
    private String getMessageText() {
        // Example: organisation notifications on, both email flags on and user notifications off
        // skip the first branch, match the second and return employeePushNotifOff; with
        // organisation email off and user email on, the third branch returns
        // employeePushNotifOffMessage instead; only when both notification flags are on does
        // noData appear.
        if(orgLevelEnableNotification() && ! orgLevelEnableEmail() && ! userLevelEnableNotification() && ! userLevelEnableEmail()) { return FNStringUtil.getStringForID(R.string.employeePushNotifOff); } else if(  enableEmail() && orgLevelEnableNotification() && ! userLevelEnableNotification())   { return FNStringUtil.getStringForID(R.string.employeePushNotifOff); } else if (orgLevelEnableNotification() && ! userLevelEnableNotification())  { return FNStringUtil.getStringForID(R.string.employeePushNotifOffMessage); } else if (! orgLevelEnableNotification()) { return  FNStringUtil.getStringForID(R.string.orgPushNotifOff); } else { return FNStringUtil.getStringForID(R.string.noData); }
    }
    @Override
    public void onRefresh() {
        // Clearing first matters: loadNotification keeps the field's current list when nothing is
        // pending, so saved items would otherwise be appended to the old ones and show twice.
        notificationArrayList.clear();
        updatedNotificationsList.clear();
        selectAllCheckBox.setChecked(false);
        setListViewAdapter(R.layout.message_row, loadNotification());
        onStopRefresh();
    }

    // Takes the pending notifications out of the preferences and cancels the shown ones.
    private ArrayList<ERSNotification> getNotificationList() {
        // Also assigns the shared field that getSaveNotification, loadNotification and the clear
        // action use afterwards.
        notifListSharedPref = getContext().getSharedPreferences("NotificationListPref", Context.MODE_PRIVATE);
        String notificationHashSet = notifListSharedPref.getString("notifications", "[]");
        // Resetting to "[]" means each pending item is handed out once; loadNotification then
        // copies it into the saved list.
        notifListSharedPref.edit().putString("notifications", "[]").apply();
        ersApplication().cancelAllNotifications();
        return (ArrayList<ERSNotification>) FNGson.store().fromJson(new TypeToken<ArrayList<ERSNotification>>() { }.getType(), notificationHashSet);
    }

    private ArrayList<ERSNotification> getSaveNotification() {
        // Relies on notifListSharedPref having been set by getNotificationList, which
        // loadNotification calls first.
        String notificationHashSet = notifListSharedPref.getString("altanotifications", "[]");
        return (ArrayList<ERSNotification>) FNGson.store().fromJson(new TypeToken<ArrayList<ERSNotification>>() { }.getType(), notificationHashSet);
    }
    private ArrayList<ERSNotification> loadNotification() {
        ArrayList<ERSNotification> notificationArrayList= getNotificationList();
        ArrayList<ERSNotification> notificationSaveArrayList= getSaveNotification();

        // Pending items replace the field's list; with none pending the field keeps what it held,
        // which is empty on first load and after onRefresh.
        if(!isEmpty(notificationArrayList)) this.notificationArrayList = notificationArrayList;
        if(!isEmpty(notificationSaveArrayList)) {

            for (ERSNotification eoNotification: notificationSaveArrayList) {
                // Saved items are appended as new objects built from the message, site key,
                // customer key and time.
                this.notificationArrayList.add(new ERSNotification(eoNotification.message, eoNotification.eoSiteMainPk, eoNotification.customerPK.longValue(), eoNotification.getDateTime()));
            }
        }
        // Writes the merged list back, so pending items join the saved ones and survive the reset
        // of "notifications".
        notifListSharedPref.edit().putString("altanotifications", FNGson.store().toJson(this.notificationArrayList)).apply();
        if(!isEmpty(this.notificationArrayList)) cancelButton.setVisibility(View.VISIBLE);

        return this.notificationArrayList;
    }

    @Override
    public void onHttpSuccess(IHTTPReq req, FNHttpResponse res) {
        // Only the getData response is handled; dataToView runs after the map is stored because
        // every flag check reads it.
        if(("getData").equals(req.actionId())) {
            super.onHttpSuccess(req, res);
            eoCustUserDetail = (HashMap<String, Object>) res.resultObject();
            this.dataToView();
        }
    }

}
