/*
 * Holds one punch record from a server payload and turns its minute-based fields into timestamps,
 * violation statuses and display values. Start, end and each "will violate at" value are minute
 * offsets from the start of the business date. offSetMinutesWithZoneRetainFields resolves them in
 * the punch time zone, and most results are cached in private fields. Status methods compare each
 * violation timestamp with the current time against approaching and danger windows read from the
 * clock settings. The dispatch methods keyed by a ZCPunchStatus id then map that status to colors,
 * icons, counters and localized titles.
 */
package com.ralrotix.zipclockers.entity;

import android.content.Context;

import com.ralrotix.R;
import com.ralrotix.foundation.entity.EORequests;
import com.ralrotix.foundation.entity.EOSiteMain;
import com.ralrotix.zipclockers.util.ZCPunchStatus;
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

public class ZCObject extends EORequests {

    /**
     * Read by isProjViolated; when true, the projected overtime status is VIOLATED_RULE whatever
     * the remaining minutes are.
     */
    public boolean Is7thDayRuleViolated;
    /**
     * Minute offset from the start of the business date; acaViolateTime treats both null and -1 as
     * "no ACA time". The other *WillViolateAt fields follow the same convention in their getters.
     */
    protected Integer acaWillViolateAt;
    protected Integer breakWillViolateAt;
    public String brkSuggestedAt;
    public String busiDate;
    public String createdAt;
    public String createdBy;
    public Integer currentShiftBrkMnts;
    /**
     * Fallback for the end time, used only when endTime is null; getEndTime multiplies it by 15.
     */
    public Integer endIndex;
    /**
     * Explicit end in minutes; when set it takes precedence over endIndex.
     */
    private Integer endTime;
    protected Integer eosWillViolateAt;
    public boolean isBrkOutSuggested;
    public boolean isPunchOutSuggested;
    public boolean isWeeklyAcaViolated;
    public boolean isWeeklyOTViolated;
    public String lastModifiedAt;
    public String lastModifiedBy;
    protected Integer mealBreakWillViolateAt;
    public String minorViolReason;
    protected Integer minorWillViolateAt;
    /**
     * Returned by mntsToProjACA(); null makes projStatusId report NOT_ELIGIBLE for projected ACA.
     */
    protected Integer mntsToProjACA;
    /**
     * Returned by mntsToProjOT(); isValidProjOT treats both null and -1 as not valid.
     */
    protected Integer mntsToProjOT;
    protected Integer otWillViolateAt;
    protected Integer projACAWillViolateAt;
    protected Integer projOTWillViolateAt;
    /**
     * Raw timestamp text, parsed only when punchOutSuggestedTime is first asked for it.
     */
    private String punchOutSuggestedAt;
    public long punchPk;
    public String punchStatus;
    protected Integer restBreakWillViolateAt;
    /**
     * Compared with "SOS" by eosCounter and alertDescViewColor, and with VIOL_SCHEDULE and
     * VIOLATED_RULE by isSOSViolated. For the SOS type, violStatusForType returns this value
     * unchanged.
     */
    public String schStatus;
    /**
     * Only its sign matters: any positive value makes isProjViolated true.
     */
    protected Integer seventhDayOTWillViolateAt;
    protected Integer sosWillViolateAt;
    /**
     * Fallback for the start time, used only when startTime is null; multiplied by 15 to get
     * minutes.
     */
    public Integer startIndex;
    /**
     * Explicit start in minutes; overrides startIndex in getStartTime.
     */
    private Integer startTime;

    /**
     * Lazily built from busiDate; setBusiDate resets this field and fntsBusiDate together.
     */
    private FNDate fnBusiDate;
    private FNTimestamp fntsBusiDate;
    public String timezone;
    /**
     * When non-empty, punchTimeZone uses this instead of the selected site's store time zone.
     */
    public String fullTimeZone;
    /**
     * Parses busiDate on first use and then reuses the result. Assign through setBusiDate so that
     * the cache is reset.
     */
    public FNDate fnBusiDate() {
        if (fnBusiDate == null) {
            fnBusiDate = FNDateUtil.getDate(busiDate);
        }
        return fnBusiDate;
    }

    /**
     * Base instant for every minute offset in this class, built from the millisecond value of
     * fnBusiDate. All start, end and violation timestamps are offsets from this value.
     */
    public FNTimestamp fntsBusiDate() {
        if (fntsBusiDate == null) {
            fntsBusiDate = new FNTimestamp(fnBusiDate().toDate().getTime());
        }
        return fntsBusiDate;
    }

    private FNTimestamp startDateTime;
    /**
     * Joins the business date in row format with the start clock time, separated by a comma.
     */
    public String startDateTimeString(){
        return fnBusiDate().toRowFormat()+ ", " + startTimeString();
    }

    /**
     * Cached until setStartTime or setBusiDate clears it. A null start time gives null, and that
     * null is recomputed on each call.
     */
    public FNTimestamp startDateTime() {
        if (startDateTime == null) {
            startDateTime = offSetMinutesWithZoneRetainFields(getStartTime());
        }
        return startDateTime;
    }

    /**
     * An explicit startTime wins. Otherwise startIndex is scaled by 15, so startIndex 34 gives 510
     * minutes. With both null the result is null, which startDateTime passes on unchanged.
     */
    public Integer getStartTime() {
        if (startTime != null) {
            return startTime;
        }

        if (startIndex != null) {
            return startIndex * 15;
        }

        return null;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
        // Clearing the cache makes the next startDateTime call rebuild from the new minutes
        // instead of returning the old instant.
        this.startDateTime = null;
    }

    private FNTimestamp endDateTime;
    /**
     * Computed on each call. With no end minutes it returns currentTime(), so an open punch is
     * measured up to now in ttlMnts and isOverlapping.
     */
    public FNTimestamp endDateTime() {
        return getEndTime() != null ? offSetMinutesWithZoneRetainFields(getEndTime()) : currentTime();
    }

    public String endDateTimeString(){
        // With no end time, endTimeString returns an empty string, so the result ends in ", ".
        return fnBusiDate().toRowFormat()+ ", " + endTimeString();
    }

    /**
     * Same precedence as getStartTime: explicit endTime, then endIndex * 15 (endIndex 70 gives
     * 1050), then null for an open punch.
     */
    public Integer getEndTime() {
        if (endTime != null) {
            return endTime;
        }

        if (endIndex != null) {
            return endIndex * 15;
        }

        return null;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
        this.endDateTime = null;
    }


    private FNTimestamp lastModifiedAtTime;
    /**
     * Parsed from lastModifiedAt once; later changes to the string are not reflected until a new
     * object is made.
     */
    public FNTimestamp lastModifiedAtTime() {
        if (lastModifiedAtTime == null) {
            lastModifiedAtTime = FNTimeUtil.getTimestamp(lastModifiedAt);
        }
        return lastModifiedAtTime;
    }

    private FNTimestamp createAtTime;
    /**
     * Parsed from createdAt once, on the first call, like lastModifiedAtTime.
     */
    public FNTimestamp createAtTime() {
        if (createAtTime == null) {
            createAtTime = FNTimeUtil.getTimestamp(createdAt);
        }
        return createAtTime;
    }

    /**
     * Gives "date, start-end", or just "date, start" while the end time is null.
     */
    public String timing() {
        return fnBusiDate().toRowFormat() + ", " + startTimeString()
            + (getEndTime() != null ? "-" + endTimeString() : "");
    }

    public String startTimeString() {
        return FNTimeUtil.getTimeStrFromMnts(getStartTime());
    }

    public String endTimeString() {
        return getEndTime() != null ? FNTimeUtil.getTimeStrFromMnts(getEndTime()) : "";
    }

    /**
     * Formats ttlMnts() as a duration string, so it shares its zero rules.
     */
    public String ttlHrs() {
        return FNTimeUtil.getDurationString(ttlMnts());
    }

    /**
     * Returns 0 when no site is selected. Otherwise it takes the minute difference between end (or
     * now) and start, and any negative result is clamped to 0.
     */
    public int ttlMnts() {
        EOSiteMain site = selectedSite();
        if (site == null) {
            return 0;
        }

        int value = FNTimeUtil.minsCeilDifference(endDateTime(), startDateTime());
        // If the end falls before the start, the raw difference is negative and the clamp yields 0
        // rather than a negative duration.
        return value >= 0 ? value : 0;
    }

    private FNTimestamp sosViolateTime;
    /**
     * Lazily converts sosWillViolateAt. Null and -1 both leave the result null and uncached, so
     * later calls try again. The getters for EOS, OT, minor, break, meal break, rest break and ACA
     * below work the same way on their own fields.
     */
    public FNTimestamp sosViolateTime() {
        if (sosViolateTime == null && sosWillViolateAt != null && sosWillViolateAt != -1) {
            sosViolateTime = offSetMinutesWithZoneRetainFields(sosWillViolateAt);
        }
        return sosViolateTime;
    }

    private FNTimestamp eosViolateTime;
    public FNTimestamp eosViolateTime() {
        if (eosViolateTime == null && eosWillViolateAt != null && eosWillViolateAt != -1) {
            eosViolateTime = offSetMinutesWithZoneRetainFields(eosWillViolateAt);
        }
        return eosViolateTime;
    }

    private FNTimestamp otViolateTime;
    public FNTimestamp otViolateTime() {
        if (otViolateTime == null && otWillViolateAt != null && otWillViolateAt != -1) {
            otViolateTime = offSetMinutesWithZoneRetainFields(otWillViolateAt);
        }
        return otViolateTime;
    }

    private FNTimestamp minorViolateTime;
    public FNTimestamp minorViolateTime() {
        if (minorViolateTime == null && minorWillViolateAt != null && minorWillViolateAt != -1) {
            minorViolateTime = offSetMinutesWithZoneRetainFields(minorWillViolateAt);
        }
        return minorViolateTime;
    }

    private FNTimestamp breakViolateTime;
    public FNTimestamp breakViolateTime() {
        if (breakViolateTime == null && breakWillViolateAt != null && breakWillViolateAt != -1) {
            breakViolateTime = offSetMinutesWithZoneRetainFields(breakWillViolateAt);
        }
        return breakViolateTime;
    }

    private FNTimestamp mealBreakViolateTime;
    public FNTimestamp mealBreakViolateTime() {
        if (mealBreakViolateTime == null && mealBreakWillViolateAt != null && mealBreakWillViolateAt != -1) {
            mealBreakViolateTime = offSetMinutesWithZoneRetainFields(mealBreakWillViolateAt);
        }
        return mealBreakViolateTime;
    }

    private FNTimestamp restBreakViolateTime;
    public FNTimestamp restBreakViolateTime() {
        if (restBreakViolateTime == null && restBreakWillViolateAt != null && restBreakWillViolateAt != -1) {
            restBreakViolateTime = offSetMinutesWithZoneRetainFields(restBreakWillViolateAt);
        }
        return restBreakViolateTime;
    }

    private FNTimestamp acaViolateTime;
    public FNTimestamp acaViolateTime() {
        if (acaViolateTime == null && acaWillViolateAt != null && acaWillViolateAt != -1) {
            acaViolateTime = offSetMinutesWithZoneRetainFields(acaWillViolateAt);
        }
        return acaViolateTime;
    }

    private FNTimestamp projOtViolateTime;
    public FNTimestamp projOtViolateTime() {
        // Unlike the getters above, only null is filtered, inside
        // offSetMinutesWithZoneRetainFields. A null result is not cached and is recomputed on each
        // call.
        if (projOtViolateTime == null) {
            projOtViolateTime = offSetMinutesWithZoneRetainFields(projOTWillViolateAt);
        }
        return projOtViolateTime;
    }

    private FNTimestamp projACAViolateTime;
    public FNTimestamp projACAViolateTime() {
        // Same rule as projOtViolateTime: null minutes give null, and that null is not cached.
        if (projACAViolateTime == null) {
            projACAViolateTime = offSetMinutesWithZoneRetainFields(projACAWillViolateAt);
        }
        return projACAViolateTime;
    }

    private FNTimestamp mntsToProjOTTime;
    public FNTimestamp mntsToProjOTTime() {
        if (mntsToProjOTTime == null) {
            // Goes through mntsToProjOT() instead of the field, so an override of that method
            // changes this timestamp too.
            mntsToProjOTTime = offSetMinutesWithZoneRetainFields(mntsToProjOT());
        }
        return mntsToProjOTTime;
    }

    private FNTimestamp mntsToProjACATime;
    public FNTimestamp mntsToProjACATime() {
        if (mntsToProjACATime == null) {
            mntsToProjACATime = offSetMinutesWithZoneRetainFields(mntsToProjACA());
        }
        return mntsToProjACATime;
    }

    private FNTimestamp brkSuggestedTime;
    public FNTimestamp brkSuggestedTime() {
        // Returns null without caching while brkSuggestedAt is null. Once a timestamp is cached,
        // later edits to the string are ignored.
        if (brkSuggestedAt == null){
            return null;
        }
        if (brkSuggestedTime == null) {
            brkSuggestedTime = FNTimeUtil.getTimestamp(brkSuggestedAt);
        }
        return brkSuggestedTime;
    }

    private FNTimestamp punchOutSuggestedTime;
    public FNTimestamp punchOutSuggestedTime() {
        // Same lazy parse as brkSuggestedTime, but reading the private punchOutSuggestedAt.
        if (punchOutSuggestedAt == null){
            return null;
        }
        if (punchOutSuggestedTime == null) {
            punchOutSuggestedTime = FNTimeUtil.getTimestamp(punchOutSuggestedAt);
        }
        return punchOutSuggestedTime;
    }

   /**
    * Null minutes pass through as null. Otherwise the minutes are offset from the business-date
    * timestamp in the punch time zone, converted to a Joda DateTimeZone. For example, 510 becomes
    * 08:30 on the business date in that zone.
    */
   public FNTimestamp offSetMinutesWithZoneRetainFields(Integer minutes) {
        if (minutes == null) {
            return null;
        }
        return fntsBusiDate().offSetMinutesWithZoneRetainFields(
                DateTimeZone.forTimeZone(punchTimeZone()),
                minutes);
    }

    /**
     * violation status
     */

    public String otStatus() {
        // Reads the overtime approaching and danger windows from the clock settings on each call
        // and classifies otViolateTime through statusID. The other *Status methods below differ
        // only in their timestamp and setting fields.
        return statusID(otViolateTime(),
            clockSetting().otApproachingMins, clockSetting().otDangPeriodMins);
    }

    public String acaStatus() {
        return statusID(acaViolateTime(),
            clockSetting().acaApproachingMins, clockSetting().acaDangPeriodMins);
    }

    public String eosStatus() {
        return statusID(eosViolateTime(),
            clockSetting().eosApproachingMins, clockSetting().eosDangPeriodMins);
    }

    public String minorStatus() {
        return statusID(minorViolateTime(),
            clockSetting().minorApproachingMins, clockSetting().minorDangPeriodMins);
    }

    public String breakStatus() {
        return statusID(breakViolateTime(),
            clockSetting().brkApproachingMins, clockSetting().brkDangPeriodMins);
    }

    public String mealBreakStatus() {
        // Meal-break status uses the unpaid-break windows from the clock settings.
        return statusID(mealBreakViolateTime(),
                clockSetting().unPaidBrkApproachingMins, clockSetting().unPaidBrkDangPeriodMins);
    }

    public String restBreakStatus() {
        // Rest-break status uses the paid-break windows from the clock settings.
        return statusID(restBreakViolateTime(),
                clockSetting().paidBrkApproachingMins, clockSetting().paidBrkDangPeriodMins);
    }

    /**
    violation counter in int
     */

    public Integer minorCounter() {
        // voilCounter takes the danger window first and the approaching window second, the reverse
        // of statusID's order. Keep that order when adding a counter.
        return  voilCounter(minorViolateTime(),
            clockSetting().minorDangPeriodMins, clockSetting().minorApproachingMins);
    }

    public Integer otCounter() {
        return voilCounter(otViolateTime(),
            clockSetting().otDangPeriodMins, clockSetting().otApproachingMins);
    }

    public Integer breakCounter() {
        return voilCounter(breakViolateTime(),
            clockSetting().brkDangPeriodMins, clockSetting().brkApproachingMins);
    }

    public Integer mealBreakCounter() {
        return voilCounter(mealBreakViolateTime(),
                clockSetting().unPaidBrkDangPeriodMins, clockSetting().unPaidBrkApproachingMins);
    }

    public Integer restBreakCounter() {
        return voilCounter(restBreakViolateTime(),
                clockSetting().paidBrkDangPeriodMins, clockSetting().paidBrkApproachingMins);
    }

    public Integer acaCounter() {
        return voilCounter(acaViolateTime(),
            clockSetting().acaDangPeriodMins, clockSetting().acaApproachingMins);
    }

    public Integer eosCounter() {
        // No countdown while the schedule status is "SOS" or the record has no start time; in both
        // cases the method returns null before any time arithmetic.
        if ((isNonEmptyStr(schStatus) && schStatus.equals("SOS")) || getStartTime() == null) {
            return null;
        }

        return voilCounter(eosViolateTime(),
            clockSetting().eosDangPeriodMins, clockSetting().eosApproachingMins);
    }


    /**
     * Checks run from most to least severe, and the order matters. No remaining time gives
     * NOT_ELIGIBLE, zero or less gives VIOLATED_RULE, then the danger window, then the approaching
     * window. With approaching 60 and danger 15, 10 minutes left is dangerous, 40 is approaching,
     * 90 is not in danger and -5 is violated.
     */
    protected String statusID(FNTimestamp violationTime, int approachingAlertMin, int dangPeriodAlertMin) {
        Integer remainingMnt = violationRemMnts(violationTime);
        if (remainingMnt == null) {
            return ZCPunchStatus.NOT_ELIGIBLE.toString();
        }

        if (remainingMnt <= 0) {
            return ZCPunchStatus.VIOLATED_RULE.toString();
        }

        if (remainingMnt <= dangPeriodAlertMin) {
            return ZCPunchStatus.ENTERED_DANGEROUS_PERIOD.toString();
        }

        if (remainingMnt <= approachingAlertMin) {
            return ZCPunchStatus.APPROACHING_THRESHOLD.toString();
        }

        return ZCPunchStatus.NOT_IN_DANGER.toString();
    }

    /**
     * Projected statuses have only three outcomes. Null minutes give NOT_ELIGIBLE. The weekly
     * flag, or minutes at or below zero while the EOS time is positive and still ahead of now,
     * give VIOLATED_RULE. Anything else is NOT_IN_DANGER. The EOS part is evaluated only when the
     * weekly flag is false and remMnts is zero or negative.
     */
    public String projStatusId(Integer remMnts, boolean isWeeklyViolated) {
        if (remMnts == null) {
            return ZCPunchStatus.NOT_ELIGIBLE.toString();
        }
        if (isWeeklyViolated || (remMnts <= 0 && eosWillViolateAt > 0 && eosViolateTime().after(currentTime()))) {
            return ZCPunchStatus.VIOLATED_RULE.toString();
        }

        return ZCPunchStatus.NOT_IN_DANGER.toString();
    }

    /**
     * Returns the remaining minutes only while they are positive and inside the wider of the two
     * windows; otherwise null, which the UI shows as an empty counter. With approaching 60 and
     * danger 15, 40 left returns 40, 90 returns null and 0 returns null.
     */
    protected Integer voilCounter(FNTimestamp violateAt, int dangerPeriodMnts, int approachingMnts) {
        if (violateAt == null) {
            return null;
        }

        Integer remainingTime = violationRemMnts(violateAt);
        if (remainingTime == null) {
            return null;
        }

        if ( (remainingTime <= approachingMnts ||
                remainingTime <= dangerPeriodMnts) && remainingTime > 0 ) {
            return remainingTime;
        }

        return null;
    }

    /**
     * Minutes from now until the violation, negative once it has passed. It returns null when
     * there is no violation time, no start time or no selected site, and statusID turns that null
     * into NOT_ELIGIBLE.
     */
    protected Integer violationRemMnts(FNTimestamp violationTime) {
        if (violationTime == null || startDateTime() == null || selectedSite() == null) {
            return null;
        }

        return FNTimeUtil.minsCeilDifference(violationTime.toSqlTimestamp(), currentSqlTime());
    }

    /**
     * Looked up from application data under "clockSettings" on every call. The status and counter
     * methods dereference its window fields directly.
     */
    protected EOClockSetting clockSetting() {
        return ersApplication().appDataForKey("clockSettings", EOClockSetting.class);
    }

    /**
     * Stores the given time in the cache of the matching type before computing its status, so
     * later getter calls for that type also return it. Types without a cache slot, such as the
     * projected ones, reach the default branch and the time is ignored.
     */
    public String violStatusForType(String violationTypeID, FNTimestamp violationTime) {
        FNTimestamp violTime = violationTime;
        if (isEmptyStr(violationTypeID)) {
            return ZCPunchStatus.NOT_ELIGIBLE.toString();
        }

        ZCPunchStatus violationType = ZCPunchStatus.fromID(violationTypeID);

        switch (violationType) {
            case OVERTIME:
                otViolateTime = violTime;
                break;
            case MINOR:
                minorViolateTime = violTime;
                break;
            case BREAK:
                breakViolateTime = violTime;
                break;
            case MEALBREAK:
                mealBreakViolateTime = violTime;
                break;
            case RESTBREAK:
                restBreakViolateTime = violTime;
                break;
            case EOS:
                eosViolateTime = violTime;
                break;
            case ACA:
                acaViolateTime = violTime;
                break;
            case SOS:
                sosViolateTime = violTime;
                break;
            default:
                break;
        }

        return violStatusForType(violationTypeID);
    }

    /**
     * Maps a type id to its status string. EOS and SOS report ZIPSCH_NOT_SUBSCRIBED when the
     * current user's isZipSchExist is false. SOS otherwise returns schStatus, or NOT_ELIGIBLE when
     * that is null. ON_BREAK is returned as is, and unmatched types give null.
     */
    public String violStatusForType(String violationType) {
        if (isEmptyStr(violationType)) {
            return ZCPunchStatus.NOT_ELIGIBLE.toString();
        }

        ZCPunchStatus violType = ZCPunchStatus.fromID(violationType);

        switch (violType) {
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
                return !currentUser().isZipSchExist() ? ZCPunchStatus.ZIPSCH_NOT_SUBSCRIBED.toString() : eosStatus();
            case ACA:
                return acaStatus();
            case SOS:
                return !currentUser().isZipSchExist() ? ZCPunchStatus.ZIPSCH_NOT_SUBSCRIBED.toString() :
                    (schStatus != null ? schStatus : ZCPunchStatus.NOT_ELIGIBLE.toString());
            case PROJOT:
                return projOtStatus();
            case PROJACA:
                return projACAStatus();
            case ON_BREAK:
                return ZCPunchStatus.ON_BREAK.toString();
                default:
                    return null;
        }
    }

    /*
    violation type counter
     */
    public Integer violCounterForType(String violationType) {
        // Only the timed types have countdowns; SOS, the projected types and any other id give
        // null.
        if (isEmptyStr(violationType)) {
            return null;
        }
        ZCPunchStatus violType = ZCPunchStatus.fromID(violationType);

        switch (violType) {
            case OVERTIME:
                return otCounter();
            case MINOR:
                return minorCounter();
            case BREAK:
                return breakCounter();
            case MEALBREAK:
                return mealBreakCounter();
            case RESTBREAK:
                return restBreakCounter();
            case EOS:
                return eosCounter();
            case ACA:
                return acaCounter();
            default:
                return null;
        }
    }

    public String projOtStatus() {
        // Combines the projected overtime minutes with the weekly and seventh-day flags.
        return projStatusId(mntsToProjOT(), isProjViolated());
    }

    private boolean isProjViolated() {
        // Any one of three signals is enough: the weekly overtime flag gated by the EOS time, the
        // seventh-day rule flag, or a positive seventh-day overtime offset.
        return isWeeklyOTViolated() || Is7thDayRuleViolated || (seventhDayOTWillViolateAt != null && seventhDayOTWillViolateAt > 0);
    }

    protected boolean isWeeklyOTViolated() {
        // The weekly overtime flag counts only while the EOS offset is positive and its timestamp
        // is still after now.
        return isWeeklyOTViolated && eosWillViolateAt > 0 && eosViolateTime().after(currentTime());
    }

    public String projACAStatus() {
        // Unlike projected overtime, projected ACA uses the raw weekly flag with no EOS gate.
        return projStatusId(mntsToProjACA(), isWeeklyAcaViolated);
    }

    public int violTypeViewBgColor(String violationType) {
        // The status is derived first and then converted back to a ZCPunchStatus, so colors follow
        // the status, not the type.
        ZCPunchStatus violType = ZCPunchStatus.fromID(violStatusForType(violationType));

        // cases are ZCPunchStatus ordinals
        switch (violType.ordinal()) {
            case 8:
            case 4:
            case 7:
                return R.color.red_color;

            case 6:
            case 3:
            case 31:
                return R.color.new_orange_color;

            case 2:
            case 12:
                return R.color.new_green_color;

            case 20:
                return R.color.actionButtonColor;

            default:
                return R.color.dark_gray;
        }
    }

    /*
    Violations time for Specific type
     */
    public FNTimestamp violTimeForType(String violationType) {
        if (isEmptyStr(violationType)) {
            return null;
        }

        ZCPunchStatus violType = ZCPunchStatus.fromID(violationType);

        switch (violType) {
            case OVERTIME:
                return otViolateTime();
            case MINOR:
                return minorViolateTime();
            case BREAK:
                return breakViolateTime();
            case MEALBREAK:
                return mealBreakViolateTime();
            case RESTBREAK:
                return restBreakViolateTime();
            case EOS:
                return eosViolateTime();
            case ACA:
                return acaViolateTime();
            case SOS:
                return sosViolateTime();

            default:
                return null;
        }
    }

    /**
     * Sets the glyph, color and animation of the given view from the status of the type, and
     * returns the same view. Like violTypeViewBgColor it switches on ZCPunchStatus ordinals.
     */
    public FNFontViewField setStatusFrameView(Context context, FNFontViewField imageView, String violationType) {
        ZCPunchStatus violType = ZCPunchStatus.fromID(violStatusForType(violationType));

        // cases are ZCPunchStatus ordinals
        switch (violType.ordinal()) {
            case 4:
            case 7:
                imageView.setText(context.getString(R.string.icon_sad_face));
                imageView.setTextColor(FNUIUtil.getColor(R.color.red_color));
                FNUIUtil.cancelAnimation(imageView);
                break;

            case 31:
                imageView.setText(context.getString(R.string.icon_sad_face));
                imageView.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(), R.color.orange));
                FNUIUtil.cancelAnimation(imageView);
                break;

            case 3:
                imageView.setText(context.getString(R.string.icon_straight_face));
                imageView.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(), R.color.orange));
                FNUIUtil.cancelAnimation(imageView);
                break;

            case 8:
                imageView.setText(context.getString(R.string.icon_circle));
                imageView.setTextColor(FNUIUtil.getColor(R.color.red_color));
                FNUIUtil.startAnimation(imageView);
                break;

            case 6:
                imageView.setText(context.getString(R.string.icon_circle));
                imageView.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(), R.color.orange));
                FNUIUtil.startAnimation(imageView);
                break;

            case 2:
            case 12:
                imageView.setText(context.getString(R.string.icon_happy_face));
                imageView.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(),
                    R.color.new_green_color));
                FNUIUtil.cancelAnimation(imageView);
                break;

            case 52:
                imageView.setText(context.getString(R.string.icon_ban));
                imageView.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(),
                    R.color.gray_default));
                FNUIUtil.cancelAnimation(imageView);
                break;

            case 10:
                imageView.setText(context.getString(R.string.icon_exclamation_circle));
                imageView.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(),
                    R.color.violet_color));
                FNUIUtil.cancelAnimation(imageView);
            break;

            case 20:
                imageView.setText(context.getString(R.string.icon_question_circle));
                imageView.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(),
                    R.color.cyan2));
                FNUIUtil.cancelAnimation(imageView);
                break;

            default:
                imageView.setText(context.getString(R.string.icon_circle));
                imageView.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(),
                    R.color.gray_default));
                FNUIUtil.cancelAnimation(imageView);
        }

        return imageView;
    }

    /**
     * Same result as violCounterForType.
     */
    public Integer getCounter(String violationType) {
        return violCounterForType(violationType);
    }

    /**
     * Shows the countdown or clears the text. Dangerous periods pulse in red and approaching
     * thresholds in orange. Any other status stops the animation but leaves the previous text
     * color.
     */
    public FNTextView setCounter(FNTextView textView, String violationType) {
        ZCPunchStatus violType = ZCPunchStatus.fromID(violStatusForType(violationType));
        Integer counter = violCounterForType(violationType);
        if (counter != null) {
            textView.setText(counter.toString());
        } else {
            textView.setText("");
        }

        switch (violType)
        {
            case ENTERED_DANGEROUS_PERIOD:
                textView.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(),
                    R.color.red_color));
                FNUIUtil.startAnimation(textView);
                break;
            case APPROACHING_THRESHOLD:
                textView.setTextColor(FNUIUtil.getColor(ersApplication().getActivity(),
                    R.color.orange));
                FNUIUtil.startAnimation(textView);
                break;
            default:
                FNUIUtil.cancelAnimation(textView);
                break;
        }
        return textView;
    }

    public int alertDescViewColor(String violationType) {
        // Computes the status itself and passes it to the two-argument form.
        return  alertDescViewColor(violationType, violStatusForType(violationType));
    }

    public int alertDescViewColor(String violationType, String violationStatus) {
        // A schedule status of SOS overrides both the type and the status and always gives the
        // primary color.
        if (isNonEmptyStr(schStatus) && schStatus.equals(ZCPunchStatus.SOS.toString())) {
            return R.color.colorPrimary;
        }

        // Empty type ids are checked only after the SOS override.
        if (isEmptyStr(violationType)) {
            return R.color.lightBlack;
        }

        // Orange covers approaching and VIOLATED_RULE_ORANGE; red covers the dangerous period and
        // both violation kinds; anything unmatched is light black.
        ZCPunchStatus status = ZCPunchStatus.fromID(violationStatus);

        switch (status) {
            case NOT_IN_DANGER:
                return R.color.green_color;
            case APPROACHING_THRESHOLD:
            case VIOLATED_RULE_ORANGE:
                return R.color.orange;
            case ENTERED_DANGEROUS_PERIOD:
            case VIOLATED_RULE:
            case VIOL_SCHEDULE:
                return R.color.red_color;
            case ON_BREAK:
                return R.color.cyan;
            default:
                return R.color.lightBlack;
        }
    }

    /**
     * Computes the live status for the type and passes it to alertDescForStatus to get the
     * localized description.
     */
    public String alertStatusForType(String violationType) {
        String status = violStatusForType(violationType);
        return alertDescForStatus(status, violationType);

    }

    public String violationStatus() {
        // Always NOT_IN_DANGER in this class.
        return ZCPunchStatus.NOT_IN_DANGER.toString();
    }

    /**
     * Resets every cache derived from the business date, so start and date values are rebuilt on
     * the next call. The violation-time caches are not touched here.
     */
    public void setBusiDate(String busiDate) {
        this.busiDate = busiDate;

        fntsBusiDate = null;
        fnBusiDate = null;
        startDateTime = null;
        endDateTime = null;
    }

    /**
     * A null end is taken as now. The comparisons are strict, so intervals that only touch do not
     * overlap. With this punch 9–10 and the other 10–11, startDateTime is before 11 but
     * endDateTime is not after 10, giving false.
     */
    public boolean isOverlapping(FNTimestamp startTime, FNTimestamp endTime) {
        FNTimestamp endDate = endTime == null ? currentTime() : endTime;
        return startDateTime().before(endDate) && endDateTime().after(startTime);
    }

    /**
     * Dispatches to the title builder for the type. The projected titles ignore the passed status
     * and compute their own. Empty or unmatched types give an empty string.
     */
    public String alertDescForStatus(String violationStatus, String violationType) {
        if (isEmptyStr(violationType)) {
            return "";
        }

        ZCPunchStatus violPoint = ZCPunchStatus.fromID(violationType);

        switch (violPoint)
        {
            case OVERTIME:
                return otTitle(violationStatus);

            case MINOR:
                return minorTitle(violationStatus);

            case BREAK:
                return breakTitle(violationStatus);

            case MEALBREAK:
                return mealBreakTitle(violationStatus);

            case RESTBREAK:
                return restBreakTitle(violationStatus);

            case EOS:
                return eosTitle(violationStatus);

            case ACA:
                return acaTitle(violationStatus);

            case SOS:
                return sosTitle(violationStatus);

            case PROJOT:
                return projOtTitle();

            case PROJACA:
                return projACATitle();
        }

        return "";
    }

    public String sosTitle(String violationStatus) {
        // Without a ZipSch subscription the not-subscribed text is returned before any schedule
        // fields are read.
        if (!currentUser().isZipSchExist()) {
            return FNStringUtil.getStringForID(R.string.zip_sch_not_subs);
        }

        String describe = "";

        // An EOS offset of 1440 minutes or more adds the "OneDay" suffix to the schedule range.
        if (eosWillViolateAt != null && eosWillViolateAt >= 1440) {
            describe = " " + FNStringUtil.getStringForName("OneDay");
        }

        // If either schedule bound is null or -1 the no-schedule text is returned and the suffix
        // above is dropped.
        if (sosWillViolateAt == null || sosWillViolateAt == -1 || eosWillViolateAt == null || eosWillViolateAt == -1) {
            return FNStringUtil.getStringForID(R.string.clock_no_schedule);
        }

        // Renders both offsets as a time range, e.g. 540 and 1020 passed through
        // getTimeRangeFromMnts, then appends any suffix.
        return FNStringUtil.getStringForID(R.string.schedule) + " " +
            FNTimeUtil.getTimeRangeFromMnts(sosWillViolateAt, eosWillViolateAt) + describe;
    }

    public String eosTitle(String violationStatus) {
        // The three non-violated statuses share one wording and VIOLATED_RULE uses another; both
        // append the EOS clock time.
        ZCPunchStatus status = ZCPunchStatus.fromID(violationStatus);
        switch (status)
        {
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
            case NOT_IN_DANGER:
                return FNStringUtil.getStringForID(R.string.eos_title2) + " " + eosViolateTime().timeString();
            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.eos_title1) + " " + eosViolateTime().timeString();
        }

        // Reached only for statuses outside the switch, such as NOT_ELIGIBLE or
        // ZIPSCH_NOT_SUBSCRIBED.
        if (!currentUser().isZipSchExist()) {
            return FNStringUtil.getStringForID(R.string.zip_sch_not_subs);
        }

        return "";
    }

    /**
     * Before the violation the duration runs from now to the violation time; after it, from the
     * violation time to now. The arguments swap so the hours shown count toward or since the
     * violation.
     */
    public String otTitle(String violationStatus) {
        ZCPunchStatus status = ZCPunchStatus.fromID(violationStatus);

        switch (status)
        {
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
            case NOT_IN_DANGER:
                return FNStringUtil.getStringForID(R.string.ot_title2) + " "
                    + FNTimeUtil.getDurationFromDifference(otViolateTime(), currentTime()) + " hrs";
            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.ot_title1) + " "
                    + FNTimeUtil.getDurationFromDifference(currentTime(), otViolateTime()) + " hrs";
                default:
                    return "";
        }
    }

    /**
     * Before violation it shows the hours left, as otTitle does. After violation it shows the
     * clock time of the ACA breach instead of a duration.
     */
    public String acaTitle(String violationStatus) {
        ZCPunchStatus status = ZCPunchStatus.fromID(violationStatus);
        switch (status)
        {
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
            case NOT_IN_DANGER:
                return FNStringUtil.getStringForID(R.string.aca_title2) + " "
                    + FNTimeUtil.getDurationFromDifference(acaViolateTime(), currentTime()) + " hrs";
            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.aca_title1) + " " + acaViolateTime().timeString();
                default:
                    return "";
        }
    }

    /**
     * The reason id is localized by resource name and prefixed to every wording. A MAX_HRS_WEEK
     * reason switches to duration text before violation and clock-time text after it; other
     * reasons show a time before and a fixed phrase after.
     */
    public String minorTitle(String violationStatus) {
        String violationReason = "";

        if (isNonEmptyStr(minorViolReason)) {
            violationReason = FNStringUtil.getStringForName(minorViolReason);
        }

        ZCPunchStatus status = ZCPunchStatus.fromID(violationStatus);

        switch (status)
        {
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
            case NOT_IN_DANGER:
                if (isNonEmptyStr(minorViolReason) && minorViolReason.equals(ZCPunchStatus.MAX_HRS_WEEK.toString())) {
                    // MaxHrswk
                    return violationReason + " " + FNStringUtil.getStringForID(R.string.minor_title3) + " "
                        + FNTimeUtil.getDurationFromDifference(minorViolateTime(), currentTime()) + " hrs";
                }

                return violationReason + " " + FNStringUtil.getStringForID(R.string.minor_title4) + " " + minorViolateTime().timeString();

            case VIOLATED_RULE:
                if (isNonEmptyStr(minorViolReason) && minorViolReason.equals(ZCPunchStatus.MAX_HRS_WEEK.toString())) {
                    // MaxHrswk
                    return violationReason + " " + FNStringUtil.getStringForID(R.string.minor_title1) + " "
                        + minorViolateTime().timeString();
                }

                return violationReason + " " + FNStringUtil.getStringForID(R.string.minor_title2);

                default:
                    return "";
        }
    }

    /**
     * The break, rest-break and meal-break titles share the same two strings and differ only in
     * which violation timestamp they append.
     */
    public String breakTitle(String violationStatus) {
        ZCPunchStatus status = ZCPunchStatus.fromID(violationStatus);

        switch (status)
        {
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
            case NOT_IN_DANGER:
                return FNStringUtil.getStringForID(R.string.break_title2) + " " + breakViolateTime().timeString();

            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.break_title1) + " " + breakViolateTime().timeString();
                default:
                    return "";
        }
    }

    /**
     * Same wording as breakTitle, using the rest-break timestamp.
     */
    public String restBreakTitle(String violationStatus) {
        ZCPunchStatus status = ZCPunchStatus.fromID(violationStatus);

        switch (status)
        {
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
            case NOT_IN_DANGER:
                return FNStringUtil.getStringForID(R.string.break_title2) + " " + restBreakViolateTime().timeString();

            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.break_title1) + " " + restBreakViolateTime().timeString();

            default:
                return "";
        }
    }

    /**
     * Same wording as breakTitle, using the meal-break timestamp.
     */
    public String mealBreakTitle(String violationStatus) {
        ZCPunchStatus status = ZCPunchStatus.fromID(violationStatus);

        switch (status)
        {
            case ENTERED_DANGEROUS_PERIOD:
            case APPROACHING_THRESHOLD:
            case NOT_IN_DANGER:
                return FNStringUtil.getStringForID(R.string.break_title2) + " " + mealBreakViolateTime().timeString();

            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.break_title1) + " " + mealBreakViolateTime().timeString();

            default:
                return "";
        }
    }

    public String projACATitle() {
        // An actual ACA violation takes priority over the projection, so the breached text is
        // shown even if the projected status is not violated.
        if (acaStatus().equals(ZCPunchStatus.VIOLATED_RULE.toString())) {
            return FNStringUtil.getStringForID(R.string.breached);
        }

        ZCPunchStatus status = ZCPunchStatus.fromID(projACAStatus());
        // NOT_ELIGIBLE and other statuses fall through to an empty string.
        switch (status) {
            case NOT_IN_DANGER:
            case VIOLATED_RULE_ORANGE:
                return FNStringUtil.getStringForID(R.string.proj_hours) + ": " + projHrs();

            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.breached);
        }

        return "";
    }

    public String projOtTitle() {
        // Uses projOtStatus and projHrs; unlike projACATitle there is no earlier check on the
        // actual overtime status.
        ZCPunchStatus status = ZCPunchStatus.fromID(projOtStatus());

        switch (status) {
            case NOT_IN_DANGER:
            case VIOLATED_RULE_ORANGE:
                return FNStringUtil.getStringForID(R.string.proj_hours) + ": " + projHrs();

            case VIOLATED_RULE:
                return FNStringUtil.getStringForID(R.string.breached);
        }

        return "";
    }

    /**
     * Returns the short localized label for the type. An id with no matching case is returned
     * unchanged, and an empty id gives null.
     */
    public String violTypeString(String violationType) {
        if (isEmptyStr(violationType)) {
            return null;
        }

        ZCPunchStatus violationPoint = ZCPunchStatus.fromID(violationType);

        switch (violationPoint) {
            case OVERTIME:
                return FNStringUtil.getStringForID(R.string.overTimeShort);
            case MINOR:
                return FNStringUtil.getStringForID(R.string.minor);
            case BREAK:
                return FNStringUtil.getStringForID(R.string.breakTitle);
            case MEALBREAK:
                return FNStringUtil.getStringForID(R.string.mealBreak);
            case RESTBREAK:
                return FNStringUtil.getStringForID(R.string.restBreak);
            case EOS:
                return FNStringUtil.getStringForID(R.string.eos);
            case ACA:
                return FNStringUtil.getStringForID(R.string.acaShort);
            case SOS:
                return FNStringUtil.getStringForID(R.string.start_shift);
            case PROJOT:
                return FNStringUtil.getStringForID(R.string.proj_ot);
            case PROJACA:
                return FNStringUtil.getStringForID(R.string.proj_aca);
        }

        return violationType;
    }

    public String projHrs() {
        // Empty in this class, so the projected-hours titles end with ": " and nothing after it.
        return "";
    }

    /**
     * Offset used for the projected overtime timestamp and status; overriding it changes both.
     */
    public Integer mntsToProjOT() {
        return mntsToProjOT;
    }

    public Integer mntsToProjACA() {
        return mntsToProjACA;
    }

    /**
     * True only for a non-empty schedule status equal to VIOL_SCHEDULE or VIOLATED_RULE.
     */
    public boolean isSOSViolated() {
        return isNonEmptyStr(schStatus) && (schStatus.equals(ZCPunchStatus.VIOL_SCHEDULE.toString()) ||
                schStatus.equals(ZCPunchStatus.VIOLATED_RULE.toString()));
    }

    /**
     * A non-empty fullTimeZone is converted with FNDateUtil.timeZoneId; otherwise the selected
     * site's store time zone is used. Every minute offset in the class is resolved in this zone.
     */
    public TimeZone punchTimeZone() {
        return isNonEmptyStr(fullTimeZone) ?
                TimeZone.getTimeZone(FNDateUtil.timeZoneId(fullTimeZone)) :
                selectedSite().storeTimezone();
    }

    public boolean isValidProjOT() {
        // Both null and the -1 marker count as no projected overtime.
        return mntsToProjOT != null && mntsToProjOT != -1;
    }
}
