package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.foundation.entity.EORequests;
import com.android.foundation.ui.model.FNUIEntity;
import com.android.foundation.util.FNTimeUtil;

import java.util.ArrayList;

/**
 * A coworker who accepted an offered shift or answered a swap request; for a swap, swapSchDetail
 * holds the shifts the coworker gives in exchange.
 */
public class EOAcceptedShift extends EORequests {
    public String eoEmpOffer_title, eoEmpOffer_objUrl;
    public boolean isMinor, isYouth, isShared;
    public Boolean isEmpHavingHardStopViolations;
    public Integer ttProjMins;
    public ArrayList<EOAlert> alertList = new ArrayList<>();
    public ArrayList<EOEmpShift> swapSchDetail = new ArrayList<>();

    /** A list row: name, picture, and this object as tag. */
    public FNUIEntity getDataDetail() {
        FNUIEntity entity = new FNUIEntity();
        entity.setPrimaryKey(primaryKey);
        entity.setDetail1(eoEmpOffer_title);
        entity.setDetail2(eoEmpOffer_objUrl);
        entity.tag = this;
        return entity;
    }

    public String getProjWeekHour() {
        return ttProjMins == null ? null : FNTimeUtil.getDurationString(ttProjMins);
    }

    public boolean showYouthIcon() {
        return isYouth;
    }
}
