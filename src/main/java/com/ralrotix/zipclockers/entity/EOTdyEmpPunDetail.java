package com.ralrotix.zipclockers.entity;

import java.util.Collections;
import com.android.foundation.httpworker.IHttpCallback;
import com.android.foundation.httpworker.IHTTPReq;
import com.android.foundation.httpworker.FNHttpResponse;
import com.android.foundation.httpworker.FNHttpRequest;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.foundation.entity.EOEmpPosition;
import android.view.View;
import java.util.ArrayList;

/**
 * One punch of an employee on a business day, with its breaks; no end while the employee is
 * clocked in.
 */
public class EOTdyEmpPunDetail extends ZCObject implements Cloneable {
    public long currentPunchPk, jobCodePk;
    public Double cashTips, ccTips;
    public String punchNote, eoEmpMain_jobCodeDescription;
    public boolean isClockInViaMob, isClockOutViaMob, isSharedPunches;
    /** 0 when the punch may be edited. */
    public int doAllowToEditOrView;
    public int eoTdyEmpDetail_dayIndex;
    private ArrayList<EOTdyEmpBrkDetail> eoTdyEmpBrkDetailArray;

    public ArrayList<EOTdyEmpBrkDetail> getEoTdyEmpBrkDetailArray() {
        if (eoTdyEmpBrkDetailArray == null) eoTdyEmpBrkDetailArray = new ArrayList<>();
        return eoTdyEmpBrkDetailArray;
    }

    public void setEoTdyEmpBrkDetailArray(ArrayList<EOTdyEmpBrkDetail> breaks) {
        eoTdyEmpBrkDetailArray = breaks;
    }

    /** The break that has no end yet, or null. */
    public EOTdyEmpBrkDetail openBreak() {
        for (EOTdyEmpBrkDetail brk : getEoTdyEmpBrkDetailArray()) {
            if (brk.getEndTime() == null) return brk;
        }
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            EOTdyEmpPunDetail copy = (EOTdyEmpPunDetail) super.clone();
            ArrayList<EOTdyEmpBrkDetail> breaks = new ArrayList<>();
            for (EOTdyEmpBrkDetail brk : getEoTdyEmpBrkDetailArray()) breaks.add((EOTdyEmpBrkDetail) brk.clone());
            copy.eoTdyEmpBrkDetailArray = breaks;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public long fkLkTdyAdjReasonId;
    /** The reasons a change of this punch may give; the screens hand them over with the punch. */
    public ArrayList<EOTdyAdjReason> tdyAdjReasonArray;

    /** The punch's adjustment reason, looked up in tdyAdjReasonArray; null when it has none. */
    public EOTdyAdjReason getEOTdyAdjReason() {
        if (tdyAdjReasonArray != null) {
            for (EOTdyAdjReason reason : tdyAdjReasonArray) {
                if (reason.primaryKey == fkLkTdyAdjReasonId) return reason;
            }
        }
        return null;
    }

    /** The job the punch was made under, or null for a new punch. */
    public EOEmpPosition getPunchJobPosition() {
        if (jobCodePk == 0) return null;
        EOEmpPosition position = new EOEmpPosition();
        position.primaryKey = jobCodePk;
        position.positionTitle = eoEmpMain_jobCodeDescription;
        return position;
    }

    /** An unbalanced punch: still open although its business day is over, at the store's next opening. */
    public boolean isUnBalancedPunch() {
        return getEndTime() == null && fnBusiDate().before(currentBusiDate());
    }

    /** The breaks by start time. */
    public ArrayList<EOTdyEmpBrkDetail> sortedBreakArray() {
        ArrayList<EOTdyEmpBrkDetail> list = new ArrayList<>(getEoTdyEmpBrkDetailArray());
        Collections.sort(list, (a, b) -> Integer.compare(a.getStartTime() == null ? 0 : a.getStartTime(), b.getStartTime() == null ? 0 : b.getStartTime()));
        return list;
    }

    /** Deletes (or approves) the punch on the server, then hands it to the page's updateFramentData. */
    public void actionOnPunch(final ERSFragment fragment, boolean isApprove, View view) {
        FNHttpRequest request = ersApplication().initRequest(isApprove ? "approvePunch" : "deletePunch", view);
        request.addToObjectHash("fkEmpTimePunchId", primaryKey);
        fragment.startHttpWorker(new IHttpCallback() {
            @Override
            public void onHttpSuccess(IHTTPReq req, FNHttpResponse response) {
            }

            @Override
            public void onHttpMsgDlgDismiss(IHTTPReq req, FNHttpResponse response) {
                if (!response.isError()) fragment.updateFramentData(EOTdyEmpPunDetail.this);
            }
        }, request);
    }

    /** The punch's employee, for the manager's lists. */
    public String eoEmpMain_title, eoEmpMain_objUrl;

    /** A row of the requests list: who, when; a punch to approve can be approved or deleted there. */
    @Override
    public void getUIData(ERSFragment fragment, View row, String requestTypeIID) {
        ((com.android.foundation.ui.component.FNUserImage) row.findViewById(com.ralrotix.R.id.empImg)).setURL(eoEmpMain_objUrl, eoEmpMain_title);
        ((android.widget.TextView) row.findViewById(com.ralrotix.R.id.empNameView)).setText(eoEmpMain_title);
        ((android.widget.TextView) row.findViewById(com.ralrotix.R.id.displayString1)).setText(timing());
        row.findViewById(com.ralrotix.R.id.unbalancePunchView).setVisibility(isUnBalancedPunch() ? View.VISIBLE : View.GONE);
        boolean toApprove = com.ralrotix.zipclockers.util.ZCPunchStatus.fromID(requestTypeIID) == com.ralrotix.zipclockers.util.ZCPunchStatus.N_PUNCH_APPROVAL;
        View approve = row.findViewById(com.ralrotix.R.id.actionBttn2Layout), delete = row.findViewById(com.ralrotix.R.id.actionBttn1Layout);
        ((android.widget.TextView) row.findViewById(com.ralrotix.R.id.actionBttn2)).setText(com.ralrotix.R.string.approve);
        ((android.widget.TextView) row.findViewById(com.ralrotix.R.id.actionBttn1)).setText(com.ralrotix.R.string.icon_delete);
        approve.setVisibility(toApprove ? View.VISIBLE : View.GONE);
        delete.setVisibility(toApprove ? View.VISIBLE : View.GONE);
        approve.setOnClickListener(v -> actionOnPunch(fragment, true, v));
        delete.setOnClickListener(new com.android.foundation.ui.listener.FNOnClickListener() {
            @Override
            public boolean isConfirmationAction(View v) {
                return true;
            }

            @Override
            public String confirmationMessage(View v) {
                return v.getContext().getString(com.ralrotix.R.string.wantToDeletePunch);
            }

            @Override
            public void execute(View v) {
                actionOnPunch(fragment, false, v);
            }
        });
    }
}
