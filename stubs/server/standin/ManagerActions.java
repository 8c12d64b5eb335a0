/*
 * Stands in for the manager side of the backend's clock service: the shift-management dashboard
 * (who should take a break or clock out, who is missing, whom to call, labour), and the break and
 * clock-out suggestions a manager sends; and the employee's punch approval, where an employee
 * accepts or rejects changes made to his own punches. It reads and changes the punches and shifts
 * that ClockActions keeps, and seeds a few coworkers at the manager's home site with open punches.
 */
package standin;

import static standin.StandInServer.obj;
import static standin.StandInServer.reply;

import standin.ClockActions.Punch;
import standin.ClockActions.Shift;
import standin.StandInServer.Action;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManagerActions {

    /** A break is due after 5 worked hours; an open punch whose shift ends within this many minutes should clock out. */
    static final int BREAK_DUE_MNTS = 300, CLOCK_OUT_WINDOW = 60;
    /** The day's projected sales a site's labour cost is measured against. */
    static final double DAY_SALES = 2000;

    private final StandInState state;
    private final ClockActions clock;
    /** Employee pk -> name and cell number of the seeded coworkers. */
    public final Map<Long, String[]> people = new LinkedHashMap<>();
    /** Punch pks a break or a clock-out has been suggested for. */
    public final Set<Long> brkSuggested = new LinkedHashSet<>(), clockOutSuggested = new LinkedHashSet<>();

    /** A change made to an employee's punch time, awaiting the employee's approval. */
    public static class Change {
        public long pk;
        public Punch punch;
        public boolean clockOut;
        public int newTime;
    }

    public final List<Change> changes = new ArrayList<>();
    /** The seeded coworkers' punches and shifts (ClockActions reads Jordan's as his own); those punched on the clock page stay in ClockActions. */
    public final List<Punch> punches = new ArrayList<>();
    public final List<Shift> shifts = new ArrayList<>();

    private static final Map<StandInState, ManagerActions> OF = new java.util.WeakHashMap<>();

    public static synchronized ManagerActions of(StandInState state) {
        return OF.get(state);
    }

    public ManagerActions(StandInState state) {
        this.state = state;
        this.clock = ClockActions.of(state);
        synchronized (ManagerActions.class) {
            OF.put(state, this);
        }
        StandInState.Employee mgr = state.employees.values().iterator().next();
        // Jordan Lee is Jordan's own employee at the manager's site (AccountActions). His shift is
        // today's below, as the other coworkers' are, not the clock's seeded weekdays.
        long jordanPk = AccountActions.jordan(state, mgr.customerPk).employeePk;
        clock.shifts.removeIf(s -> s.empPk == jordanPk);
        // Clocked in 4:40 ago (a break is due in 20 minutes), on a rest break, near the end of the
        // shift, scheduled but not in, and free to be called.
        Punch jordan = openPunch(person(mgr, jordanPk, "Jordan Lee", AccountActions.MOBILE_2), 280);
        Punch priya = openPunch(coworker(mgr, "E1003", "Priya Shah", "2025550102"), 180);
        priya.breaks.add(brk(clock.minutesNow(priya) - 10));
        Punch sam = openPunch(coworker(mgr, "E1004", "Sam Ortiz", "2025550103"), 460);
        // Their shifts start on the first quarter hour from the clock-in, the schedule's unit.
        int samStart = (sam.start + 14) / 15 * 15, jordanStart = (jordan.start + 14) / 15 * 15;
        shift(sam.empPk, sam.busiDate, samStart, samStart + 480);
        shift(jordan.empPk, jordan.busiDate, jordanStart, jordanStart + 480);
        long casey = coworker(mgr, "E1005", "Casey Kim", "2025550104");
        // Casey's shift lies in the business day, which ends at the next opening.
        LocalDate today = clock.today(mgr.homeSitePk);
        int mnts = clock.minutesNow(today, mgr.homeSitePk), dayEnd = 24 * 60 + state.sites.get(mgr.homeSitePk).storeOpenIndex * 15;
        shift(casey, today, Math.max(0, (mnts - 60) / 15 * 15), Math.min(dayEnd, (mnts + 240) / 15 * 15));
        coworker(mgr, "E1006", "Riley Chen", "2025550105");
        // Punches of the last days whose times were changed, for their employees to approve: the
        // user's clock-in yesterday, Jordan's clock-out yesterday and clock-in the day before (his
        // evenings, after the morning punch off site that AlertActions seeds).
        change(closedPunch(mgr.pk, today.minusDays(1), 9 * 60, 17 * 60), false, 8 * 60 + 45);
        change(closedPunch(jordanPk, today.minusDays(1), 15 * 60 + 30, 21 * 60 + 30), true, 21 * 60 + 45);
        change(closedPunch(jordanPk, today.minusDays(2), 15 * 60 + 30, 21 * 60 + 30), false, 15 * 60 + 15);
    }

    private Punch closedPunch(long empPk, LocalDate day, int start, int end) {
        Punch p = new Punch();
        p.pk = state.nextPk();
        p.empPk = empPk;
        p.sitePk = state.employees.get(empPk).homeSitePk;
        p.jobCodePk = clock.positions.get(empPk).get(0).pk;
        p.busiDate = day;
        p.start = start;
        p.end = end;
        punches.add(p);
        return p;
    }

    private void change(Punch p, boolean clockOut, int newTime) {
        Change c = new Change();
        c.pk = state.nextPk();
        c.punch = p;
        c.clockOut = clockOut;
        c.newTime = newTime;
        changes.add(c);
    }

    private long coworker(StandInState.Employee mgr, String empID, String name, String cell) {
        StandInState.Employee emp = new StandInState.Employee();
        emp.pk = state.nextPk();
        emp.customerPk = mgr.customerPk;
        emp.empID = empID;
        emp.homeSitePk = mgr.homeSitePk;
        emp.sitePks.add(mgr.homeSitePk);
        emp.crew = true;
        state.employees.put(emp.pk, emp);
        return person(mgr, emp.pk, name, cell);
    }

    /** Makes the employee one of the manager's people, in the manager's first position. */
    private long person(StandInState.Employee mgr, long empPk, String name, String cell) {
        people.put(empPk, new String[]{name, cell});
        List<ClockActions.Position> jobs = new ArrayList<>();
        jobs.add(clock.positions.get(mgr.pk).get(0));
        clock.positions.put(empPk, jobs);
        return empPk;
    }

    private Punch openPunch(long empPk, int mntsAgo) {
        StandInState.Employee emp = state.employees.get(empPk);
        Punch p = new Punch();
        p.pk = state.nextPk();
        p.empPk = empPk;
        p.sitePk = emp.homeSitePk;
        p.jobCodePk = clock.positions.get(empPk).get(0).pk;
        p.busiDate = clock.busiDate(clock.now(emp.homeSitePk).minusMinutes(mntsAgo), emp.homeSitePk);
        p.start = clock.minutesNow(p) - mntsAgo;
        punches.add(p);
        return p;
    }

    /** An open rest break from the given minute of the punch's day. */
    private ClockActions.Break brk(int start) {
        ClockActions.Break b = new ClockActions.Break();
        b.pk = state.nextPk();
        b.type = 1;
        b.start = start;
        return b;
    }

    private void shift(long empPk, LocalDate day, int start, int end) {
        Shift s = new Shift();
        s.pk = state.nextPk();
        s.empPk = empPk;
        s.sitePk = state.employees.get(empPk).homeSitePk;
        s.positionPk = clock.positions.get(empPk).get(0).pk;
        s.busiDate = day;
        s.start = start;
        s.end = end;
        shifts.add(s);
    }

    /** The manager asking: the session's employee, who must manage their home site. */
    StandInState.Employee manager(Call c) {
        StandInState.Session session = state.session(c.header("AUTH_KEY"));
        if (session == null || session.custUserPk == null)
            throw new Fail(401, "SESSION_EXPIRED", "Your session has expired. Please log in again.");
        Long empPk = state.custUsers.get(session.custUserPk).employeePk;
        StandInState.Employee emp = empPk == null ? null : state.employees.get(empPk);
        if (emp == null || !emp.manager)
            throw new Fail("Only a manager can do this.");
        return emp;
    }

    String name(long empPk) {
        return people.containsKey(empPk) ? people.get(empPk)[0] : state.employeeTitle(empPk);
    }

    private String cell(long empPk) {
        return people.containsKey(empPk) ? people.get(empPk)[1] : null;
    }

    private List<Punch> openPunches(long sitePk) {
        List<Punch> list = new ArrayList<>();
        for (Punch p : clock.allPunches()) {
            if (p.sitePk == sitePk && p.end == null) list.add(p);
        }
        return list;
    }

    private Shift shiftOf(Punch p) {
        for (Shift s : clock.allShifts()) {
            if (s.empPk == p.empPk && s.busiDate.equals(p.busiDate)) return s;
        }
        return null;
    }

    private int workedMnts(Punch p) {
        int end = p.end == null ? clock.minutesNow(p) : p.end;
        int mnts = end - p.start;
        for (ClockActions.Break b : p.breaks) {
            if (b.type == 0) mnts -= (b.end == null ? clock.minutesNow(p) : b.end) - b.start;
        }
        return mnts;
    }

    private Map<String, Object> suggestion(Punch p, String type, Map<String, Object> extra) {
        Map<String, Object> row = obj("title", name(p.empPk), "punchPk", p.pk, "primaryKey", p.pk, "busiDate",
                p.busiDate.toString(), "startTime", p.start, "violationType", type, "fullTimeZone",
                state.sites.get(p.sitePk).timezone, "isBrkOutSuggested", brkSuggested.contains(p.pk),
                "isPunchOutSuggested", clockOutSuggested.contains(p.pk));
        row.putAll(extra);
        return row;
    }

    static Map<String, Object> clockSettings() {
        return obj("brkApproachingMins", 60, "brkDangPeriodMins", 15, "eosApproachingMins", 60, "eosDangPeriodMins", 15,
                "otApproachingMins", 120, "otDangPeriodMins", 30, "minorApproachingMins", 60, "minorDangPeriodMins", 15,
                "acaApproachingMins", 120, "acaDangPeriodMins", 30, "paidBrkApproachingMins", 60, "paidBrkDangPeriodMins", 15,
                "unPaidBrkApproachingMins", 60, "unPaidBrkDangPeriodMins", 15, "showEosOnDashboard", true, "showOtOnDashboard", true);
    }

    /** Worked minutes of the week so far, and the minutes still scheduled after now. */
    private int[] weekMnts(long empPk, long sitePk) {
        LocalDate today = clock.today(sitePk);
        LocalDate first = clock.weekStart(today);
        int worked = 0, remaining = 0;
        for (Punch p : clock.allPunches()) {
            if (p.empPk == empPk && !p.busiDate.isBefore(first)) worked += workedMnts(p);
        }
        int mntsNow = clock.minutesNow(today, sitePk);
        for (Shift s : clock.allShifts()) {
            if (s.empPk != empPk || s.busiDate.isBefore(today) || s.busiDate.isAfter(first.plusDays(6))) continue;
            remaining += s.busiDate.equals(today) ? Math.max(0, s.end - Math.max(s.start, mntsNow)) : s.end - s.start;
        }
        return new int[]{worked, remaining};
    }

    @Action("shiftMgmtData")
    Object shiftMgmtData(Call c) {
        StandInState.Employee mgr = manager(c);
        long site = mgr.homeSitePk;
        List<Object> brk = new ArrayList<>(), out = new ArrayList<>(), missing = new ArrayList<>();
        int onBreak = 0;
        double pay = 0;
        Set<Long> onClock = new LinkedHashSet<>();
        for (Punch p : openPunches(site)) {
            onClock.add(p.empPk);
            if (p.openBreak() != null) {
                onBreak++;
                continue;
            }
            boolean hadBreak = !p.breaks.isEmpty();
            if (!hadBreak && workedMnts(p) >= BREAK_DUE_MNTS - 60)
                brk.add(suggestion(p, "BREAK", obj("breakWillViolateAt", p.start + BREAK_DUE_MNTS)));
            Shift s = shiftOf(p);
            if (s != null && s.end - clock.minutesNow(p) <= CLOCK_OUT_WINDOW)
                out.add(suggestion(p, "EOS", obj("eosWillViolateAt", s.end, "sosWillViolateAt", s.start)));
        }
        LocalDate today = clock.today(site);
        for (Punch p : clock.allPunches()) {
            if (p.sitePk == site && p.busiDate.equals(today))
                pay += workedMnts(p) / 60.0 * clock.positions.get(p.empPk).get(0).payRate;
        }
        int mntsNow = clock.minutesNow(today, site);
        Set<Long> punchedToday = new LinkedHashSet<>();
        for (Punch p : clock.allPunches()) {
            if (p.busiDate.equals(today)) punchedToday.add(p.empPk);
        }
        for (Shift s : clock.allShifts()) {
            if (s.sitePk != site || !s.busiDate.equals(today) || s.start > mntsNow || s.end <= mntsNow || punchedToday.contains(s.empPk))
                continue;
            missing.add(obj("primaryKey", s.pk, "busiDate", today.toString(), "startIndex", s.start / 15, "endIndex", s.end / 15,
                    "fullTimeZone", state.sites.get(site).timezone, "eoEmpMain_primaryKey", s.empPk, "eoEmpMain_title", name(s.empPk),
                    "eoEmpMain_cellNumber", cell(s.empPk)));
        }
        return obj("brkOutSuggestionList", brk, "punchOutSuggestionList", out, "missingEmpPunches", missing,
                "callEmployeeList", callList(site, onClock, mgr.pk), "empOnClockCount", onClock.size(), "empOnBreakCount", onBreak,
                "actLaborPercent", Math.round(pay / DAY_SALES * 10000) / 100.0, "clockSettings", clockSettings());
    }

    /** Coworkers of the site who are not on the clock, with their week's hours. */
    private List<Object> callList(long site, Set<Long> onClock, long mgrPk) {
        List<Object> list = new ArrayList<>();
        for (StandInState.Employee e : state.employees.values()) {
            if (e.pk == mgrPk || onClock.contains(e.pk) || !e.sitePks.contains(site)) continue;
            int[] week = weekMnts(e.pk, site);
            int proj = week[0] + week[1];
            list.add(obj("primaryKey", e.pk, "title", name(e.pk), "cellNumber", cell(e.pk), "actWeekMnts", week[0],
                    "remSchMnts", week[1], "projMnts", proj, "mntsToProjOT", AlertActions.WEEK_OT_MNTS - proj, "isProjOtViolated", proj > AlertActions.WEEK_OT_MNTS));
        }
        return list;
    }

    @Action("callEmployeeList")
    Object callEmployeeList(Call c) {
        StandInState.Employee mgr = manager(c);
        Set<Long> onClock = new LinkedHashSet<>();
        for (Punch p : openPunches(mgr.homeSitePk)) onClock.add(p.empPk);
        return callList(mgr.homeSitePk, onClock, mgr.pk);
    }

    private Punch suggested(Call c) {
        manager(c);
        Long pk = c.lng("primaryKey");
        for (Punch p : clock.allPunches()) {
            if (pk != null && p.pk == pk && p.end == null) return p;
        }
        throw new Fail("This employee is no longer on the clock.");
    }

    @Action("suggestToBreakOut")
    Object suggestToBreakOut(Call c) {
        Punch p = suggested(c);
        if (p.openBreak() != null)
            throw new Fail(name(p.empPk) + " is already on a break.");
        brkSuggested.add(p.pk);
        return reply(null, "A break was suggested to " + name(p.empPk) + ".");
    }

    @Action("suggestToClockOut")
    Object suggestToClockOut(Call c) {
        Punch p = suggested(c);
        clockOutSuggested.add(p.pk);
        return reply(null, "A clock-out was suggested to " + name(p.empPk) + ".");
    }

    /** The changes to the employee's own punches from startDate to endDate (the last week when none is given). */
    @Action("getPunchApprovalData")
    Object getPunchApprovalData(Call c) {
        StandInState.Employee me = clock.employee(c);
        LocalDate end = c.str("endDate") == null ? clock.now(me.homeSitePk).toLocalDate() : LocalDate.parse(c.str("endDate").substring(0, 10));
        LocalDate start = c.str("startDate") == null ? end.minusDays(6) : LocalDate.parse(c.str("startDate").substring(0, 10));
        List<Object> rows = new ArrayList<>();
        for (Change ch : changes) {
            Punch p = ch.punch;
            if (p.empPk != me.pk || p.busiDate.isBefore(start) || p.busiDate.isAfter(end)) continue;
            rows.add(obj("primaryKey", ch.pk, "busiDate", p.busiDate.toString(), "shiftType", ch.clockOut ? "Clock out" : "Clock in",
                    "oldTime", ch.clockOut ? p.end : p.start, "newTime", ch.newTime));
        }
        return obj("startDate", start.toString(), "endDate", end.toString(), "eoJSONTimePunchArray", rows);
    }

    /** Accepting sets the employee's punch to its new time; either way the change leaves the list. */
    @Action("modifiedPunchAction")
    Object modifiedPunchAction(Call c) {
        StandInState.Employee me = clock.employee(c);
        boolean approve = c.bool("isApproveAction");
        com.google.gson.JsonElement list = c.json("selectedTimePunchArray");
        if (list != null && list.isJsonPrimitive()) list = com.google.gson.JsonParser.parseString(list.getAsString());
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().size() == 0)
            throw new Fail("Select the punches first.");
        int n = 0;
        for (com.google.gson.JsonElement e : list.getAsJsonArray()) {
            long pk = e.getAsJsonObject().get("primaryKey").getAsLong();
            for (java.util.Iterator<Change> it = changes.iterator(); it.hasNext(); ) {
                Change ch = it.next();
                if (ch.pk != pk || ch.punch.empPk != me.pk) continue;
                if (approve) {
                    if (ch.clockOut) ch.punch.end = ch.newTime;
                    else ch.punch.start = ch.newTime;
                }
                it.remove();
                n++;
            }
        }
        return reply(obj("eoJSONTimePunchArray", new ArrayList<>()), n + (approve ? " punch change(s) accepted." : " punch change(s) rejected."));
    }

    /** The employee's clock data as ClockActions gives it, with the suggestions made on their punches. */
    @Action("myClockData")
    @SuppressWarnings("unchecked")
    Object myClockData(Call c) {
        Map<String, Object> data = (Map<String, Object>) clock.myClockData(c);
        Map<String, Object> week = (Map<String, Object>) ((Map<String, Object>) data.get("eoEmpMain")).get("eoTwkEmpDetail");
        for (Object day : (List<Object>) week.get("eoTdyEmpDetailArray")) {
            for (Object punch : (List<Object>) ((Map<String, Object>) day).get("activePunches")) {
                Map<String, Object> p = (Map<String, Object>) punch;
                p.put("isBrkOutSuggested", brkSuggested.contains((Long) p.get("primaryKey")));
                p.put("isPunchOutSuggested", clockOutSuggested.contains((Long) p.get("primaryKey")));
            }
        }
        return data;
    }
}
