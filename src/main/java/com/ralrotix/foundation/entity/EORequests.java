package com.ralrotix.foundation.entity;

import com.ralrotix.foundation.ERSApplication;
import com.ralrotix.foundation.ERSEntityObject;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNTimestamp;
import com.android.foundation.util.FNTimeUtil;

import java.sql.Timestamp;

/**
 * A server record that the clock screens show and act on, with the session accessors they need.
 */
public class EORequests extends ERSEntityObject {

    public ERSApplication ersApplication() {
        return FNApplicationHelper.application(ERSApplication.class);
    }

    public EOCurrentUser currentUser() {
        return ersApplication().getCurrentUser();
    }

    public EOSiteMain selectedSite() {
        return currentUser() == null ? null : currentUser().selectedSite();
    }

    public FNTimestamp currentTime() {
        return FNTimeUtil.currentTime();
    }

    public Timestamp currentSqlTime() {
        return currentTime().toSqlTimestamp();
    }

    /** Fills a request list row (request_manager_row) for this request. */
    public void getUIData(com.ralrotix.foundation.ui.base.ERSFragment fragment, android.view.View convertView, String requestTypeIID) {
    }

    /** Opens this request's detail or action screen from a request list row. */
    public void onClickAction(com.ralrotix.foundation.ui.base.ERSFragment fragment, String requestTypeIID, String title) {
    }

    public com.android.foundation.FNDate currentDate() {
        return com.android.foundation.util.FNDateUtil.currentDate();
    }

    public com.android.foundation.FNDate currentBusiDate() {
        return ersApplication().currentBusiDate();
    }

    /** A quarter-hour index from midnight as one from the selected site's opening. */
    public int convertToFoundationIndex(int index) {
        return index - (selectedSite() == null ? 0 : selectedSite().storeOpenIndex);
    }
}
