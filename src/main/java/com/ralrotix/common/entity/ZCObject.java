/*
 * Models a timed punch record for a business date and checks it against several timed rules,
 * turning stored minute offsets into time-zone-aware timestamps. Minute values count from the
 * business-date timestamp and go through offSetMinutesWithZoneRetainFields in punchTimeZone(). The
 * results are cached lazily in private fields, which setStartTime, setEndTime and setBusiDate
 * clear where they apply. The status path runs from a violation time to violationRemMnts (minutes
 * left from now), then to statusID with thresholds from clockSetting(), giving a ZCPunchStatus
 * string that the counters, colors, icons and alert-title builders switch on.
 * violStatusForType(String, FNTimestamp) writes a violation time into the cache before evaluating,
 * so it changes what later getter calls return.
 */
package com.ralrotix.common.entity;

import android.content.Context;

import com.ralrotix.CSApplication;
import com.ralrotix.R;
import com.ralrotix.common.util.ZCPunchStatus;
import com.ralrotix.foundation.entity.EORequests;
import com.ralrotix.zipclockers.entity.EOClockSetting;
import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNDate;
import com.android.foundation.FNTimestamp;
import com.android.foundation.ui.component.FNFontViewField;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.util.FNDateUtil;
import com.android.foundation.util.FNStringUtil;
import com.android.foundation.util.FNTimeUtil;
import com.android.foundation.util.FNUIUtil;

import java.util.TimeZone;

import org.joda.time.DateTimeZone;

import static com.ralrotix.common.util.ZCPunchStatus.*;

/**
 * Many results here depend on currentTime() and selectedSite(), so repeated calls can give
 * different answers, and without a selected site the minute-based results come back empty or zero.
 */
public class ZCObject extends EORequests {

    /**
     * These are public strings set from outside. Assigning busiDate, createdAt or lastModifiedAt
     * directly skips the cache resets, so use setBusiDate for the date and expect the parsed
     * timestamps to keep their first value.
     */
    public String punchStatus, createdAt, createdBy,  lastModifiedAt, lastModifiedBy, busiDate;

    public String schStatus, brkSuggestedAt;
    private String punchOutSuggestedAt;
    /**
     * startIndex and endIndex are quarter-hour slots, read only when startTime or endTime is null;
     * an index is multiplied by 15 to give minutes.
     */
    public Integer startIndex, endIndex, currentShiftBrkMnts;
    public String fullTimeZone, minorViolReason, timezone;

    /**
     * When either this flag or isAccrossDayValueBrk is true, the split-shift times snap to the
     * store-open boundary; when both are null the plain start and end times are used.
     */
    private Boolean isAccrossDayValue;
    public Boolean isAccrossDayValueBrk;

    /**
     * Each is a minute offset from the business date at which a rule is reached, where null or -1
     * means there is none; the matching getters turn them into cached timestamps.
     */
    protected Integer sosWillViolateAt, eosWillViolateAt,
            otWillViolateAt, minorWillViolateAt, breakWillViolateAt,
            acaWillViolateAt,  projOTWillViolateAt, projACAWillViolateAt,
            seventhDayOTWillViolateAt,mealBreakWillViolateAt,restBreakWillViolateAt;

    public long punchPk;

    /**
     * The projected-status logic reads these flags. The weekly OT flag counts only while the
     * end-of-shift time is still ahead, while Is7thDayRuleViolated and isWeeklyAcaViolated count
     * as they are.
     */
    public boolean Is7thDayRuleViolated,isBrkOutSuggested, isPunchOutSuggested, isWeeklyAcaViolated, isWeeklyOTViolated;
    protected Integer mntsToProjOT;
    protected Integer mntsToProjACA;

    /**
     * Lazy caches for the values derived below. A null field means the value is either not
     * computed yet or not computable, so a null result is computed again on every call.
     */
    private FNDate fnBusiDate;
    private FNTimestamp fntsBusiDate;
    private FNTimestamp startDateTime, endDateTime;
    private Integer endTime;
    private Integer startTime;
    private FNTimestamp createAtTime, lastModifiedAtTime, sosViolateTime,
            eosViolateTime,  minorViolateTime,breakViolateTime, mealBreakViolateTime,
                    restBreakViolateTime, acaViolateTime;
    private FNTimestamp projOtViolateTime;
    private FNTimestamp projACAViolateTime;
    private FNTimestamp punchOutSuggestedTime;
    private FNTimestamp brkSuggestedTime;
    private FNTimestamp otViolateTime, mntsToProjOTTime,  mntsToProjACATime;

    /**
     * Parses busiDate once through FNDateUtil; a later direct write to busiDate is not seen until
     * setBusiDate clears this cache.
     */
    public FNDate fnBusiDate() {
        if(fnBusiDate == null) { fnBusiDate = FNDateUtil.getDate(busiDate); }
        return fnBusiDate;
    }

    /**
     * The business date as a timestamp, built from the parsed date's epoch milliseconds; every
     * minute offset in this class is applied to it.
     */
    public FNTimestamp fntsBusiDate() {
        if(fntsBusiDate == null) { fntsBusiDate = new FNTimestamp(fnBusiDate().toDate().getTime()); }
        return fntsBusiDate;
    }

    public FNTimestamp startDateTime() {
        // The cached value stays until setStartTime or setBusiDate clears it.
        if(startDateTime == null) { startDateTime = offSetMinutesWithZoneRetainFields(getStartTime());  }
        return startDateTime;
    }

    /**
     * Returns minutes from the start of the business date. An explicit startTime wins, otherwise
     * startIndex * 15 is used, so startIndex 34 gives 510; the result is null when both are null.
     */
    public Integer getStartTime() {
        Integer time = startTime;
        if(time == null && startIndex != null) {
            time = startIndex * 15;
        }
        return time;
    }

    public void setStartTime(Integer time) {
        this.startTime = time;
        this.startDateTime = null;
    }

    /**
     * Uses the same precedence as getStartTime, so endIndex 40 with no endTime gives 600 minutes;
     * null means the shift is still open.
     */
    public Integer getEndTime() {
        Integer time = endTime;
        if(time == null && endIndex != null) {
            time = endIndex * 15;
        }
        return time;
    }

    public void setEndTime(Integer time) {
        this.endTime = time;
        this.endDateTime = null;
    }


    /**
     * Gives the row-formatted business date followed by the start time; endDateTimeString uses the
     * same layout with an empty time part when there is no end.
     */
    public String startDateTimeString() {
        return fnBusiDate().toRowFormat() + ", " + startTimeString();
    }

    /**
     * Recomputed on every call instead of cached. An open shift with no end time ends at
     * currentTime(), so overlap checks and totals grow while it runs.
     */
    public FNTimestamp endDateTime() {
        if(getEndTime()!=null)
            return offSetMinutesWithZoneRetainFields(getEndTime());
        return currentTime();
    }


    public String endDateTimeString() {
        return fnBusiDate().toRowFormat() + ", " + endTimeString();
    }

    /**
     * Parsed once from the lastModifiedAt string and then kept, even if the string changes later.
     */
    public FNTimestamp lastModifiedAtTime() {
        if (lastModifiedAtTime == null) { lastModifiedAtTime = FNTimeUtil.getTimestamp(lastModifiedAt);  }
        return lastModifiedAtTime;
    }

    public FNTimestamp createAtTime() {
        if (createAtTime == null) { createAtTime = FNTimeUtil.getTimestamp(createdAt);   }
        return createAtTime;
    }

    /**
     * Gives the business date plus start time, with "-end" appended only when an end time exists,
     * so an open shift reads as just its start.
     */
    public String timing() {
        return fnBusiDate().toRowFormat() + ", " + startTimeString() + (getEndTime() != null ? "-" + endTimeString() : "");
    }

    public String startTimeString() {
        return FNTimeUtil.getTimeStrFromMnts(getStartTime());
    }

    public String endTimeString() {
        return getEndTime() != null ? FNTimeUtil.getTimeStrFromMnts(getEndTime()) : "" ;
    }

    public String ttlHrs() {
        return FNTimeUtil.getDurationString(ttlMnts());
    }

    /**
     * Total worked minutes, or 0 when no site is selected. Otherwise it is the ceiling minute
     * difference between end and start, using the split-shift bounds when the logged-in user has
     * split payroll enabled. Math.max clamps a negative difference, such as an end before the
     * start, to 0.
     */
    public int ttlMnts() {
        if (selectedSite() == null) {  return 0; }
        return Math.max((FNApplicationHelper.application(CSApplication.class).getLoggedInUser().isSplitPayRollEnabled ? FNTimeUtil.minsCeilDifference(splitShiftEndDateTime(), splitShiftStartDateTime()) : FNTimeUtil.minsCeilDifference(endDateTime(), startDateTime())) , 0);
    }

    /**
     * Start minute for split payroll. If either across-day flag is true and a start exists, the
     * start moves to store opening, storeOpenIndex * 15 (index 24 gives 360); otherwise it stays
     * as is, and a null start stays null.
     */
    public Integer splitShiftStartTime() {
        Integer startValue = getStartTime();
        Boolean  isAccrossDay = isAccrossDayValue;
        Boolean  isAccrossDayBrk = isAccrossDayValueBrk;
        if(isAccrossDay == null && isAccrossDayBrk == null){
            return startValue;
        }

        // A flag counts only when it is non-null and true, so from here on a false flag and a null
        // flag behave the same.
        boolean isAccrossDayThere = false;
        if(isAccrossDay!=null && isAccrossDay){
            isAccrossDayThere = true;
        }
        else if(isAccrossDayBrk!=null && isAccrossDayBrk){
            isAccrossDayThere = true;
        }

        Integer start = null;
        if(startValue!=null){

            if(isAccrossDayThere)
                start = ersApplication().storeOpenIndex() * 15;
            else start = startValue;
        }
        return start;
    }

    /**
     * End minute for split payroll, using the same flag handling as splitShiftStartTime.
     */
    public Integer splitShiftEndTime() {
        Integer endValue = getEndTime();

        Boolean  isAccrossDay = isAccrossDayValue;
        Boolean  isAccrossDayBrk = isAccrossDayValueBrk;
        if(isAccrossDay == null && isAccrossDayBrk == null){
            return endValue;
        }

        boolean isAccrossDayThere = false;
        if(isAccrossDay!=null && isAccrossDay){
            isAccrossDayThere = true;
        }
        else if(isAccrossDayBrk!=null && isAccrossDayBrk){
            isAccrossDayThere = true;
        }

        Integer end = null;
        if(endValue!=null){

            // In the across-day case, an end past midnight is pulled back into the day (1500
            // becomes 60) and an earlier end stays as it is. Otherwise the end snaps to store
            // open, a day later when the end is at or past 1440. With storeOpenIndex 24, end 1500
            // gives 1440 + 360 = 1800 and end 600 gives 360.
            if(isAccrossDayThere) end = endValue >= 1440 ? endValue - 1440 : endValue;
            else
                end = (endValue >= 1440 ? 1440 : 0)  + (ersApplication().storeOpenIndex() * 15);
        }
        return end;
    }

    /**
     * Not cached, so the store-open-adjusted start always applies, whatever runs first.
     */
    public FNTimestamp splitShiftStartDateTime() {
        return offSetMinutesWithZoneRetainFields(splitShiftStartTime());
    }

    /**
     * An open split shift ends at currentTime(), just as endDateTime does.
     */
    public FNTimestamp splitShiftEndDateTime() {

        if(splitShiftEndTime()!=null)
            return offSetMinutesWithZoneRetainFields(splitShiftEndTime());
        return currentTime();
    }


    /**
     * Converts the minute offset on first use and caches it. When the offset is null or -1 the
     * result stays null and the check runs again next time; violStatusForType(String, FNTimestamp)
     * can also overwrite this cache directly.
     */
    public FNTimestamp sosViolateTime() {
        if (sosViolateTime == null && sosWillViolateAt != null && sosWillViolateAt != -1) {
            sosViolateTime = offSetMinutesWithZoneRetainFields(sosWillViolateAt);
        }
        return sosViolateTime;
    }

    /**
     * The end-of-shift timestamp, which eosTitle, eosCounter, projStatusId and isWeeklyOTViolated
     * all read.
     */
    public FNTimestamp eosViolateTime() {
        if (eosViolateTime == null && eosWillViolateAt != null && eosWillViolateAt != -1) {
            eosViolateTime = offSetMinutesWithZoneRetainFields(eosWillViolateAt);
        }
        return eosViolateTime;
    }

    public FNTimestamp otViolateTime() {
        if (otViolateTime == null && otWillViolateAt != null && otWillViolateAt != -1) {
            otViolateTime = offSetMinutesWithZoneRetainFields(otWillViolateAt);
        }
        return otViolateTime;
    }

    public FNTimestamp minorViolateTime() {
        if (minorViolateTime == null && minorWillViolateAt != null && minorWillViolateAt != -1) {
            minorViolateTime = offSetMinutesWithZoneRetainFields(minorWillViolateAt);
        }
        return minorViolateTime;
    }

    public FNTimestamp breakViolateTime() {
        if (breakViolateTime == null && breakWillViolateAt != null && breakWillViolateAt != -1) {
            breakViolateTime = offSetMinutesWithZoneRetainFields(breakWillViolateAt);
        }
        return breakViolateTime;
    }
	
	 /**
	  * The meal-break threshold timestamp; its status and counter use the unpaid-break settings,
	  * while the rest-break ones use the paid-break settings.
	  */
	 public FNTimestamp mealBreakViolateTime() {
        if (mealBreakViolateTime == null && mealBreakWillViolateAt != null && mealBreakWillViolateAt != -1) {
            mealBreakViolateTime = offSetMinutesWithZoneRetainFields(mealBreakWillViolateAt);
        }
        return mealBreakViolateTime;
    }
	
	public FNTimestamp restBreakViolateTime() {
        if (restBreakViolateTime == null && restBreakWillViolateAt != null && restBreakWillViolateAt != -1) {
            restBreakViolateTime = offSetMinutesWithZoneRetainFields(restBreakWillViolateAt);
        }
        return restBreakViolateTime;
    }

    /**
     * Like the other violation getters, null and -1 are excluded here before converting.
     */
    public FNTimestamp acaViolateTime() {
        if (acaViolateTime == null && acaWillViolateAt != null && acaWillViolateAt != -1) {
            acaViolateTime = offSetMinutesWithZoneRetainFields(acaWillViolateAt);
        }
        return acaViolateTime;
    }

    /**
     * Returns null without touching the cache when the string is absent; otherwise it parses
     * punchOutSuggestedAt once and keeps the result.
     */
    public FNTimestamp punchOutSuggestedTime() {
        if (punchOutSuggestedAt == null) { return null;  }
        if (punchOutSuggestedTime == null) { punchOutSuggestedTime = FNTimeUtil.getTimestamp(punchOutSuggestedAt); }
        return punchOutSuggestedTime;
    }

    /**
     * The same lazy parse as punchOutSuggestedTime, applied to brkSuggestedAt.
     */
    public FNTimestamp brkSuggestedTime() {
        if (brkSuggestedAt == null) { return null; }
        if (brkSuggestedTime == null) { brkSuggestedTime = FNTimeUtil.getTimestamp(brkSuggestedAt); }
        return brkSuggestedTime;
    }

    /**
     * Every minute offset becomes a timestamp here: the offset is applied to the business-date
     * timestamp in the DateTimeZone built from punchTimeZone(). A null offset gives null, which
     * lets the lazy getters treat a missing offset as absent.
     */
    public FNTimestamp offSetMinutesWithZoneRetainFields(Integer offsetMinutes) {
        if (offsetMinutes == null) { return null; }
        return fntsBusiDate().offSetMinutesWithZoneRetainFields(DateTimeZone.forTimeZone(punchTimeZone()), offsetMinutes);
    }

    /**
     * Each status method passes its violation time to statusID, together with the approaching and
     * dangerous-period minutes for that rule from the clock settings.
     */
    public String otStatus() {
        return statusID(otViolateTime(), clockSetting().otApproachingMins, clockSetting().otDangPeriodMins);
    }

    public String acaStatus() {
        return statusID(acaViolateTime(), clockSetting().acaApproachingMins, clockSetting().acaDangPeriodMins);
    }

    public String eosStatus() {
        return statusID(eosViolateTime(), clockSetting().eosApproachingMins, clockSetting().eosDangPeriodMins);
    }

    public String minorStatus() {
        return statusID(minorViolateTime(), clockSetting().minorApproachingMins, clockSetting().minorDangPeriodMins);
    }

    public String breakStatus() {
        return statusID(breakViolateTime(), clockSetting().brkApproachingMins, clockSetting().brkDangPeriodMins);
    }
	
	public String mealBreakStatus() {
        return statusID(mealBreakViolateTime(), clockSetting().unPaidBrkApproachingMins, clockSetting().unPaidBrkDangPeriodMins);
    }
	
	public String restBreakStatus() {
        return statusID(restBreakViolateTime(), clockSetting().paidBrkApproachingMins, clockSetting().paidBrkDangPeriodMins);
    }

    /**
     * Counters pass the dangerous-period minutes before the approaching minutes, the reverse of
     * statusID's parameter order, to match voilCounter's signature.
     */
    public Integer minorCounter() {
        return voilCounter(minorViolateTime(), clockSetting().minorDangPeriodMins, clockSetting().minorApproachingMins);
    }

    public Integer otCounter() {
        return voilCounter(otViolateTime(), clockSetting().otDangPeriodMins, clockSetting().otApproachingMins);
    }

    public Integer breakCounter() {
        return voilCounter(breakViolateTime(), clockSetting().brkDangPeriodMins, clockSetting().brkApproachingMins);
    }
	
	 public Integer mealBreakCounter() {
        return voilCounter(mealBreakViolateTime(), clockSetting().unPaidBrkDangPeriodMins, clockSetting().unPaidBrkApproachingMins);
    }
	
	public Integer restBreakCounter() {
        return voilCounter(restBreakViolateTime(), clockSetting().paidBrkDangPeriodMins, clockSetting().paidBrkApproachingMins);
    }

    public Integer acaCounter() {
        return voilCounter(acaViolateTime(), clockSetting().acaDangPeriodMins, clockSetting().acaApproachingMins);
    }

    /**
     * Because && binds tighter than ||, the counter is suppressed either when schStatus equals
     * "SOS" or when there is no start time at all.
     */
    public Integer eosCounter() {
        if (isNonEmptyStr(schStatus) && schStatus.equals("SOS") || getStartTime() == null) {  return null;  }
        return voilCounter(eosViolateTime(), clockSetting().eosDangPeriodMins, clockSetting().eosApproachingMins);
    }

    /**
     * Maps minutes left to a status, checked in order. Null gives NOT_ELIGIBLE and zero or less
     * gives VIOLATED_RULE, then the dangerous period is checked, then the approaching window. With
     * approaching 30 and danger 15, 40 left gives NOT_IN_DANGER, 25 APPROACHING_THRESHOLD, 10
     * ENTERED_DANGEROUS_PERIOD and 0 VIOLATED_RULE. If the danger window is set wider than the
     * approaching window, the approaching status can never be returned.
     */
    protected String statusID(FNTimestamp violationTime, int approachingAlertMin, int dangPeriodAlertMin) {
        final Integer violRemMnts = violationRemMnts(violationTime);
        if (violRemMnts == null) { return NOT_ELIGIBLE.toString();  }
        if (violRemMnts <= 0) {  return VIOLATED_RULE.toString();  }
        if (violRemMnts <= dangPeriodAlertMin) {  return ENTERED_DANGEROUS_PERIOD.toString();  }
        if (violRemMnts <= approachingAlertMin) { return APPROACHING_THRESHOLD.toString();  }
        return NOT_IN_DANGER.toString();
    }

    /**
     * Returns only three values. NOT_ELIGIBLE means there are no projected minutes. VIOLATED_RULE
     * means the caller's flag is set, or the projection has run out while the end-of-shift offset
     * is positive and its time is still ahead; anything else is NOT_IN_DANGER. eosWillViolateAt is
     * unboxed in that check, so it must be set whenever the flag is false and the projection is at
     * or below zero.
     */
    public String projStatusId(Integer mntsToProjLaw, boolean isProjViolated) {
        if (mntsToProjLaw == null) { return NOT_ELIGIBLE.toString();  }
        if (isProjViolated || (mntsToProjLaw <= 0 && eosWillViolateAt > 0 && eosViolateTime().after(currentTime()))) {
            return VIOLATED_RULE.toString();
        }
        return NOT_IN_DANGER.toString();
    }

    /**
     * Returns the minutes left only while the violation is still ahead and inside the larger of
     * the two windows, otherwise null so no countdown shows. With approaching 30 and danger 15, 20
     * left gives 20, 45 gives null, and 0 or less gives null.
     */
    protected Integer voilCounter(FNTimestamp violateAt, int dangerPeriodMnts, int approachingMnts) {
        if(violateAt == null) { return null; }
        final Integer violRemMnts = violationRemMnts(violateAt);
        if(violRemMnts == null || (violRemMnts > approachingMnts && violRemMnts > dangerPeriodMnts) || violRemMnts <= 0) {
            return null;
        }
        return violRemMnts;
    }

    /**
     * Ceiling minutes from now until the violation time, which turn negative once it has passed.
     * The result is null when there is no violation time, no start timestamp or no selected site,
     * and statusID reports that as NOT_ELIGIBLE.
     */
    protected Integer violationRemMnts(FNTimestamp violationTime) {
        return (violationTime == null || startDateTime() == null) || selectedSite() == null ?
                null : FNTimeUtil.minsCeilDifference(violationTime.toSqlTimestamp(), currentSqlTime());
    }

    /**
     * The thresholds are looked up from the application's data under the "clockSettings" key on
     * every call rather than held here.
     */
    protected EOClockSetting clockSetting() {
        return ersApplication().appDataForKey("clockSettings" , EOClockSetting.class);
    }

    /**
     * Stores the given time into the cache for the matching type before evaluating, so it feeds
     * this status and also replaces what that getter returns afterwards. Types outside the eight
     * listed, such as PROJOT, are only evaluated. Passing null clears the cache, so the next
     * getter call recomputes it from the minute offset.
     */
    public String violStatusForType(String violType, FNTimestamp violationTime) {
        if(isEmptyStr(violType)) { return NOT_ELIGIBLE.toString();}
        final ZCPunchStatus violPunchStatus = ZCPunchStatus.fromID(violType);
        switch (violPunchStatus) {
            case OVERTIME: otViolateTime = violationTime; break;
            case MINOR: minorViolateTime = violationTime; break;
            case BREAK: breakViolateTime = violationTime; break;
			case MEALBREAK: mealBreakViolateTime = violationTime; break;
			case RESTBREAK: restBreakViolateTime = violationTime; break;
            case EOS: eosViolateTime = violationTime; break;
            case ACA: acaViolateTime = violationTime; break;
            case SOS: sosViolateTime = violationTime; break;
        }
        return violStatusForType(violType);
    }

    /**
     * Dispatches on the type. Rule types go through their status methods, and EOS and SOS answer
     * ZIPSCH_NOT_SUBSCRIBED when the user has no schedule subscription. SOS otherwise returns
     * schStatus itself or NOT_ELIGIBLE, ON_BREAK returns itself, and any other type gives null.
     */
    public String violStatusForType(String violType) {
        if(isEmptyStr(violType)) {  return NOT_ELIGIBLE.toString(); }
        final ZCPunchStatus violPunchStatus = ZCPunchStatus.fromID(violType);
        switch (violPunchStatus) {
            case OVERTIME:
                return otStatus();
            case MINOR:
                return minorStatus();
            case BREAK:
                return breakStatus();
			case MEALBREAK:
                return mealBreakStatus();
			case RESTBREAK:
                return restBreakStatus();
            case EOS:
                return currentUser().isZipSchExist() ? eosStatus() : ZIPSCH_NOT_SUBSCRIBED.toString();
            case ACA:
                return acaStatus();
            case SOS:
                return currentUser().isZipSchExist() ? (schStatus != null ? schStatus : NOT_ELIGIBLE.toString()) : ZIPSCH_NOT_SUBSCRIBED.toString();
            case PROJOT:
                return projOtStatus();
            case PROJACA:
                return projACAStatus();
            case ON_BREAK:
                return ON_BREAK.toString();
            
        }

        return null;
    }

    /**
     * Only the seven rule types with a countdown return a value; SOS, the projected types and any
     * other type give null.
     */
    public Integer violCounterForType(String violType) {
        if(isEmptyStr(violType)) {  return null; }
        final ZCPunchStatus violPunchStatus = ZCPunchStatus.fromID(violType);
        switch (violPunchStatus) {
            case OVERTIME: return otCounter();
            case MINOR: return minorCounter();
            case BREAK: return breakCounter();
			case MEALBREAK: return mealBreakCounter();
			case RESTBREAK: return restBreakCounter();
            case EOS: return eosCounter();
            case ACA: return acaCounter();
        }

        return null;
    }

    /**
     * Projected timestamps are converted only when the offset is non-null; a null offset leaves
     * the cache null, to be tried again on later calls.
     */
    public FNTimestamp projOtViolateTime() {
        if (projOtViolateTime == null) {
            projOtViolateTime = offSetMinutesWithZoneRetainFields(projOTWillViolateAt);
        }
        return projOtViolateTime;
    }

    public FNTimestamp projACAViolateTime() {
        if (projACAViolateTime == null) {
            projACAViolateTime = offSetMinutesWithZoneRetainFields(projACAWillViolateAt);
        }
        return projACAViolateTime;
    }

    /**
     * Reads through mntsToProjOT() rather than the field, so any override of that getter is what
     * gets converted.
     */
    public FNTimestamp mntsToProjOTTime() {
        if (mntsToProjOTTime == null) {
            mntsToProjOTTime = offSetMinutesWithZoneRetainFields(mntsToProjOT());
        }
        return mntsToProjOTTime;
    }

    public FNTimestamp mntsToProjACATime() {
        if (mntsToProjACATime == null) {
            mntsToProjACATime = offSetMinutesWithZoneRetainFields(mntsToProjACA());
        }
        return mntsToProjACATime;
    }

    public String projOtStatus() {
        return projStatusId(mntsToProjOT(), isProjViolated());
    }

    /**
     * True when weekly overtime is flagged and still current, when the seventh-day flag is set, or
     * when a positive seventh-day offset exists.
     */
    private boolean isProjViolated() {
        return isWeeklyOTViolated() || Is7thDayRuleViolated || (seventhDayOTWillViolateAt != null && seventhDayOTWillViolateAt > 0);
    }

    /**
     * The flag alone is not enough: the end-of-shift offset must be positive and its timestamp
     * still after now. Because eosWillViolateAt is unboxed, it must be set whenever the flag is
     * true.
     */
    protected boolean isWeeklyOTViolated() {
        return isWeeklyOTViolated && eosWillViolateAt > 0 && eosViolateTime().after(currentTime());
    }

    public String projACAStatus() {
        return projStatusId(mntsToProjACA(), isWeeklyAcaViolated);
    }

    /**
     * Gives the background color for a type's badge. The type's status string goes back through
     * ZCPunchStatus.fromID and is matched by ordinal, so reordering or inserting constants in that
     * enum changes these colors.
     */
    public int violTypeViewBgColor(String violType) {

        final String violStatus = violStatusForType(violType);
        final ZCPunchStatus status = ZCPunchStatus.fromID(violStatus);

        // cases are positions of the constants in ZCPunchStatus
        switch (status.ordinal()) {

            case 20: return R.color.actionButtonColor;

            case 2:
            case 12: return R.color.new_green_color;

            case 8:
            case 4:
            case 7: return R.color.red_color;

            case 6:
            case 3:
            case 31: return R.color.new_orange_color;

            default: return R.color.dark_gray;
        }
    }

    /**
     * Returns the violation timestamp for the eight timed types through their lazy getters;
     * projected and other types give null.
     */
    public FNTimestamp violTimeForType(String violType) {
        if(isEmptyStr(violType)) {  return null;   }
        final ZCPunchStatus violPunchStatus = ZCPunchStatus.fromID(violType);
        switch (violPunchStatus) {
            case OVERTIME: return otViolateTime();
            case MINOR: return minorViolateTime();
            case BREAK: return breakViolateTime();
			case MEALBREAK: return mealBreakViolateTime();
			case RESTBREAK: return restBreakViolateTime();
            case EOS: return eosViolateTime();
            case ACA: return acaViolateTime();
            case SOS: return sosViolateTime();
        }
        return null;
    }

    /**
     * Puts an icon glyph, a color and an animation state on the view according to the type's
     * status, and returns the same view. Only the branches for ordinals 8 and 6 start an animation
     * and every other branch cancels it, so a reused view stops animating once its status changes.
     */
    public FNFontViewField setStatusFrameView(final Context context, final FNFontViewField view, final String violType) {

        final String violStatus = violStatusForType(violType);
        final ZCPunchStatus status = ZCPunchStatus.fromID(violStatus);

        // cases are positions of the constants in ZCPunchStatus
        switch (status.ordinal()) {
            case 20:
                view.setText(context.getString(R.string.icon_question_circle));
                view.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(), R.color.cyan2));
                FNUIUtil.cancelAnimation(view);
                break;
            case 2:
            case 12:
                view.setText(context.getString(R.string.icon_happy_face));
                view.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(), R.color.new_green_color));
                FNUIUtil.cancelAnimation(view);
                break;
            case 8:
                view.setText(context.getString(R.string.icon_circle));
                view.setTextColor(FNUIUtil.getColor(R.color.red_color));
                FNUIUtil.startAnimation(view);
                break;
            case 4:
            case 7:
                view.setText(context.getString(R.string.icon_sad_face));
                view.setTextColor(FNUIUtil.getColor(R.color.red_color));
                FNUIUtil.cancelAnimation(view);
                break;
            case 6:
                view.setText(context.getString(R.string.icon_circle));
                view.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(), R.color.orange));
                FNUIUtil.startAnimation(view);
                break;
            case 3:
                view.setText(context.getString(R.string.icon_straight_face));
                view.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(), R.color.orange));
                FNUIUtil.cancelAnimation(view);
                break;
            case 31:
                view.setText(context.getString(R.string.icon_sad_face));
                view.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(), R.color.orange));
                FNUIUtil.cancelAnimation(view);
                break;
            case 52:
                view.setText(context.getString(R.string.icon_ban));
                view.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(), R.color.gray_default));
                FNUIUtil.cancelAnimation(view);
                break;
            case 10:
                view.setText(context.getString(R.string.icon_exclamation_circle));
                view.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(), R.color.violet_color));
                FNUIUtil.cancelAnimation(view);
                break;
            default:
                view.setText(context.getString(R.string.icon_circle));
                view.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(), R.color.gray_default));
                FNUIUtil.cancelAnimation(view);
                break;
        }
        return view;
    }

    /**
     * A plain alias for violCounterForType.
     */
    public Integer getCounter(String violType) {
        return violCounterForType(violType);
    }

    /**
     * Shows the countdown, or an empty string when there is none. The countdown is colored red and
     * animated in the dangerous period, and orange and animated while approaching. Any other
     * status only cancels the animation and leaves the text color as it was.
     */
    public FNTextView setCounter(FNTextView view, String violType) {
        final String violStatus = violStatusForType(violType);
        final ZCPunchStatus status = ZCPunchStatus.fromID(violStatus);
        Integer counter = violCounterForType(violType);
        view.setText(counter != null ? counter.toString() : "");

        switch (status) {
            case ENTERED_DANGEROUS_PERIOD:
                view.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(), R.color.red_color));
                FNUIUtil.startAnimation(view);
                break;
            case APPROACHING_THRESHOLD:
                view.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(), R.color.orange));
                FNUIUtil.startAnimation(view);
                break;
            default:
                FNUIUtil.cancelAnimation(view);
                break;
        }

        return view;
    }

    public int alertDescViewColor(String violationType) {
        return alertDescViewColor(violationType, violStatusForType(violationType));
    }

    /**
     * An SOS schedule status overrides every type and status with the primary color, while an
     * empty type, or a status not listed below, gives lightBlack.
     */
    public int alertDescViewColor(String violationType, String violStatus) {
        if (isNonEmptyStr(schStatus) && schStatus.equals(ZCPunchStatus.SOS.toString()))  return R.color.colorPrimary;

        if (isEmptyStr(violationType))  return R.color.lightBlack;

        final ZCPunchStatus status = ZCPunchStatus.fromID(violStatus);
        switch (status) {
            case ON_BREAK: return R.color.cyan;
            case APPROACHING_THRESHOLD:
            case VIOLATED_RULE_ORANGE: return R.color.orange;
            case ENTERED_DANGEROUS_PERIOD:
            case VIOL_SCHEDULE:
            case VIOLATED_RULE: return R.color.red_color;
            case NOT_IN_DANGER: return R.color.green_color;
            default: return R.color.lightBlack;
        }
    }

    public String violationStatus() {
        return NOT_IN_DANGER.toString();
    }

    /**
     * Use this setter for the date: it clears the date-derived caches and the start and end
     * timestamps so they are rebuilt from the new date.
     */
    public void setBusiDate(String busiDate) {
        this.busiDate = busiDate;
        fntsBusiDate = null; fnBusiDate= null; startDateTime = null; endDateTime = null;
    }

    /**
     * Overlap test with strict comparisons, where a null end means the other range is open up to
     * now. For this punch from 09:00 to 10:00 against 10:00 to 11:00, startDateTime is before
     * 11:00 (true) but endDateTime is not after 10:00 (false), so ranges that only touch do not
     * overlap.
     */
    public boolean isOverlapping(FNTimestamp startTime, FNTimestamp endTime) {
        if(endTime ==null) endTime = currentTime();
        return startDateTime().before(endTime) && endDateTime().after(startTime);
    }

    /**
     * Builds the alert text from the type's current status.
     */
    public  String alertStatusForType(String violationType){
        return  alertDescForStatus(violStatusForType(violationType), violationType);
    }

    /**
     * Picks the title builder by violation type and passes it the status; the projected titles
     * compute their own status, and unlisted types give an empty string.
     */
    public String alertDescForStatus(String violStatus, String violationType) {
        if (isEmptyStr(violationType))  return "";
        final ZCPunchStatus status = ZCPunchStatus.fromID(violationType);
        switch (status) {
            case OVERTIME:         return otTitle(violStatus);
            case MINOR:            return minorTitle(violStatus);
            case BREAK:            return breakTitle(violStatus);
			case MEALBREAK:        return mealBreakTitle(violStatus);
            case RESTBREAK:        return restBreakTitle(violStatus);
            case EOS:              return eosTitle(violStatus);
            case ACA:              return acaTitle(violStatus);
            case SOS:              return sosTitle(violStatus);
            case PROJOT:           return projOtTitle();
            case PROJACA:          return projACATitle();
            default: return "";
        }
    }

    /**
     * Describes the schedule rather than a status. Users without a schedule subscription get the
     * not-subscribed text, and a missing or -1 start or end gives the no-schedule text. Otherwise
     * the result is the schedule label plus the start-end range. An end of 1440 minutes or more
     * appends the one-day label, so 1320 to 1500 gets it.
     */
    public String sosTitle(String violStatus) {
        if(!currentUser().isZipSchExist()) {  return FNStringUtil.getStringForID(R.string.zip_sch_not_subs); }
        String str = "";
        if(eosWillViolateAt != null && eosWillViolateAt >= 24*60) {
            str = " " + FNStringUtil.getStringForName("OneDay");
        }

        if(sosWillViolateAt == null || sosWillViolateAt == -1 || eosWillViolateAt == null || eosWillViolateAt == -1) {
            return   FNStringUtil.getStringForID(R.string.clock_no_schedule);
        }
        String timeRange = FNTimeUtil.getTimeRangeFromMnts(sosWillViolateAt, eosWillViolateAt);
        str =  FNStringUtil.getStringForID(R.string.schedule)   + " " +timeRange + str;
        return str;
    }

    /**
     * The three open statuses and VIOLATED_RULE dereference eosViolateTime(), so the status passed
     * in must be one for which that timestamp exists. eosStatus ensures this by giving
     * NOT_ELIGIBLE when the time is null.
     */
    public String eosTitle(String violStatus) {
        switch (ZCPunchStatus.fromID(violStatus)) {
            case NOT_IN_DANGER:
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
                return FNStringUtil.getStringForID(R.string.eos_title2) + " " +  eosViolateTime().timeString();
            case VIOLATED_RULE:     return FNStringUtil.getStringForID(R.string.eos_title1) + " " +  eosViolateTime().timeString();
            default: return currentUser().isZipSchExist()? "" : FNStringUtil.getStringForID(R.string.zip_sch_not_subs);
        }
    }

    /**
     * Before the threshold the duration runs from now to the overtime time, and after it from the
     * overtime time to now. The arguments swap so the later time comes first in each branch, and "
     * hrs" is appended as literal text.
     */
    public String otTitle(String violStatus) {
        switch (ZCPunchStatus.fromID(violStatus)) {
            case NOT_IN_DANGER:
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
                return FNStringUtil.getStringForID(R.string.ot_title2) + " " + FNTimeUtil.getDurationFromDifference(otViolateTime(), currentTime()) + " hrs";
            case VIOLATED_RULE:
            return FNStringUtil.getStringForID(R.string.ot_title1) + " " + FNTimeUtil.getDurationFromDifference(currentTime(), otViolateTime()) + " hrs";
            default: return "";
        }
    }

    /**
     * Before the threshold this shows the hours remaining; once violated it shows the clock time
     * of the breach instead.
     */
    public String acaTitle(String violStatus) {
        switch (ZCPunchStatus.fromID(violStatus)) {
            case NOT_IN_DANGER:
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
                return FNStringUtil.getStringForID(R.string.aca_title2) + " " +   FNTimeUtil.getDurationFromDifference(acaViolateTime(), currentTime()) + " hrs";
            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.aca_title1) + " " +   acaViolateTime().timeString();
            default: return "";
        }
    }

    /**
     * minorViolReason is a resource name looked up as a string and put in front of the title. With
     * the MAX_HRS_WEEK reason, an open status shows the hours left and a violation shows when it
     * happened. Any other reason shows the threshold clock time before and a fixed text after.
     * With no reason the title starts with a space.
     */
    public String minorTitle(String violStatus) {
        String reason = "";
        if( isNonEmptyStr(minorViolReason)) {
            reason = FNStringUtil.getStringForName(minorViolReason);
        }

        switch (ZCPunchStatus.fromID(violStatus)) {
            case NOT_IN_DANGER:
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
                if(isNonEmptyStr(minorViolReason)  && minorViolReason.equals(MAX_HRS_WEEK.toString()) ) {
                    return reason + " " + FNStringUtil.getStringForID(R.string.minor_title3) + " " + FNTimeUtil.getDurationFromDifference(minorViolateTime(), currentTime()) + " hrs";
                }
                return reason + " " + FNStringUtil.getStringForID(R.string.minor_title4) + " " + minorViolateTime().timeString();

            case VIOLATED_RULE:
                if(isNonEmptyStr(minorViolReason)  && minorViolReason.equals(MAX_HRS_WEEK.toString()) ) {
                    return reason + " " + FNStringUtil.getStringForID(R.string.minor_title1) + " " + minorViolateTime().timeString();
                }
                return reason + " " + FNStringUtil.getStringForID(R.string.minor_title2);
            default: return "";
        }
    }

    /**
     * The break, rest-break and meal-break titles share the same two strings and differ only in
     * which timestamp they print.
     */
    public String breakTitle(String violStatus) {
        switch (ZCPunchStatus.fromID(violStatus)) {
            case NOT_IN_DANGER:
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
                return FNStringUtil.getStringForID(R.string.break_title2) + " " +   breakViolateTime().timeString() ;
            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.break_title1) + " " +   breakViolateTime().timeString();
            default: return "";
        }
    }

    public String restBreakTitle(String violStatus) {
        switch (ZCPunchStatus.fromID(violStatus)) {
            case NOT_IN_DANGER:
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
                return FNStringUtil.getStringForID(R.string.break_title2) + " " +   restBreakViolateTime().timeString() ;
            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.break_title1) + " " +   restBreakViolateTime().timeString();
            default: return "";
        }
    }
	
	public String mealBreakTitle(String violStatus) {
        switch (ZCPunchStatus.fromID(violStatus)) {
            case NOT_IN_DANGER:
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
                return FNStringUtil.getStringForID(R.string.break_title2) + " " +   mealBreakViolateTime().timeString() ;
            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.break_title1) + " " +   mealBreakViolateTime().timeString();
            default: return "";
        }
    }

    /**
     * A current ACA violation takes precedence over the projection and shows the breached text.
     * Otherwise the projected status chooses between the projected hours and breached.
     */
    public String projACATitle() {
        if (acaStatus().equals(VIOLATED_RULE.toString())) {   return FNStringUtil.getStringForID(R.string.breached); }
        switch (ZCPunchStatus.fromID(projACAStatus())) {
            case NOT_IN_DANGER:
            case VIOLATED_RULE_ORANGE:
                return FNStringUtil.getStringForID(R.string.proj_hours) + ": " + projHrs();
            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.breached);
            default: return "";
        }
    }

    /**
     * The projected OT title uses the same mapping without the current-violation shortcut, with
     * projHrs() supplying the hours text.
     */
    public String projOtTitle() {
        switch (ZCPunchStatus.fromID(projOtStatus())) {
            case NOT_IN_DANGER:
            case VIOLATED_RULE_ORANGE:
                return FNStringUtil.getStringForID(R.string.proj_hours) + ": " + projHrs();
            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.breached);
            default: return "";
        }
    }

    public String projHrs() {
        return "";
    }

    /**
     * Short label for a violation type; unknown types are returned unchanged and an empty type
     * gives null.
     */
    public String violTypeString(String violationType) {
        if (isEmptyStr(violationType)) return null;
        final ZCPunchStatus status = ZCPunchStatus.fromID(violationType);
        switch (status) {
            case OVERTIME:          return FNStringUtil.getStringForID(R.string.overTimeShort);
            case MINOR:             return FNStringUtil.getStringForID(R.string.minor);
            case BREAK:             return FNStringUtil.getStringForID(R.string.breakTitle);
		    case MEALBREAK:         return FNStringUtil.getStringForID(R.string.mealBreak);
            case RESTBREAK:         return FNStringUtil.getStringForID(R.string.restBreak);
            case EOS:               return FNStringUtil.getStringForID(R.string.eos);
            case ACA:               return FNStringUtil.getStringForID(R.string.acaShort);
            case SOS:               return FNStringUtil.getStringForID(R.string.start_shift);
            case PROJOT:            return FNStringUtil.getStringForID(R.string.proj_ot);
            case PROJACA:           return FNStringUtil.getStringForID(R.string.proj_aca);
            default:                return violationType;
        }
    }

    public Integer mntsToProjOT() {
        return mntsToProjOT;
    }

    public Integer mntsToProjACA() {
        return mntsToProjACA;
    }

    /**
     * True when schStatus holds either the schedule-violation status string or the rule-violation
     * status string.
     */
    public boolean isSOSViolated() {
        return isNonEmptyStr(schStatus) &&
                (schStatus.equals(VIOL_SCHEDULE.toString()) || schStatus.equals(VIOLATED_RULE.toString()));
    }

    /**
     * A non-empty fullTimeZone is resolved to a zone ID through FNDateUtil; otherwise the selected
     * site's store zone is used, so a site must be selected in that case. This zone drives every
     * minute-to-timestamp conversion.
     */
    public TimeZone punchTimeZone() {
        return isNonEmptyStr(fullTimeZone) ? TimeZone.getTimeZone(FNDateUtil.timeZoneId(fullTimeZone)) : selectedSite().storeTimezone();
    }

    /**
     * Valid when the projected OT minutes are present and not -1; zero and negative values still
     * count as valid.
     */
    public boolean isValidProjOT() {
        return  mntsToProjOT != null && mntsToProjOT!= -1;
    }
}
