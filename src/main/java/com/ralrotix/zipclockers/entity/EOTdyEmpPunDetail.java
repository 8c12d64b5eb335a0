package com.ralrotix.zipclockers.entity;

import android.view.View;

import com.ralrotix.R;
import com.ralrotix.foundation.ui.base.ERSFragment;
import com.ralrotix.zipclockers.util.ZCPunchStatus;
import com.android.foundation.httpworker.FNHttpRequest;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.ui.listener.FNOnClickListener;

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
    public Object clone() {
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

    /** The reasons a manager may give for a change (sent with the dashboard's first punch). */
    public ArrayList<EOTdyAdjReason> tdyAdjReasonArray;
    /** The punch's employee, for the manager's lists. */
    public String eoEmpMain_title, eoEmpMain_objUrl;

    /** A row of the requests list: who, when; a punch to approve can be approved or deleted there. */
    @Override
    public void getUIData(ERSFragment fragment, View row, String requestTypeIID) {
        ((FNUserImage) row.findViewById(R.id.empImg)).setURL(eoEmpMain_objUrl, eoEmpMain_title);
        ((FNTextView) row.findViewById(R.id.empName)).setText(eoEmpMain_title);
        ((FNTextView) row.findViewById(R.id.punchTime)).setText(timing());
        boolean toApprove = ZCPunchStatus.fromID(requestTypeIID) == ZCPunchStatus.N_PUNCH_APPROVAL;
        View approve = row.findViewById(R.id.approveBttn), delete = row.findViewById(R.id.deleteBttn);
        approve.setVisibility(toApprove ? View.VISIBLE : View.GONE);
        delete.setVisibility(toApprove ? View.VISIBLE : View.GONE);
        approve.setOnClickListener(new FNOnClickListener() {
            @Override
            public void execute(View v) {
                actionOnPunch(fragment, true, v);
            }
        });
        delete.setOnClickListener(new FNOnClickListener() {
            @Override
            public boolean isConfirmationAction(View v) {
                return true;
            }

            @Override
            public String confirmationMessage(View v) {
                return v.getContext().getString(R.string.wantToDeletePunch);
            }

            @Override
            public void execute(View v) {
                actionOnPunch(fragment, false, v);
            }
        });
    }

    /** Approves (approvePunch) or deletes (deletePunch) this punch; the fragment hears the answer. */
    public void actionOnPunch(ERSFragment fragment, boolean isApprove, View view) {
        FNHttpRequest request = ersApplication().initRequest(isApprove ? "approvePunch" : "deletePunch", view);
        request.addToObjectHash("fkEmpTimePunchId", primaryKey);
        request.addToObjectHash("isClockRequest", ersApplication().isClockRequest());
        fragment.startHttpWorker(fragment, request);
    }
}
