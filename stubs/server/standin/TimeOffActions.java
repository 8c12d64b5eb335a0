/*
 * Stands in for the schedule module's time-off service: an employee's time-off requests (kept in
 * memory with their statuses), the leave-benefit balances they draw on, the request list of a date
 * range and the month calendar's counts, which are computed from the requests; and the
 * temporary availabilities employees set over their regular availability, which managers approve.
 * A manager's Shift Requests list also holds the pending requests of the team (the others of the
 * manager's home site), and the manager's pending time-off page holds them alone.
 */
package standin;

import static standin.StandInServer.obj;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Action;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInState.Session;

public class TimeOffActions {

    /** Request codes the app reads: approved, cancelled, pending, disapproved. */
    static final Map<String, Integer> CODES = Map.of("Approved", 1, "Cancelled", 2, "Created", 3, "Rejected", 4);

    public static class TimeOff {
        public long pk, employeePk;
        public LocalDate start, end;
        public int startIndex, endIndex;
        public boolean allDay;
        public String reason, status = "Created", appliedAt, actionAt, approvedBy;
        public Long benefitPk;
        public int benefitMin;
    }

    public static class Benefit {
        public long pk, employeePk;
        public String type;
        public int balanceMin, allowNegativeMin, maxHrsPerDay;
    }

    public static class TempAvail {
        public long pk, employeePk;
        public LocalDate start, end;
        public int startIndex, endIndex;
        public String weekDayAvail, status = "Created", appliedAt;
    }

    private final StandInState state;
    public final Map<Long, TempAvail> tempAvails = new LinkedHashMap<>();
    /** Employees with a regular availability; only they may set a temporary one. */
    public final java.util.Set<Long> availExist = new java.util.HashSet<>();
    public final Map<Long, TimeOff> timeOffs = new LinkedHashMap<>();
    public final Map<Long, Benefit> benefits = new LinkedHashMap<>();
    /** Days ahead a request must be made. */
    public int timeOffReqAdvanceDay;

    private static final Map<StandInState, TimeOffActions> OF = new java.util.WeakHashMap<>();

    public static synchronized TimeOffActions of(StandInState state) {
        return OF.get(state);
    }

    public TimeOffActions(StandInState state) {
        this.state = state;
        synchronized (TimeOffActions.class) {
            OF.put(state, this);
        }
        state.customers.values().forEach(c -> c.settings.put("enableAccuralBenefits", true));
        for (StandInState.Employee emp : state.employees.values()) {
            Benefit vacation = new Benefit();
            vacation.pk = state.nextPk();
            vacation.employeePk = emp.pk;
            vacation.type = "Vacation";
            vacation.balanceMin = 6 * 60;
            vacation.maxHrsPerDay = 8;
            benefits.put(vacation.pk, vacation);
            LocalDate today = today();
            // Next week's second and third days: in the due list's two weeks whatever today's weekday.
            LocalDate nextWeek = weekStart(today).plusDays(7);
            add(emp.pk, nextWeek.plusDays(1), nextWeek.plusDays(1), "Family visit", "Approved");
            add(emp.pk, nextWeek.plusDays(2), nextWeek.plusDays(2), "Appointment", "Created");
            add(emp.pk, today.minusDays(3), today.minusDays(3), "Moving day", "Approved");
            availExist.add(emp.pk);
            TempAvail summer = new TempAvail();
            summer.pk = state.nextPk();
            summer.employeePk = emp.pk;
            summer.start = today.plusDays(14);
            summer.end = today.plusDays(20);
            summer.startIndex = 40;
            summer.endIndex = 72;
            summer.weekDayAvail = "0111110";
            // The seeded coworkers' availabilities await their manager's approval.
            summer.status = ManagerActions.of(state).people.containsKey(emp.pk) ? "Created" : "Approved";
            summer.appliedAt = stamp();
            tempAvails.put(summer.pk, summer);
        }
    }

    public TimeOff add(long employeePk, LocalDate start, LocalDate end, String reason, String status) {
        TimeOff t = new TimeOff();
        t.pk = state.nextPk();
        t.employeePk = employeePk;
        t.start = start;
        t.end = end;
        t.allDay = true;
        // All day: from the store's opening (06:00) for 24 hours, in quarter hours from midnight.
        t.startIndex = 24;
        t.endIndex = 120;
        t.reason = reason;
        t.status = status;
        t.appliedAt = stamp();
        timeOffs.put(t.pk, t);
        return t;
    }

    LocalDate today() {
        return Instant.ofEpochMilli(state.now()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The first day of date's week, as ClockActions counts it. */
    private LocalDate weekStart(LocalDate date) {
        return ClockActions.of(state).weekStart(date);
    }

    private String stamp() {
        return Instant.ofEpochMilli(state.now()).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    long employeePk(Call c) {
        Session session = state.session(c.str("secureToken") != null ? c.str("secureToken") : c.header("AUTH_KEY"));
        if (session == null || !session.loggedIn)
            throw new Fail(401, "SESSION_EXPIRED", "Your session has expired. Please log in again.");
        Long pk = state.custUsers.get(session.custUserPk).employeePk;
        if (pk == null)
            throw new Fail("You are not an employee here.");
        return pk;
    }

    private static LocalDate date(Call c, String key) {
        return LocalDate.parse(c.str(key).substring(0, 10));
    }

    private Map<String, Object> json(TimeOff t) {
        Benefit b = t.benefitPk == null ? null : benefits.get(t.benefitPk);
        return obj("primaryKey", t.pk, "startDate", t.start.toString(), "endDate", t.end.toString(),
                "startIndex", t.startIndex, "endIndex", t.endIndex, "isAllDay", t.allDay, "reason", t.reason,
                "status", t.status, "timeOffReqCode", CODES.get(t.status), "isPastDue", t.end.isBefore(today()),
                "isUseBenefitHrs", b != null, "empLeaveBenefitPK", t.benefitPk == null ? 0 : t.benefitPk,
                "leaveBenefitMin", t.benefitMin, "benefitType", b == null ? null : b.type,
                "appliedAt", t.appliedAt, "actionAt", t.actionAt, "approvedBy", t.approvedBy, "eoEmpMain_title", ManagerActions.of(state).name(t.employeePk));
    }

    /** Balance left: the benefit less the minutes of its requests not cancelled or disapproved. */
    int projectedMin(Benefit b) {
        int used = 0;
        for (TimeOff t : timeOffs.values())
            if (b.pk == (t.benefitPk == null ? -1 : t.benefitPk) && CODES.get(t.status) != 2 && CODES.get(t.status) != 4)
                used += t.benefitMin;
        return b.balanceMin - used;
    }

    /** Whether empPk is in the team of managerPk: another employee of the manager's home site. */
    private boolean inTeam(long managerPk, long empPk) {
        StandInState.Employee mgr = state.employees.get(managerPk), emp = state.employees.get(empPk);
        return mgr.manager && empPk != managerPk && emp != null && emp.homeSitePk == mgr.homeSitePk;
    }

    /** For the Shift Requests list: the pending time off and temporary availabilities of a manager's team, by their start. */
    Map<String, Object> teamPending(Call c) {
        long emp = employeePk(c);
        List<TimeOff> offs = new ArrayList<>();
        List<TempAvail> avails = new ArrayList<>();
        for (TimeOff t : timeOffs.values())
            if ("Created".equals(t.status) && inTeam(emp, t.employeePk))
                offs.add(t);
        for (TempAvail t : tempAvails.values())
            if ("Created".equals(t.status) && inTeam(emp, t.employeePk))
                avails.add(t);
        offs.sort((a, b) -> a.start.compareTo(b.start));
        avails.sort((a, b) -> a.start.compareTo(b.start));
        return obj("timeOffArray", offs.stream().map(this::json).toList(), "tempAvalArray", avails.stream().map(this::json).toList());
    }

    private List<TimeOff> live(long employeePk, LocalDate from, LocalDate to) {
        List<TimeOff> list = new ArrayList<>();
        for (TimeOff t : timeOffs.values())
            if (t.employeePk == employeePk && !"Cancelled".equals(t.status) && !t.end.isBefore(from) && !t.start.isAfter(to))
                list.add(t);
        return list;
    }

    @Action("EOCustUser_getTimeOffWithFilter")
    Object timeOffWithFilter(Call c) {
        long emp = employeePk(c);
        List<Object> list = new ArrayList<>();
        LocalDate from = date(c, "startDate"), to = date(c, "endDate");
        // A manager's pending page (an "n..." list) holds the team's pending requests, any other the user's own.
        boolean team = c.str("requestIID") != null && c.str("requestIID").toLowerCase().startsWith("n");
        List<TimeOff> shown = team ? new ArrayList<>() : live(emp, from, to);
        for (TimeOff t : timeOffs.values())
            if (team && "Created".equals(t.status) && inTeam(emp, t.employeePk) && !t.end.isBefore(from) && !t.start.isAfter(to))
                shown.add(t);
        shown.sort((a, b) -> a.start.compareTo(b.start));
        for (TimeOff t : shown)
            list.add(json(t));
        List<Object> balances = new ArrayList<>();
        for (Benefit b : benefits.values())
            if (b.employeePk == emp)
                balances.add(obj("primaryKey", b.pk, "benefitType", b.type, "projectedMin", projectedMin(b),
                        "allowNegativeMin", b.allowNegativeMin, "maxHrsPerDay", b.maxHrsPerDay));
        return obj("timeOffArray", list, "timeOffReqAdvanceDay", timeOffReqAdvanceDay, "isAvailExist", availExist.contains(emp),
                "empLeaveBenefitDetailArray", balances);
    }

    /** One entry per day of the month, with the counts of the requests covering it. */
    @Action("EOCustUser_getTimeOffCalander")
    Object timeOffCalendar(Call c) {
        long emp = employeePk(c);
        List<Object> days = new ArrayList<>();
        LocalDate end = date(c, "endDate");
        for (LocalDate d = date(c, "startDate"); !d.isAfter(end); d = d.plusDays(1)) {
            int approved = 0, pending = 0, disapproved = 0;
            for (TimeOff t : live(emp, d, d)) {
                approved += "Approved".equals(t.status) ? 1 : 0;
                pending += "Created".equals(t.status) ? 1 : 0;
                disapproved += "Rejected".equals(t.status) ? 1 : 0;
            }
            days.add(obj("busiDate", d.toString(), "approvedTimeOffCount", approved, "pendingTimeOffCount", pending,
                    "disapprovedTimeOffCount", disapproved));
        }
        return obj("timeOffArray", days);
    }

    @Action("createTimeOff")
    Object createTimeOff(Call c) {
        TimeOff t = add(employeePk(c), date(c, "startDate"), date(c, "endDate"), c.str("reason"), "Created");
        fill(t, c);
        return StandInServer.reply(json(t), "Time off requested.");
    }

    @Action("updateTimeOff")
    Object updateTimeOff(Call c) {
        TimeOff t = own(c);
        t.start = date(c, "startDate");
        t.end = date(c, "endDate");
        t.reason = c.str("reason");
        fill(t, c);
        return StandInServer.reply(json(t), "Time off updated.");
    }

    @Action("cancelTimeOff")
    Object cancelTimeOff(Call c) {
        TimeOff t = own(c);
        t.status = "Cancelled";
        t.actionAt = stamp();
        return StandInServer.reply(json(t), "Time off cancelled.");
    }

    private TimeOff own(Call c) {
        TimeOff t = timeOffs.get(c.lng("headerID"));
        if (t == null || t.employeePk != employeePk(c) || !"Created".equals(t.status))
            throw new Fail("Only your pending requests can be changed.");
        return t;
    }

    private void fill(TimeOff t, Call c) {
        t.allDay = c.bool("isAllDay");
        t.startIndex = c.lng("startIndex").intValue();
        t.endIndex = c.lng("endIndex").intValue();
        Long benefitPk = c.bool("isUseBenefitHrs") ? c.lng("empLeaveBenefitPK") : null;
        Benefit b = benefitPk == null ? null : benefits.get(benefitPk);
        int minutes = b == null || c.lng("leaveBenefitMin") == null ? 0 : c.lng("leaveBenefitMin").intValue();
        int old = b != null && b.pk == (t.benefitPk == null ? -1 : t.benefitPk) ? t.benefitMin : 0;
        if (b != null && minutes > projectedMin(b) + old + b.allowNegativeMin)
            throw new Fail("The benefit hours exceed the balance.");
        t.benefitPk = b == null ? null : b.pk;
        t.benefitMin = minutes;
    }

    // ---- temporary availability

    private Map<String, Object> json(TempAvail t) {
        return obj("primaryKey", t.pk, "startDate", t.start.toString(), "endDate", t.end.toString(),
                "startIndex", t.startIndex, "endIndex", t.endIndex, "isAllDay", t.endIndex - t.startIndex >= 96,
                "weekDayAvail", t.weekDayAvail, "status", t.status, "appliedAt", t.appliedAt,
                "doAllowToEditOrView", 0, "eoEmpMain_title", ManagerActions.of(state).name(t.employeePk));
    }

    @Action("getTempAval")
    Object getTempAval(Call c) {
        long emp = employeePk(c);
        List<Object> list = new ArrayList<>();
        boolean pending = false;
        for (TempAvail t : tempAvails.values())
            if (t.employeePk == emp && !"Cancelled".equals(t.status)) {
                list.add(json(t));
                pending |= "Created".equals(t.status);
            }
        return obj("availExist", availExist.contains(emp), "isPendingAvailExist", pending, "restrictedNoOfDays", 0, "tempAvalArray", list);
    }

    @Action("createTempAval")
    Object createTempAval(Call c) {
        TempAvail t = new TempAvail();
        t.pk = state.nextPk();
        t.employeePk = employeePk(c);
        t.appliedAt = stamp();
        fill(t, c);
        tempAvails.put(t.pk, t);
        return StandInServer.reply(json(t), "Temporary availability requested.");
    }

    @Action("updateTempAval")
    Object updateTempAval(Call c) {
        TempAvail t = ownTemp(c);
        fill(t, c);
        t.status = "Created";
        return StandInServer.reply(json(t), "Temporary availability updated.");
    }

    @Action("cancelTempAval")
    Object cancelTempAval(Call c) {
        ownTemp(c).status = "Cancelled";
        return StandInServer.reply(null, "Temporary availability cancelled.");
    }

    @Action("approveTempAval")
    Object approveTempAval(Call c) {
        return decide(c, "Approved", "Temporary availability approved.");
    }

    @Action("disApproveTempAval")
    Object disApproveTempAval(Call c) {
        return decide(c, "Rejected", "Temporary availability disapproved.");
    }

    /** Pending temporary availabilities of the manager's team that meet the range. */
    @Action("getApproveTimeOffAndTempAval")
    Object approvals(Call c) {
        long emp = employeePk(c);
        LocalDate from = date(c, "startDate"), to = date(c, "endDate");
        List<Object> list = new ArrayList<>();
        for (TempAvail t : tempAvails.values())
            if ("Created".equals(t.status) && inTeam(emp, t.employeePk) && !t.end.isBefore(from) && !t.start.isAfter(to))
                list.add(json(t));
        return obj("tempAvalApprovalArray", list);
    }

    private Object decide(Call c, String status, String message) {
        long emp = employeePk(c);
        if (!state.employees.get(emp).manager)
            throw new Fail("Only a manager can approve.");
        TempAvail t = tempAvails.get(c.lng("headerID"));
        if (t == null || !"Created".equals(t.status))
            throw new Fail("This request is no longer pending.");
        t.status = status;
        return StandInServer.reply(json(t), message);
    }

    private TempAvail ownTemp(Call c) {
        TempAvail t = tempAvails.get(c.lng("headerID"));
        if (t == null || t.employeePk != employeePk(c))
            throw new Fail("No such temporary availability.");
        return t;
    }

    private void fill(TempAvail t, Call c) {
        t.start = date(c, "startDate");
        t.end = date(c, "endDate");
        t.startIndex = c.lng("startIndex").intValue();
        t.endIndex = c.lng("endIndex").intValue();
        t.weekDayAvail = c.str("weekDayAvail");
    }
}
