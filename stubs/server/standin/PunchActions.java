/*
 * Stands in for the backend's punch editing, which can't be had here: the punch views of both
 * modules (each week of the last four, in the clock module's shape or, for the schedule module's
 * request, which names no isClockRequest, in that module's), adding, changing and deleting
 * punches (those of the clock page, kept by ClockActions, and the seeded coworkers', kept by
 * ManagerActions), a day's manager notes (kept by ScheduleActions) and the manager's
 * punch-management week.
 */
package standin;

import static standin.StandInServer.obj;
import static standin.StandInServer.reply;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import standin.ClockActions.Break;
import standin.ClockActions.Position;
import standin.ClockActions.Punch;
import standin.StandInServer.Action;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class PunchActions {

    private final StandInState state;
    /** The myClockData answer registered before this one. */
    private final Function<Call, Object> clockData;
    /** Adjustment reasons, pk -> text, and the reason given for each punch pk. */
    public final Map<Long, String> reasons = new LinkedHashMap<>();
    public final Map<Long, Long> punchReasons = new LinkedHashMap<>();

    public PunchActions(StandInState state, Function<Call, Object> clockData) {
        this.state = state;
        this.clockData = clockData;
        for (String r : new String[]{"Forgot to clock in", "Forgot to clock out", "Wrong job"}) reasons.put(state.nextPk(), r);
    }

    private ClockActions clock() {
        return ClockActions.of(state);
    }

    private ManagerActions mgr() {
        return ManagerActions.of(state);
    }

    private StandInState.Employee employee(Call c) {
        StandInState.Session session = state.session(c.header("AUTH_KEY"));
        if (session == null || session.custUserPk == null)
            throw new Fail(401, "SESSION_EXPIRED", "Your session has expired. Please log in again.");
        Long empPk = state.custUsers.get(session.custUserPk).employeePk;
        if (empPk == null)
            throw new Fail("You are not an employee of this organisation.");
        return state.employees.get(empPk);
    }

    private LocalDate today(StandInState.Employee emp) {
        return clock().today(emp.homeSitePk);
    }

    private LocalDate weekStart(LocalDate date) {
        return clock().weekStart(date);
    }

    private static LocalDate date(String s) {
        return LocalDate.parse(s.substring(0, 10));
    }

    /** A punch added here for one of the coworkers ManagerActions seeds is kept there; everyone else's in ClockActions. */
    private List<Punch> punchList(long empPk) {
        return mgr() != null && mgr().people.containsKey(empPk) ? mgr().punches : clock().punches;
    }

    /** The list that holds the punch: a clock-page punch is in ClockActions whoever made it. */
    private List<Punch> holder(Punch p) {
        return clock().punches.contains(p) ? clock().punches : mgr().punches;
    }

    private Punch findPunch(Long pk) {
        for (Punch p : clock().allPunches()) {
            if (pk != null && p.pk == pk) return p;
        }
        throw new Fail("This punch no longer exists.");
    }

    /** The user may change their own punches, a manager those of the site's employees. */
    private void mayChange(StandInState.Employee user, long empPk) {
        StandInState.Employee emp = state.employees.get(empPk);
        if (emp == null || (emp.pk != user.pk && !(user.manager && emp.sitePks.contains(user.homeSitePk))))
            throw new Fail("You may not change this employee's punches.");
    }

    private String title(long empPk) {
        return mgr() != null ? mgr().name(empPk) : state.employeeTitle(empPk);
    }

    private List<Object> reasonJson() {
        List<Object> list = new ArrayList<>();
        reasons.forEach((pk, text) -> list.add(obj("primaryKey", pk, "textDescription", text)));
        return list;
    }

    private Map<String, Object> punchJson(Punch p, boolean zs) {
        String tz = state.sites.get(p.sitePk).timezone;
        List<Object> breaks = new ArrayList<>();
        for (Break b : p.breaks) {
            breaks.add(obj("primaryKey", b.pk, "breakType", zs ? (b.type == 0 ? "Meal" : "Rest") : b.type, "busiDate", p.busiDate.toString(),
                    "startTime", b.start, "endTime", b.end, "fullTimeZone", tz));
        }
        String job = null;
        for (Position pos : clock().positions.get(p.empPk)) {
            if (pos.pk == p.jobCodePk) job = pos.title;
        }
        return obj("primaryKey", p.pk, "busiDate", p.busiDate.toString(), "startTime", p.start, "endTime", p.end,
                "jobCodePk", p.jobCodePk, "eoEmpMain_jobCodeDescription", job, "cashTips", p.cashTips, "ccTips", p.ccTips,
                "punchNote", p.note, "fkLkTdyAdjReasonId", punchReasons.get(p.pk), "fullTimeZone", tz, "eoTdyEmpBrkDetailArray", breaks);
    }

    /** The employee's week from start: its days with punches. */
    private Map<String, Object> weekJson(long empPk, LocalDate start, boolean zs) {
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            List<Object> list = new ArrayList<>();
            for (Punch p : clock().allPunches()) {
                if (p.empPk == empPk && p.busiDate.equals(start.plusDays(i))) list.add(punchJson(p, zs));
            }
            if (!list.isEmpty())
                days.add(obj("dayIndex", i, "busiDate", start.plusDays(i).toString(), "activePunches", list));
        }
        return obj("primaryKey", start.toEpochDay(), "busiDate", start.toString(), "eoTdyEmpDetailArray", days);
    }

    private List<Object> jobs(long empPk) {
        List<Object> jobs = new ArrayList<>();
        for (Position p : clock().positions.get(empPk)) {
            jobs.add(obj("primaryKey", p.pk, "positionTitle", p.title, "isPrimary", p.primary, "isTipped", p.tipped));
        }
        return jobs;
    }

    /** The clock data as answered before, with the weeks of punches that the punch views read. */
    @Action("myClockData")
    @SuppressWarnings("unchecked")
    Object myClockData(Call c) {
        Map<String, Object> data = (Map<String, Object>) clockData.apply(c);
        StandInState.Employee emp = employee(c);
        boolean zs = c.json("isClockRequest") == null;
        List<Object> weeks = new ArrayList<>();
        if (zs) {
            LocalDate start = weekStart(c.str("busiDate") == null ? today(emp) : date(c.str("busiDate")));
            data.put("currentWeek", obj("primaryKey", start.toEpochDay(), "busiDate", start.toString()));
            weeks.add(weekJson(emp.pk, start, true));
        } else {
            for (Object w : (List<Object>) data.get("eoTwkMainArray")) weeks.add(weekJson(emp.pk, date((String) ((Map<String, Object>) w).get("busiDate")), false));
        }
        data.put("eoTwkEmpDetailArray", weeks);
        data.put("tdyAdjReasonArray", reasonJson());
        data.put("dayOffsetAfterPunchInForPunchMgmt", 2);
        data.put("includeMgrPayRate", true);
        Map<String, Object> empJson = (Map<String, Object>) data.get("eoEmpMain");
        List<Position> positions = clock().positions.getOrDefault(emp.pk, List.of());
        if (!positions.isEmpty()) empJson.put("payRate", positions.get(0).payRate);
        if (zs) empJson.remove("eoTwkEmpDetail");
        return data;
    }

    private void apply(Punch p, Call c) {
        Long job = c.lng("fkLkJobTitleId");
        boolean known = false;
        for (Position pos : clock().positions.get(p.empPk)) known |= job != null && pos.pk == job;
        if (!known)
            throw new Fail("Choose one of the employee's job codes.");
        Long start = c.lng("startTime"), end = c.lng("endTime");
        if (start == null)
            throw new Fail("Enter the clock-in time.");
        if (end != null && end <= start)
            throw new Fail("The clock-out time must be after the clock-in time.");
        p.jobCodePk = job;
        p.start = start.intValue();
        p.end = end == null ? null : end.intValue();
        p.cashTips = c.str("cashTips") == null ? null : Double.valueOf(c.str("cashTips"));
        p.ccTips = c.str("ccTips") == null ? null : Double.valueOf(c.str("ccTips"));
        JsonElement del = c.json("delBreakPKArray");
        if (del != null && del.isJsonPrimitive()) del = JsonParser.parseString(del.getAsString());
        if (del != null) for (JsonElement e : del.getAsJsonArray()) p.breaks.removeIf(b -> b.pk == e.getAsLong());
        JsonElement list = c.json("breakArray");
        if (list != null && list.isJsonPrimitive()) list = JsonParser.parseString(list.getAsString());
        if (list != null) for (JsonElement e : list.getAsJsonArray()) {
            com.google.gson.JsonObject o = e.getAsJsonObject();
            long pk = o.get("primaryKey").getAsLong();
            Break b = null;
            for (Break old : p.breaks) if (old.pk == pk) b = old;
            if (b == null) {
                b = new Break();
                b.pk = state.nextPk();
                p.breaks.add(b);
            }
            b.type = o.get("breakType").getAsInt();
            b.start = o.get("startTime").getAsInt();
            b.end = o.has("endTime") ? o.get("endTime").getAsInt() : null;
            if (b.start < p.start || (p.end != null && b.end != null && b.end > p.end))
                throw new Fail("A break must lie within the punch.");
        }
        for (Punch other : clock().allPunches()) {
            if (other.pk != p.pk && other.empPk == p.empPk && other.busiDate.equals(p.busiDate)
                    && p.start < (other.end == null ? Integer.MAX_VALUE : other.end) && other.start < (p.end == null ? Integer.MAX_VALUE : p.end))
                throw new Fail("This punch overlaps another punch of the day.");
        }
        if (c.lng("fkLkTdyAdjReasonId") != null) punchReasons.put(p.pk, c.lng("fkLkTdyAdjReasonId"));
    }

    @Action("manualPunch")
    Object manualPunch(Call c) {
        StandInState.Employee user = employee(c);
        Long empPk = c.lng("headerID");
        mayChange(user, empPk == null ? -1 : empPk);
        Punch p = new Punch();
        p.pk = state.nextPk();
        p.empPk = empPk;
        p.sitePk = state.employees.get(empPk).homeSitePk;
        p.busiDate = date(c.str("busiDate"));
        apply(p, c);
        punchList(empPk).add(p);
        return reply(weekJson(empPk, weekStart(p.busiDate), false), "The punch was added.");
    }

    @Action("updatePunch")
    Object updatePunch(Call c) {
        Punch p = findPunch(c.lng("headerID"));
        mayChange(employee(c), p.empPk);
        Punch copy = new Punch();
        copy.pk = p.pk;
        copy.empPk = p.empPk;
        copy.sitePk = p.sitePk;
        copy.busiDate = p.busiDate;
        for (Break b : p.breaks) {
            Break nb = new Break();
            nb.pk = b.pk;
            nb.type = b.type;
            nb.start = b.start;
            nb.end = b.end;
            copy.breaks.add(nb);
        }
        apply(copy, c);
        List<Punch> list = holder(p);
        list.set(list.indexOf(p), copy);
        return reply(weekJson(p.empPk, weekStart(p.busiDate), false), "The punch was saved.");
    }

    /** Deletes one of the user's own punches, or, for a manager, a coworker's punch. */
    @Action("deletePunch")
    Object deletePunch(Call c) {
        Punch p = findPunch(c.lng("fkEmpTimePunchId"));
        mayChange(employee(c), p.empPk);
        holder(p).remove(p);
        punchReasons.remove(p.pk);
        return reply(null, "The punch was deleted.");
    }

    /** The managers' notes of busiDate at the user's home site. */
    @Action("notesForDate")
    Object notesForDate(Call c) {
        StandInState.Employee emp = employee(c);
        LocalDate day = c.str("busiDate") == null ? today(emp) : date(c.str("busiDate"));
        String notes = ScheduleActions.of(state).dayNotes.get(emp.homeSitePk + " " + day);
        return obj("busiDate", day.toString(), "managerNotes", notes, "isDayExist", true);
    }

    /** The manager's site's employees, each with the week of selectedDate's punches. */
    @Action("punchMgmtData")
    Object punchMgmtData(Call c) {
        StandInState.Employee user = employee(c);
        if (!user.manager)
            throw new Fail("Only a manager can do this.");
        LocalDate start = weekStart(c.str("selectedDate") == null ? today(user) : date(c.str("selectedDate")));
        List<Object> emps = new ArrayList<>();
        for (StandInState.Employee e : state.employees.values()) {
            if (!e.sitePks.contains(user.homeSitePk) || clock().positions.get(e.pk) == null) continue;
            Position primary = clock().positions.get(e.pk).get(0);
            emps.add(obj("primaryKey", e.pk, "empID", e.empID, "title", title(e.pk), "canUpdate", true,
                    "cellNumber", mgr() != null && mgr().people.containsKey(e.pk) ? mgr().people.get(e.pk)[1] : null,
                    "jobCodeDescription", primary.title, "payRate", primary.payRate, "eoEmpPositionArray", jobs(e.pk),
                    "eoTwkEmpDetail", weekJson(e.pk, start, false)));
        }
        return obj("eoEmpMainArray", emps, "currentWeek", obj("primaryKey", start.toEpochDay(), "busiDate", start.toString()),
                "appWeekStartDate", weekStart(today(user)).minusWeeks(3).toString(), "dayOffsetAfterPunchInForPunchMgmt", 2,
                "includeMgrPayRate", true, "enableTips", Boolean.TRUE.equals(state.customers.get(user.customerPk).settings.get("enableTips")),
                "tdyAdjReasonArray", reasonJson());
    }
}
