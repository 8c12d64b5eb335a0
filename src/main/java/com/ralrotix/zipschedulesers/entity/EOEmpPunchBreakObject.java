/*
 * Represents one employee punch or break record on a business date and turns its minute offsets
 * into timestamps in the punch's time zone. Start and end minutes come from explicit times or from
 * 15-minute slot indexes. Each offset is projected onto the business date by
 * offSetMinutesWithZoneRetainFields, which uses the record's full zone name if present and
 * otherwise the selected site's store zone. Parsed dates and timestamps are cached in private
 * fields, and the setters for the business date and the start and end times clear the caches that
 * depend on them. Violation offsets treat null or -1 as "none", and their accessors then return
 * null.
 */
package com.ralrotix.zipschedulesers.entity;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EORequests;
import com.ralrotix.foundation.entity.EOSiteMain;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;

public class EOEmpPunchBreakObject extends EORequests {
    public String busiDate;
    public String timezone;
    public String schStatus;
    public boolean isWeeklyOTViolated;
    public boolean isWeeklyAcaViolated;
    public boolean isPunchOutSuggested;
    public boolean isBrkOutSuggested;
    public Integer currentShiftBrkMnts;
    public String punchStatus;
    public long punchPk;
    public String minorViolReason;

    public String lastModifiedBy;
    public String lastModifiedAt;
    public String fullTimeZone;
    public String createdBy;
    public String createdAt;

    public Integer startIndex;
    /**
     * An explicit start minute takes precedence over startIndex, and likewise endTime over
     * endIndex.
     */
    private Integer startTime;
    public Integer endIndex;
    private Integer endTime;

    /**
     * Minute offsets applied to the business date, where null or -1 means no value.
     * eosWillViolateAt can be 1440 or more when it falls on the following day.
     */
    protected Integer sosWillViolateAt;
    protected Integer eosWillViolateAt;
    protected Integer otWillViolateAt;
    protected Integer minorWillViolateAt;
    protected Integer breakWillViolateAt;
    protected Integer mealBreakWillViolateAt;
    protected Integer restBreakWillViolateAt;
    protected Integer acaWillViolateAt;
    protected Integer mntsToProjOT;
    protected Integer mntsToProjACA;
    private Integer projOTWillViolateAt;
    private Integer projACAWillViolateAt;
    private String punchOutSuggestedAt;
    private String brkSuggestedAt;

    /**
     * Lazily built caches, filled on first access.
     */
    private FNTimestamp lastModifiedAtTime, createAtTime;

    private FNDate fnBusiDate;
    private FNTimestamp fntsBusiDate;

    private FNTimestamp startDateTime;
    private FNTimestamp endDateTime;
    private FNTimestamp minorViolateTime;
    private FNTimestamp otViolateTime;
    private FNTimestamp breakViolateTime;
    private FNTimestamp mealBreakViolateTime;
    private FNTimestamp restBreakViolateTime;
    private FNTimestamp sosViolateTime;
    private FNTimestamp eosViolateTime;
    private FNTimestamp acaViolateTime;
    private FNTimestamp projACAViolateTime;
    private FNTimestamp projOtViolateTime;
    private FNTimestamp mntsToProjOTTime;
    private FNTimestamp mntsToProjACATime;
    private FNTimestamp brkSuggestedTime;
    private FNTimestamp punchOutSuggestedTime;

    public FNDate fnBusiDate(){
        if(fnBusiDate==null){
            fnBusiDate= FNDateUtil.getDate(busiDate);
        }
        return fnBusiDate;
    }
    public FNTimestamp fntsBusiDate(){
        if(fntsBusiDate ==null){
            // Depends on fnBusiDate(), so busiDate must be parseable before any timestamp is
            // derived.
            fntsBusiDate= new FNTimestamp(fnBusiDate().toDate().getTime());
        }
        return fntsBusiDate;
    }
    public FNTimestamp startDateTime(){
        if(startDateTime==null){
            // A null start minute yields null, which is not cached, so it is recomputed on every
            // call.
            startDateTime=offSetMinutesWithZoneRetainFields(getStartTime());
        }
        return startDateTime;
    }

    // Falls back to the slot index, each slot being 15 minutes
    public Integer getStartTime() {
        Integer time= startTime;
        if(time==null && startIndex != null){
             // For example, startIndex 34 gives 34 * 15 = 510 minutes, which is 8 h 30 min.
             time= 15 * startIndex;
        }
        return time;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
        // Clears the cached timestamp so the next startDateTime() call recomputes it from the new
        // minute.
        this.startDateTime=null;
    }

    public Integer getEndTime() {
        Integer time= endTime;
        if(time==null && endIndex != null){
            time= 15 * endIndex;
        }
        return time;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
        this.endDateTime=null;
    }

    public String startDateTimeString(){
        return fnBusiDate().toRowFormat()+", "+startTimeString();
    }
    public FNTimestamp endDateTime(){
        // Not cached. An open record with no end minute ends at currentTime(), so its duration and
        // overlap grow with the clock.
        return getEndTime() != null ? offSetMinutesWithZoneRetainFields(getEndTime()) : currentTime();
    }
    public String endDateTimeString(){
        return fnBusiDate().toRowFormat()+", "+endTimeString();
    }

    public FNTimestamp lastModifiedAtTime(){
        if(lastModifiedAtTime==null){
            lastModifiedAtTime= FNTimeUtil.getTimestamp(lastModifiedAt);
        }
        return lastModifiedAtTime;
    }
    public FNTimestamp createAtTime(){
        if(createAtTime==null){
            createAtTime= FNTimeUtil.getTimestamp(createdAt);
        }
        return createAtTime;
    }
    public String timing(){
        // The "-end" part is left out while the record is still open.
        return fnBusiDate().toRowFormat()+", "+startTimeString()+(getEndTime() != null ? "-"+endTimeString() :"");
    }

    public String startTimeString(){
        return FNTimeUtil.getTimeStrFromMnts(getStartTime());
    }

    public String endTimeString(){
        // Returns an empty string rather than null for an open record.
        return getEndTime() != null ? FNTimeUtil.getTimeStrFromMnts(getEndTime()) :"";
    }

    public String ttlHrs(){
        return FNTimeUtil.getDurationString(ttlMnts());
    }

    public int ttlMnts(){
        EOSiteMain site=selectedSite();
        // Returns 0 when no site is selected, without computing any timestamps.
        if(site ==null) return 0;
        // Uses a ceiling minute difference. For example, a start of 510 and an end of 1035 give
        // 525 minutes. A negative result, where the end is before the start, is clipped to 0.
        int ttlMinutes=FNTimeUtil.minsCeilDifference(endDateTime(), startDateTime());
        return ttlMinutes>=0 ? ttlMinutes :0;
    }
    public String projHrs(){return ""; }

    public FNTimestamp sosViolateTime(){
        // Each violation accessor converts its offset once and keeps the result. setBusiDate does
        // not clear these caches, so they keep the date that was in effect at first access.
        if(sosViolateTime==null  && sosWillViolateAt!=null && sosWillViolateAt != -1){
            sosViolateTime=offSetMinutesWithZoneRetainFields(sosWillViolateAt);
        }
        return sosViolateTime;
    }
    public FNTimestamp eosViolateTime(){
        if(eosViolateTime==null  && eosWillViolateAt!=null && eosWillViolateAt != -1){
            eosViolateTime=offSetMinutesWithZoneRetainFields(eosWillViolateAt);
        }
        return eosViolateTime;
    }
    public FNTimestamp otViolateTime(){
        if(otViolateTime==null  && otWillViolateAt!=null && otWillViolateAt != -1){
            otViolateTime=offSetMinutesWithZoneRetainFields(otWillViolateAt);
        }
        return otViolateTime;
    }
    public FNTimestamp minorViolateTime(){
        if(minorViolateTime==null  && minorWillViolateAt!=null && minorWillViolateAt != -1){
            minorViolateTime=offSetMinutesWithZoneRetainFields(minorWillViolateAt);
        }
        return minorViolateTime;
    }
    public FNTimestamp breakViolateTime(){
        if(breakViolateTime==null  && breakWillViolateAt!=null && breakWillViolateAt != -1){
            breakViolateTime=offSetMinutesWithZoneRetainFields(breakWillViolateAt);
        }
        return breakViolateTime;
    }
    public FNTimestamp mealBreakViolateTime(){
        if(mealBreakViolateTime==null  && mealBreakWillViolateAt!=null && mealBreakWillViolateAt != -1){
            mealBreakViolateTime=offSetMinutesWithZoneRetainFields(mealBreakWillViolateAt);
        }
        return mealBreakViolateTime;
    }
    public FNTimestamp restBreakViolateTime(){
        if(restBreakViolateTime==null  && restBreakWillViolateAt!=null && restBreakWillViolateAt != -1){
            restBreakViolateTime=offSetMinutesWithZoneRetainFields(restBreakWillViolateAt);
        }
        return restBreakViolateTime;
    }
    public FNTimestamp acaViolateTime(){
        if(acaViolateTime==null  && acaWillViolateAt!=null && acaWillViolateAt != -1){
            acaViolateTime=offSetMinutesWithZoneRetainFields(acaWillViolateAt);
        }
        return acaViolateTime;
    }

    public FNTimestamp punchOutSuggestedTime(){
        // A null source string returns null without touching the cache.
        if(punchOutSuggestedAt==null){
            return null;
        }
        if(punchOutSuggestedTime==null){
            punchOutSuggestedTime= FNTimeUtil.getTimestamp(punchOutSuggestedAt);
        }
        return punchOutSuggestedTime;
    }

    public FNTimestamp brkSuggestedTime(){
        if(brkSuggestedAt==null){
            return null;
        }
        if(brkSuggestedTime==null){
            brkSuggestedTime= FNTimeUtil.getTimestamp(brkSuggestedAt);
        }
        return brkSuggestedTime;
    }

    public FNTimestamp offSetMinutesWithZoneRetainFields(Integer minutes){
        if(minutes==null){
            return null;
        }
        // The java.util zone from punchTimeZone() is converted to a Joda DateTimeZone for the
        // offset calculation.
        return fntsBusiDate().offSetMinutesWithZoneRetainFields(DateTimeZone.forTimeZone(punchTimeZone()), minutes);
    }

    public void setBusiDate(String busiDate) {
        this.busiDate = busiDate;
        // Drops every date-derived cache so that start and end timestamps are rebuilt against the
        // new date.
        fntsBusiDate=null;
        fnBusiDate=null;
        this.startDateTime=null;
        this.endDateTime=null;
    }

    public boolean isOverlapping(FNTimestamp test_start,FNTimestamp test_end){
        if(test_end==null){
            // A null test end is treated as now, giving an open-ended range.
            test_end=currentTime();
        }
        // The comparisons are strict, so ranges that only touch do not overlap. For example, this
        // record at 9:00-10:00 and a test range of 10:00-11:00: 9:00 is before 11:00, but 10:00 is
        // not after 10:00, so the result is false.
        return startDateTime().before(test_end) && endDateTime().after(test_start);
    }

    public String sosTitle(String violStatus) {
        // Without the subscription the method returns the not-subscribed text before looking at
        // any schedule minutes.
        if (!currentUser().isZipSchExist()) {
            return FNStringUtil.getStringForID(R.string.zip_sch_not_subs);
        }
        // A day suffix is added when the end reaches 1440 or more. For example, 1320 to 1560 runs
        // from 22:00 to 02:00 the next day.
        String dyStr=(eosWillViolateAt!=null && eosWillViolateAt >= 1440) ? (" "+FNStringUtil.getStringForName("OneDay")):"";
        // If either bound is null or -1, the "no schedule" text is shown instead of a range.
        return (sosWillViolateAt==null || sosWillViolateAt == -1 || eosWillViolateAt ==null || eosWillViolateAt == -1) ? FNStringUtil.getStringForID(R.string.no_schedule) :
                (FNStringUtil.getStringForID(R.string.schedule)+" "+FNTimeUtil.getTimeRangeFromMnts(sosWillViolateAt,eosWillViolateAt) + dyStr);
    }

    public TimeZone punchTimeZone(){
        // A non-empty fullTimeZone wins. Otherwise the store zone of the selected site is used.
        return isNonEmptyStr(fullTimeZone) ? TimeZone.getTimeZone(FNDateUtil.timeZoneId(fullTimeZone)) : selectedSite().storeTimezone();
    }

    public boolean isValidMntsToProjOT(){
        // Uses the same null or -1 convention as the violation offsets.
        return mntsToProjOT!=null && mntsToProjOT != -1;
    }
}
