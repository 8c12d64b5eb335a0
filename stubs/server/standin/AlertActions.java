/*
 * Stands in for the manager side of the backend's clock service beyond the shift dashboard: the
 * alerts lists (employees on the clock with the violations their punches near or passed, measured
 * against the clock settings' windows), the clock module's offers, assignments and deletions of
 * the shifts in those alerts, the requests dashboard (punches to approve, open punches of earlier
 * days, suggestions not yet followed) with punch approval, and the store's geo-fence. It reads and
 * changes the punches and shifts that ClockActions and ManagerActions keep; shift actions whose
 * headerID is not a clock shift go on to ScheduleActions.
 */
package standin;

import static standin.StandInServer.obj;
import static standin.StandInServer.reply;

import com.google.gson.JsonElement;

import standin.ClockActions.Punch;
import standin.ClockActions.Shift;
import standin.StandInServer.Action;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlertActions {

    /** Daily overtime starts after 8 worked hours; weekly after 40. */
    static final int DAILY_OT_MNTS = 480, WEEK_OT_MNTS = 2400;

    private final StandInState state;
    private final ClockActions clock;
    private final ManagerActions manager;
    /** Clock shift pk -> employee pk -> offer state (0 offered, 1 accepted, 4 rejected). */
    public final Map<Long, Map<Long, Integer>> offers = new LinkedHashMap<>();
    /** Clock shifts taken off their employee and offered. */
    public final List<Shift> unassigned = new ArrayList<>();
    /** Punch pks awaiting the manager's approval (punched out of the geo-fence). */
    public final Set<Long> toApprove = new LinkedHashSet<>();

    public AlertActions(StandInState state) {
        this.state = state;
        this.clock = ClockActions.of(state);
        this.manager = ManagerActions.of(state);
        for (StandInState.Customer customer : state.customers.values()) customer.settings.put("allowGeoLocPunch", true);
        // Yesterday's punches of Jordan and Sam, made outside the store's circle.
        for (Punch open : new ArrayList<>(manager.punches)) {
            if (open.end != null || open.openBreak() != null) continue;
            Punch p = new Punch();
            p.pk = state.nextPk();
            p.empPk = open.empPk;
            p.sitePk = open.sitePk;
            p.jobCodePk = open.jobCodePk;
            p.busiDate = open.busiDate.minusDays(1);
            p.start = 9 * 60;
            p.end = 15 * 60;
            p.outGeo = true;
            manager.punches.add(p);
            toApprove.add(p.pk);
        }
    }

    private Shift clockShift(Long pk) {
        for (Shift s : clock.allShifts()) if (pk != null && s.pk == pk) return s;
        for (Shift s : unassigned) if (pk != null && s.pk == pk) return s;
        return null;
    }

    private int mealMnts(Punch p, int nowMnts) {
        int mnts = 0;
        for (ClockActions.Break b : p.breaks) {
            if (b.type == 0) mnts += (b.end == null ? nowMnts : b.end) - b.start;
        }
        return mnts;
    }

    /** The status of a violation due at the given minute: ZCObject.statusID's rule. */
    static String status(int dueAt, int nowMnts, int approaching, int danger) {
        int rem = dueAt - nowMnts;
        return rem <= 0 ? "VIOLATED_RULE" : rem <= danger ? "ENTERED_DANGEROUS_PERIOD" : rem <= approaching ? "APPROACHING_THRESHOLD" : "NOT_IN_DANGER";
    }

    private static final List<String> SEVERITY = List.of("VIOLATED_RULE", "ENTERED_DANGEROUS_PERIOD", "APPROACHING_THRESHOLD");

    private Map<String, Object> shiftJson(Shift s) {
        Map<Long, Integer> offered = offers.getOrDefault(s.pk, Map.of());
        List<Object> offerList = new ArrayList<>();
        int accepted = 0;
        for (Map.Entry<Long, Integer> o : offered.entrySet()) {
            offerList.add(obj("empPk", o.getKey(), "title", manager.name(o.getKey()), "isOfferAccepted", o.getValue()));
            if (o.getValue() == 1) accepted++;
        }
        boolean open = unassigned.contains(s);
        return obj("primaryKey", s.pk, "busiDate", s.busiDate.toString(), "startTime", s.start, "endTime", s.end,
                "fullTimeZone", state.sites.get(s.sitePk).timezone, "siteName", state.sites.get(s.sitePk).name,
                "eoEmpMain_primaryKey", open ? null : s.empPk, "eoEmpMain_title", open ? null : manager.name(s.empPk),
                "ttlOffered", offered.size(), "ttlAccepted", accepted, "eoEmpShiftOfferArray", offerList,
                "offerStatus", offered.isEmpty() ? null : "Offered to " + offered.size() + ", accepted by " + accepted);
    }

    /** An employee on the clock with the violations their punch and shift near or passed, worst first. */
    private Map<String, Object> alertRow(Punch p, Map<String, Object> settings) {
        int nowMnts = clock.minutesNow(p);
        List<String[]> viol = new ArrayList<>();
        Map<String, Object> row = obj("primaryKey", p.pk, "punchPk", p.pk, "title", manager.name(p.empPk),
                "cellNumber", manager.people.containsKey(p.empPk) ? manager.people.get(p.empPk)[1] : null,
                "busiDate", p.busiDate.toString(), "startTime", p.start, "fullTimeZone", state.sites.get(p.sitePk).timezone,
                "isBrkOutSuggested", manager.brkSuggested.contains(p.pk), "isPunchOutSuggested", manager.clockOutSuggested.contains(p.pk),
                "isClockInViaMob", true);
        ClockActions.Break open = p.openBreak();
        if (open != null)
            row.put("openBreak", obj("busiDate", p.busiDate.toString(), "startTime", open.start, "breakType", open.type,
                    "fullTimeZone", state.sites.get(p.sitePk).timezone));
        if (p.breaks.isEmpty()) {
            // The break due is the first the day's shift schedules, a meal break when it schedules none.
            boolean rest = false;
            for (Shift s : clock.allShifts()) {
                if (s.empPk == p.empPk && s.busiDate.equals(p.busiDate) && !s.breaks.isEmpty()) rest = s.breaks.get(0).type == 1;
            }
            int due = p.start + ManagerActions.BREAK_DUE_MNTS;
            String paid = rest ? "paidBrk" : "unPaidBrk";
            row.put(rest ? "restBreakWillViolateAt" : "mealBreakWillViolateAt", due);
            viol.add(new String[]{rest ? "RESTBREAK" : "MEALBREAK", status(due, nowMnts, (int) settings.get(paid + "ApproachingMins"), (int) settings.get(paid + "DangPeriodMins"))});
        }
        int ot = p.start + DAILY_OT_MNTS + mealMnts(p, nowMnts);
        row.put("otWillViolateAt", ot);
        viol.add(new String[]{"OVERTIME", status(ot, nowMnts, (int) settings.get("otApproachingMins"), (int) settings.get("otDangPeriodMins"))});
        List<Object> today = new ArrayList<>(), week = new ArrayList<>();
        LocalDate first = clock.weekStart(p.busiDate), weekEnd = first.plusDays(6);
        int remaining = 0;
        for (Shift s : clock.allShifts()) {
            if (s.empPk != p.empPk || s.busiDate.isBefore(p.busiDate) || s.busiDate.isAfter(weekEnd)) continue;
            week.add(shiftJson(s));
            remaining += s.busiDate.equals(p.busiDate) ? Math.max(0, s.end - Math.max(s.start, nowMnts)) : s.end - s.start;
            if (!s.busiDate.equals(p.busiDate)) continue;
            today.add(shiftJson(s));
            row.put("sosWillViolateAt", s.start);
            row.put("eosWillViolateAt", s.end);
            viol.add(new String[]{"EOS", status(s.end, nowMnts, (int) settings.get("eosApproachingMins"), (int) settings.get("eosDangPeriodMins"))});
        }
        List<Object> alerts = new ArrayList<>();
        viol.removeIf(v -> !SEVERITY.contains(v[1]));
        viol.sort(Comparator.comparingInt(v -> SEVERITY.indexOf(v[1])));
        for (String[] v : viol) alerts.add(obj("violationType", v[0], "violationStatus", v[1]));
        int worked = 0;
        for (Punch q : clock.allPunches()) {
            if (q.empPk == p.empPk && !q.busiDate.isBefore(first))
                worked += (q.end == null ? clock.minutesNow(q) : q.end) - q.start - mealMnts(q, nowMnts);
        }
        row.putAll(obj("alertViolList", alerts, "currentShiftArray", today, "weekShiftArray", week, "actWeekMnts", worked,
                "remWkSchMnts", remaining, "projMnts", worked + remaining, "isProjOtViolated", worked + remaining > WEEK_OT_MNTS));
        return row;
    }

    /** The site's employees on the clock (all, or those on a break), with the dashboard's figures. */
    @SuppressWarnings("unchecked")
    private Object alerts(Call c, Boolean onBreak) {
        StandInState.Employee mgr = manager.manager(c);
        Map<String, Object> dash = (Map<String, Object>) manager.shiftMgmtData(c);
        Map<String, Object> settings = ManagerActions.clockSettings();
        settings.putAll(obj("enableRestBreakOnDashBoard", true, "enableMealBreak", true, "showMinorOnDashboard", true,
                "showSOSOnDashboard", true, "showProjOtOnDashboard", true));
        List<Object> rows = new ArrayList<>();
        for (Punch p : clock.allPunches()) {
            if (p.sitePk != mgr.homeSitePk || p.end != null || (onBreak != null && onBreak != (p.openBreak() != null))) continue;
            rows.add(alertRow(p, settings));
        }
        return obj("alertObjectList", rows, "missingEmpPunches", dash.get("missingEmpPunches"), "empOnClockCount", dash.get("empOnClockCount"),
                "empOnBreakCount", dash.get("empOnBreakCount"), "actLaborPercent", dash.get("actLaborPercent"), "clockSettings", settings);
    }

    @Action("clockInSosAlerts")
    Object clockInSosAlerts(Call c) {
        return alerts(c, false);
    }

    @Action("empOnBreakAlerts")
    Object empOnBreakAlerts(Call c) {
        return alerts(c, true);
    }

    @Action("allEmployeeAlerts")
    Object allEmployeeAlerts(Call c) {
        return alerts(c, null);
    }

    // ------------------------------------------------ the clock module's shift actions

    private ScheduleActions schedule() {
        return ScheduleActions.of(state);
    }

    /** Coworkers at the shift's site without a shift of their own overlapping it. */
    @Action("eligibleEmpForShiftOffer")
    Object eligibleEmpForShiftOffer(Call c) {
        Shift s = clockShift(c.lng("headerID"));
        if (s == null) return schedule().eligibleEmpForShiftOffer(c);
        List<Object> list = new ArrayList<>();
        LocalDate first = clock.weekStart(s.busiDate);
        for (StandInState.Employee e : state.employees.values()) {
            if (!e.sitePks.contains(s.sitePk) || (!unassigned.contains(s) && e.pk == s.empPk) || manager.name(e.pk) == null) continue;
            boolean busy = false;
            int weekMnts = 0;
            List<Object> sameDay = new ArrayList<>();
            for (Shift o : clock.allShifts()) {
                if (o.empPk != e.pk || o == s) continue;
                if (o.busiDate.equals(s.busiDate)) {
                    busy |= o.start < s.end && s.start < o.end;
                    sameDay.add(shiftJson(o));
                }
                if (!o.busiDate.isBefore(first) && o.busiDate.isBefore(first.plusDays(7))) weekMnts += o.end - o.start;
            }
            if (busy) continue;
            Integer offer = offers.getOrDefault(s.pk, Map.of()).get(e.pk);
            list.add(obj("empPk", e.pk, "title", manager.name(e.pk), "isOfferAccepted", offer == null ? -2 : offer,
                    "noOfMinsScheduledForEmp", weekMnts, "shiftDetail", sameDay));
        }
        return obj("availableEmployees", list);
    }

    @Action({"offerShift", "unassignEmpAndOfferShift"})
    Object offerShift(Call c) {
        Shift s = clockShift(c.lng("headerID"));
        if (s == null) return schedule().offerShift(c);
        if ("unassignEmpAndOfferShift".equals(c.actionID) && !unassigned.contains(s)) {
            clock.shifts.remove(s);
            manager.shifts.remove(s);
            unassigned.add(s);
        }
        Map<Long, Integer> offered = offers.computeIfAbsent(s.pk, k -> new LinkedHashMap<>());
        for (Long pk : longs(c.json("empMainPKArray"))) offered.putIfAbsent(pk, 0);
        for (Long pk : longs(c.json("cancelShiftOfferIDArray"))) offered.remove(pk);
        return reply(shiftJson(s), "The shift was offered.");
    }

    @Action("cancelShiftOffer")
    Object cancelShiftOffer(Call c) {
        Shift s = clockShift(c.lng("headerID"));
        if (s == null) throw new Fail("This shift no longer exists.");
        offers.remove(s.pk);
        return reply(shiftJson(s), "The offers were cancelled.");
    }

    @Action("updateShiftObject")
    Object updateShiftObject(Call c) {
        Shift s = clockShift(c.lng("headerID"));
        if (s == null) return schedule().updateShiftObject(c);
        long empPk = c.lng("eoEmpMain");
        for (Shift o : clock.allShifts()) {
            if (o != s && o.empPk == empPk && o.busiDate.equals(s.busiDate) && o.start < s.end && s.start < o.end)
                throw new Fail(manager.name(empPk) + " already works at that time.");
        }
        if (unassigned.remove(s)) manager.shifts.add(s);
        s.empPk = empPk;
        offers.remove(s.pk);
        return reply(null, "The shift was assigned to " + manager.name(empPk) + ".");
    }

    @Action("deleteShiftObject")
    Object deleteShiftObject(Call c) {
        Shift s = clockShift(c.lng("headerID"));
        if (s == null) return schedule().deleteShiftObject(c);
        clock.shifts.remove(s);
        manager.shifts.remove(s);
        unassigned.remove(s);
        offers.remove(s.pk);
        return reply(null, "The shift was deleted.");
    }

    private static List<Long> longs(JsonElement e) {
        List<Long> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) list.add(x.getAsLong());
        return list;
    }

    // ------------------------------------------------ the requests dashboard

    private Map<String, Object> punchJson(Punch p) {
        return obj("primaryKey", p.pk, "busiDate", p.busiDate.toString(), "startTime", p.start, "endTime", p.end,
                "fullTimeZone", state.sites.get(p.sitePk).timezone, "eoEmpMain_title", manager.name(p.empPk));
    }

    @Action("clockDashboardData")
    @SuppressWarnings("unchecked")
    Object clockDashboardData(Call c) {
        StandInState.Employee mgr = manager.manager(c);
        Map<String, Object> dash = (Map<String, Object>) manager.shiftMgmtData(c);
        List<Object> approve = new ArrayList<>(), stale = new ArrayList<>(), brk = new ArrayList<>(), out = new ArrayList<>();
        // The business day starts at the store's opening: a punch is left open once the next one has come.
        LocalDate busiDay = clock.today(mgr.homeSitePk);
        for (Punch p : clock.allPunches()) {
            if (p.sitePk != mgr.homeSitePk) continue;
            if (toApprove.contains(p.pk)) approve.add(punchJson(p));
            if (p.end != null) continue;
            if (p.busiDate.isBefore(busiDay)) stale.add(punchJson(p));
            if (manager.brkSuggested.contains(p.pk) && p.breaks.isEmpty()) brk.add(punchJson(p));
            if (manager.clockOutSuggested.contains(p.pk)) out.add(punchJson(p));
        }
        return obj("modifiedPunchesArray", approve, "stalePunchesArray", stale, "pendingBrkSuggestion", brk,
                "pendingClockOutSuggestion", out, "empOnClockCount", dash.get("empOnClockCount"), "empOnBreakCount",
                dash.get("empOnBreakCount"), "actLaborPercent", dash.get("actLaborPercent"));
    }

    @Action("approvePunch")
    Object approvePunch(Call c) {
        manager.manager(c);
        Long pk = c.lng("fkEmpTimePunchId");
        if (pk == null || !toApprove.remove(pk))
            throw new Fail("This punch no longer awaits approval.");
        return reply(null, "The punch was approved.");
    }

    // ------------------------------------------------ the store's geo-fence

    private StandInState.Site site(Call c) {
        StandInState.Site site = c.lng("headerID") == null ? null : state.sites.get(c.lng("headerID"));
        if (site == null) throw new Fail("This store no longer exists.");
        return site;
    }

    private Map<String, Object> siteJson(StandInState.Site s) {
        return obj("primaryKey", s.pk, "textDescription", s.name, "timezone", s.timezone, "storeOpenIndex", s.storeOpenIndex,
                "siteLatitude", s.latitude, "siteLongitude", s.longitude, "rangeRadius", s.rangeRadius, "isGeoLocEnable", s.geoLocEnable);
    }

    @Action("entityData")
    Object entityData(Call c) {
        if (!"EOSiteMain".equals(c.str("entityName"))) throw new Fail("Unknown entity " + c.str("entityName") + ".");
        return siteJson(site(c));
    }

    /** Turning the fence on sets the point and radius sent; turning it off keeps them. */
    @Action("updateObject")
    Object updateObject(Call c) {
        manager.manager(c);
        StandInState.Site s = site(c);
        boolean enable = "1".equals(c.str("isGeoLocEnable")) || c.bool("isGeoLocEnable");
        if (enable) {
            Long radius = c.lng("rangeRadius");
            if (c.str("siteLatitude") == null || c.str("siteLongitude") == null || radius == null || radius <= 0)
                throw new Fail("The store's position and a radius are needed.");
            s.latitude = Double.parseDouble(c.str("siteLatitude"));
            s.longitude = Double.parseDouble(c.str("siteLongitude"));
            s.rangeRadius = radius.intValue();
        }
        s.geoLocEnable = enable;
        return reply(siteJson(s), enable ? "The store's location was saved." : "Geo-fence punches are off.");
    }
}
