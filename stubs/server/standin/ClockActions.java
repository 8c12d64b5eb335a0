/*
 * Stands in for the clock service of the app's backend (employee punches, breaks and the week's
 * hours), which can't be had here. Punches live in memory, seeded empty for the seeded employee
 * with two job codes; times are minutes from midnight of the punch's business date in its site's
 * time zone, as the app reads them.
 */
package standin;

import static standin.StandInServer.obj;
import static standin.StandInServer.reply;

import standin.StandInServer.Action;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClockActions {

    public static class Position {
        public long pk;
        public String title;
        /** Dollars an hour; overtime pays half as much again. */
        public double payRate;
        public boolean primary, tipped;
    }

    public static class Break {
        public long pk;
        public int type;
        public int start;
        public Integer end;
    }

    public static class Punch {
        public long pk, empPk, sitePk, jobCodePk;
        public LocalDate busiDate;
        public int start;
        public Integer end;
        public boolean outGeo;
        public Double cashTips, ccTips;
        public String note;
        public final List<Break> breaks = new ArrayList<>();

        public Break openBreak() {
            for (Break b : breaks) {
                if (b.end == null) return b;
            }
            return null;
        }

        /** Worked minutes: the punch less its meal breaks (rest breaks are paid); none while it is open. */
        public int workedMnts() {
            if (end == null) return 0;
            int mnts = end - start;
            for (Break b : breaks) {
                if (b.type == 0 && b.end != null) mnts -= b.end - b.start;
            }
            return mnts;
        }
    }

    /** A scheduled shift; start and end in minutes from midnight of its business date. */
    public static class Shift {
        public long pk, empPk, sitePk, positionPk;
        public LocalDate busiDate;
        public int start, end;
        public String note;
        public final List<Break> breaks = new ArrayList<>();
    }

    /** A day off. */
    public static class TimeOff {
        public long empPk;
        public LocalDate busiDate;
    }

    private final StandInState state;
    public final List<Shift> shifts = new ArrayList<>();
    public final List<TimeOff> timeOffs = new ArrayList<>();
    /** Employee pk -> job codes. */
    public final Map<Long, List<Position>> positions = new LinkedHashMap<>();
    public final List<Punch> punches = new ArrayList<>();
    /** "empPk weekStart" -> ACCEPTED or REJECTED; a week not in it is PENDING. */
    public final Map<String, String> payrollStatus = new LinkedHashMap<>();

    private static final Map<StandInState, ClockActions> OF = new java.util.WeakHashMap<>();

    /** The clock data kept beside the given state, for tests to seed and check. */
    public static synchronized ClockActions of(StandInState state) {
        return OF.get(state);
    }

    public ClockActions(StandInState state) {
        this.state = state;
        synchronized (ClockActions.class) {
            OF.put(state, this);
        }
        for (StandInState.Employee emp : state.employees.values()) {
            List<Position> list = new ArrayList<>();
            list.add(position("Cashier", true, false, 15));
            list.add(position("Server", false, true, 9.5));
            positions.put(emp.pk, list);
            // Weekdays 09:00-17:00 this week and next, with a meal and a rest break; Saturdays off.
            LocalDate first = weekStart(now(emp.homeSitePk).toLocalDate());
            for (int i = 0; i < 14; i++) {
                LocalDate day = first.plusDays(i);
                if (day.getDayOfWeek() == DayOfWeek.SATURDAY) {
                    TimeOff off = new TimeOff();
                    off.empPk = emp.pk;
                    off.busiDate = day;
                    timeOffs.add(off);
                }
                if (day.getDayOfWeek().getValue() > 5) continue;
                Shift shift = new Shift();
                shift.pk = state.nextPk();
                shift.empPk = emp.pk;
                shift.sitePk = emp.homeSitePk;
                shift.positionPk = list.get(0).pk;
                shift.busiDate = day;
                shift.start = 9 * 60;
                shift.end = 17 * 60;
                shift.note = "Restock the deli counter before noon.";
                shift.breaks.add(scheduledBreak(0, 12 * 60, 12 * 60 + 30));
                shift.breaks.add(scheduledBreak(1, 15 * 60, 15 * 60 + 10));
                shifts.add(shift);
            }
        }
    }

    private Position position(String title, boolean primary, boolean tipped, double payRate) {
        Position p = new Position();
        p.payRate = payRate;
        p.pk = state.nextPk();
        p.title = title;
        p.primary = primary;
        p.tipped = tipped;
        return p;
    }

    private Break scheduledBreak(int type, int start, int end) {
        Break b = new Break();
        b.pk = state.nextPk();
        b.type = type;
        b.start = start;
        b.end = end;
        return b;
    }

    StandInState.Employee employee(Call c) {
        StandInState.Session session = state.session(c.header("AUTH_KEY"));
        if (session == null || session.custUserPk == null)
            throw new Fail(401, "SESSION_EXPIRED", "Your session has expired. Please log in again.");
        Long empPk = state.custUsers.get(session.custUserPk).employeePk;
        if (empPk == null)
            throw new Fail("You are not an employee of this organisation.");
        return state.employees.get(empPk);
    }

    ZonedDateTime now(long sitePk) {
        return ZonedDateTime.ofInstant(state.clock.instant(), ZoneId.of(state.sites.get(sitePk).timezone));
    }

    /** The business day that holds the time: it starts at the site's opening, storeOpenIndex quarter hours after midnight. */
    LocalDate busiDate(ZonedDateTime time, long sitePk) {
        return time.minusMinutes(state.sites.get(sitePk).storeOpenIndex * 15L).toLocalDate();
    }

    /** The site's business day now. */
    LocalDate today(long sitePk) {
        return busiDate(now(sitePk), sitePk);
    }

    /** Minutes from midnight of busiDate in the site's zone to now (past 24:00 after midnight). */
    int minutesNow(Punch p) {
        return minutesNow(p.busiDate, p.sitePk);
    }

    int minutesNow(LocalDate busiDate, long sitePk) {
        ZonedDateTime midnight = busiDate.atStartOfDay(ZoneId.of(state.sites.get(sitePk).timezone));
        return (int) ((state.clock.millis() - midnight.toInstant().toEpochMilli()) / 60000);
    }

    /** The first day of date's week: weeks start weekStartOffset days after Sunday, as the sites say. */
    LocalDate weekStart(LocalDate date) {
        int offset = state.sites.values().iterator().next().weekStartOffset;
        return date.minusDays(((date.getDayOfWeek().getValue() % 7 - offset) % 7 + 7) % 7);
    }

    /** These and the punches of the coworkers that ManagerActions seeds, one of whom (Jordan) is also a user. */
    List<Punch> allPunches() {
        List<Punch> all = new ArrayList<>(punches);
        if (ManagerActions.of(state) != null) all.addAll(ManagerActions.of(state).punches);
        return all;
    }

    List<Shift> allShifts() {
        List<Shift> all = new ArrayList<>(shifts);
        if (ManagerActions.of(state) != null) all.addAll(ManagerActions.of(state).shifts);
        return all;
    }

    private Punch openPunch(long empPk) {
        for (Punch p : allPunches()) {
            if (p.empPk == empPk && p.end == null) return p;
        }
        return null;
    }

    private Punch punch(Call c, long empPk) {
        Long pk = c.lng("headerID");
        for (Punch p : allPunches()) {
            if (pk != null && p.pk == pk && p.empPk == empPk) return p;
        }
        throw new Fail("This punch no longer exists.");
    }

    private Map<String, Object> punchJson(Punch p) {
        List<Object> breaks = new ArrayList<>();
        for (Break b : p.breaks) {
            breaks.add(obj("primaryKey", b.pk, "breakType", b.type, "busiDate", p.busiDate.toString(),
                    "startTime", b.start, "endTime", b.end, "fullTimeZone", state.sites.get(p.sitePk).timezone));
        }
        String job = null;
        for (Position pos : positions.get(p.empPk)) {
            if (pos.pk == p.jobCodePk) job = pos.title;
        }
        return obj("primaryKey", p.pk, "currentPunchPk", p.pk, "busiDate", p.busiDate.toString(), "startTime", p.start,
                "endTime", p.end, "jobCodePk", p.jobCodePk, "eoEmpMain_jobCodeDescription", job, "cashTips", p.cashTips,
                "ccTips", p.ccTips, "punchNote", p.note, "isClockInViaMob", true, "isClockOutViaMob", p.end != null,
                "fullTimeZone", state.sites.get(p.sitePk).timezone, "eoTdyEmpBrkDetailArray", breaks);
    }

    /** The employee's week starting at weekStart: days with punches, and the worked minutes. */
    private Map<String, Object> week(long empPk, LocalDate weekStart) {
        List<Object> days = new ArrayList<>();
        int mnts = 0;
        for (int i = 0; i < 7; i++) {
            LocalDate day = weekStart.plusDays(i);
            List<Object> list = new ArrayList<>();
            for (Punch p : allPunches()) {
                if (p.empPk == empPk && p.busiDate.equals(day)) {
                    list.add(punchJson(p));
                    mnts += p.workedMnts();
                }
            }
            if (!list.isEmpty())
                days.add(obj("dayIndex", i, "busiDate", day.toString(), "activePunches", list));
        }
        return obj("primaryKey", weekStart.toEpochDay(), "eoTdyEmpDetailArray", days, "ttlMnts", mnts);
    }

    @Action("myClockData")
    Object myClockData(Call c) {
        StandInState.Employee emp = employee(c);
        // The business day, and so the week that holds the punch made after midnight before the opening.
        LocalDate today = today(emp.homeSitePk);
        LocalDate start = weekStart(today);
        Map<String, Object> week = week(emp.pk, start);
        List<Object> jobs = new ArrayList<>();
        for (Position p : positions.getOrDefault(emp.pk, List.of())) {
            jobs.add(obj("primaryKey", p.pk, "positionTitle", p.title, "isPrimary", p.primary, "isTipped", p.tipped));
        }
        List<Object> weeks = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            LocalDate w = start.minusWeeks(i);
            weeks.add(obj("primaryKey", w.toEpochDay(), "busiDate", w.toString()));
        }
        Map<String, Object> customer = state.customers.get(emp.customerPk).settings;
        // The note of the day's shift, and the managers' notes of the day at the home site.
        String shiftNote = null;
        for (Shift shift : allShifts()) {
            if (shift.empPk == emp.pk && shift.busiDate.equals(today) && shiftNote == null) shiftNote = shift.note;
        }
        return obj("eoEmpMain", obj("primaryKey", emp.pk, "empID", emp.empID, "title", state.employeeTitle(emp.pk),
                        "eoEmpPositionArray", jobs, "eoTwkEmpDetail", week),
                "currentWeekMnts", week.get("ttlMnts"), "currentWeek", weeks.get(0), "eoTwkMainArray", weeks,
                "appWeekStartDate", start.toString(), "showNotesOnPunchIn", true, "showNotesOnPunchOut", true,
                "shiftNote", shiftNote, "enableTips", Boolean.TRUE.equals(customer.get("enableTips")), "allowOwnPunchMgt", true,
                "dayNotesArray", obj("busiDate", today.toString(), "managerNotes", ScheduleActions.of(state).dayNotes.get(emp.homeSitePk + " " + today)));
    }

    @Action("punchIn")
    Object punchIn(Call c) {
        StandInState.Employee emp = employee(c);
        if (openPunch(emp.pk) != null)
            throw new Fail("You are already clocked in.");
        Long job = c.lng("jobCodePk");
        boolean known = false;
        for (Position p : positions.getOrDefault(emp.pk, List.of())) known |= job != null && p.pk == job;
        if (!known)
            throw new Fail("Choose one of your job codes.");
        Punch p = new Punch();
        p.pk = state.nextPk();
        p.empPk = emp.pk;
        p.sitePk = emp.homeSitePk;
        p.jobCodePk = job;
        p.busiDate = today(p.sitePk);
        p.start = minutesNow(p);
        p.outGeo = "1".equals(c.str("isOutGeo"));
        punches.add(p);
        return reply(null, "You are clocked in.");
    }

    @Action("startBreak")
    Object startBreak(Call c) {
        Punch p = punch(c, employee(c).pk);
        if (p.end != null || p.openBreak() != null)
            throw new Fail(p.end != null ? "You are not clocked in." : "You are already on a break.");
        Break b = new Break();
        b.pk = state.nextPk();
        b.type = "1".equals(c.str("breakType")) ? 1 : 0;
        b.start = minutesNow(p);
        p.breaks.add(b);
        return reply(null, b.type == 1 ? "Your rest break has started." : "Your meal break has started.");
    }

    @Action("endBreak")
    Object endBreak(Call c) {
        Punch p = punch(c, employee(c).pk);
        Break b = p.openBreak();
        if (b == null)
            throw new Fail("You are not on a break.");
        b.end = minutesNow(p);
        return reply(null, "Your break has ended.");
    }

    private Map<String, Object> shiftJson(Shift shift) {
        String tz = state.sites.get(shift.sitePk).timezone;
        List<Object> breaks = new ArrayList<>();
        for (Break b : shift.breaks) {
            breaks.add(obj("primaryKey", b.pk, "breakType", b.type, "busiDate", shift.busiDate.toString(),
                    "startTime", b.start, "endTime", b.end, "startIndex", b.start / 15, "fullTimeZone", tz));
        }
        String title = null;
        for (Position p : positions.get(shift.empPk)) {
            if (p.pk == shift.positionPk) title = p.title;
        }
        return obj("primaryKey", shift.pk, "busiDate", shift.busiDate.toString(), "startIndex", shift.start / 15,
                "endIndex", shift.end / 15, "positionTitle", title, "positionColor", "#1E88E5", "fullTimeZone", tz,
                "siteName", state.sites.get(shift.sitePk).name, "storeName", state.sites.get(shift.sitePk).name,
                "dayIndex", (int) (shift.busiDate.toEpochDay() - weekStart(shift.busiDate).toEpochDay()), "breakArray", breaks);
    }

    /** The employee's next shift that has not started, or one with an empty busiDate. */
    @Action("upcomingShiftForEmp")
    Object upcomingShiftForEmp(Call c) {
        StandInState.Employee emp = employee(c);
        punch(c, emp.pk);
        Shift next = null;
        for (Shift shift : allShifts()) {
            long start = shift.busiDate.atStartOfDay(ZoneId.of(state.sites.get(shift.sitePk).timezone)).plusMinutes(shift.start)
                    .toInstant().toEpochMilli();
            if (shift.empPk == emp.pk && start > state.clock.millis() && (next == null || shift.busiDate.isBefore(next.busiDate)))
                next = shift;
        }
        return next == null ? obj("busiDate", "") : shiftJson(next);
    }

    /** The week of busiDate, one entry a day: the user's shifts and time off. */
    @Action("sessionUserScheduleData")
    Object sessionUserScheduleData(Call c) {
        StandInState.Employee emp = employee(c);
        LocalDate start = payrollWeek(c, emp);
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate day = start.plusDays(i);
            List<Object> dayShifts = new ArrayList<>(), off = new ArrayList<>();
            for (Shift shift : allShifts()) {
                if (shift.empPk == emp.pk && shift.busiDate.equals(day)) dayShifts.add(shiftJson(shift));
            }
            for (TimeOff t : timeOffs) {
                if (t.empPk == emp.pk && t.busiDate.equals(day))
                    off.add(obj("busiDate", day.toString(), "isAllDay", true));
            }
            days.add(obj("busiDate", day.toString(), "isClosedDay", state.sites.get(emp.homeSitePk).closedDays.contains(day), "eoEmpShiftArray", dayShifts, "eoEmpTimeOffArray", off));
        }
        return days;
    }

    @Action("punchOut")
    Object punchOut(Call c) {
        Punch p = punch(c, employee(c).pk);
        if (p.end != null)
            throw new Fail("You are not clocked in.");
        if (p.openBreak() != null)
            throw new Fail("End your break first.");
        p.end = minutesNow(p);
        p.cashTips = c.str("cashTips") == null ? null : Double.valueOf(c.str("cashTips"));
        p.ccTips = c.str("ccTips") == null ? null : Double.valueOf(c.str("ccTips"));
        p.note = c.str("punchNote");
        p.outGeo |= "1".equals(c.str("isOutGeo"));
        return reply(null, "You are clocked out.");
    }

    private static String hrs(int mnts) {
        return mnts / 60 + ":" + String.format("%02d", mnts % 60);
    }

    private static double pay(int mnts, double rate) {
        return Math.round(mnts * rate / 60 * 100) / 100.0;
    }

    private LocalDate payrollWeek(Call c, StandInState.Employee emp) {
        String date = c.str("busiDate");
        return weekStart(date == null ? today(emp.homeSitePk) : LocalDate.parse(date.substring(0, 10)));
    }

    private String siteTime(Punch p, int mnts) {
        return p.busiDate.atStartOfDay().plusMinutes(mnts).toString().replace('T', ' ') + ":00";
    }

    /**
     * The week's payroll from the closed punches: each job's hours at its rate, the hours past 40
     * in the week as overtime at one and a half times the rate.
     */
    @Action("getEmpPayrollData")
    Object getEmpPayrollData(Call c) {
        StandInState.Employee emp = employee(c);
        LocalDate start = payrollWeek(c, emp);
        Map<Long, Position> jobs = new LinkedHashMap<>();
        for (Position p : positions.getOrDefault(emp.pk, List.of())) jobs.put(p.pk, p);
        int weekMnts = 0, norMnts = 0, otMnts = 0;
        double norPay = 0, otPay = 0;
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            LocalDate day = start.plusDays(i);
            // The day's punches in time order: the minutes past the week's 40 hours are the later punches'.
            Map<Punch, Integer> regularMnts = new LinkedHashMap<>();
            for (Punch p : allPunches().stream().sorted((a, b) -> Integer.compare(a.start, b.start)).toList()) {
                if (p.empPk != emp.pk || !p.busiDate.equals(day) || !jobs.containsKey(p.jobCodePk) || p.end == null) continue;
                regularMnts.put(p, Math.max(0, Math.min(p.workedMnts(), AlertActions.WEEK_OT_MNTS - weekMnts)));
                weekMnts += p.workedMnts();
            }
            for (Position job : jobs.values()) {
                int nor = 0, ot = 0;
                List<Object> list = new ArrayList<>();
                for (Map.Entry<Punch, Integer> e : regularMnts.entrySet()) {
                    Punch p = e.getKey();
                    if (p.jobCodePk != job.pk) continue;
                    nor += e.getValue();
                    ot += p.workedMnts() - e.getValue();
                    list.add(obj("clockInTime", siteTime(p, p.start), "clockOutTime", siteTime(p, p.end)));
                }
                if (list.isEmpty()) continue;
                double rowPay = pay(nor, job.payRate) + pay(ot, job.payRate * 1.5);
                norMnts += nor;
                otMnts += ot;
                norPay += pay(nor, job.payRate);
                otPay += pay(ot, job.payRate * 1.5);
                rows.add(obj("busiDate", day.toString(), "jobDescription", job.title, "ttNorHrs", hrs(nor), "ttOtHrs", hrs(ot),
                        "ttDtHrs", hrs(0), "ttHrs", hrs(nor + ot), "ttPay", rowPay, "punchDetailArray", list));
            }
        }
        return obj("status", payrollStatus.getOrDefault(emp.pk + " " + start, "PENDING"), "startDate", start.toString(),
                "endDate", start.plusDays(6).toString(), "ttNorHrs", hrs(norMnts), "ttOtHrs", hrs(otMnts), "ttDtHrs", hrs(0),
                "ttPremiumPayHrs", hrs(0), "ttMiscPayHrs", hrs(0), "ttNorPay", norPay, "ttOtPay", otPay,
                "payrollPunchDetailArray", rows);
    }

    @Action("acceptPayroll")
    Object acceptPayroll(Call c) {
        StandInState.Employee emp = employee(c);
        String status = c.str("status");
        if (!"ACCEPTED".equals(status) && !"REJECTED".equals(status))
            throw new Fail("Accept or reject the payroll.");
        String key = emp.pk + " " + payrollWeek(c, emp);
        if (payrollStatus.containsKey(key))
            throw new Fail("This payroll has already been answered.");
        payrollStatus.put(key, status);
        return reply(null, "ACCEPTED".equals(status) ? "Payroll accepted." : "Payroll rejected.");
    }

    /** The site's week of busiDate: its days, and its employees with their shifts. */
    @Action("scheduleForWeekOfSite")
    Object scheduleForWeekOfSite(Call c) {
        employee(c);
        Long sitePk = c.lng("headerID");
        if (sitePk == null || !state.sites.containsKey(sitePk))
            throw new Fail("Choose a site.");
        LocalDate start = weekStart(c.str("busiDate") == null ? now(sitePk).toLocalDate() : LocalDate.parse(c.str("busiDate").substring(0, 10)));
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(obj("primaryKey", start.plusDays(i).toEpochDay(), "dayIndex", i, "busiDate", start.plusDays(i).toString(),
                    "isClosedDay", state.sites.get(sitePk).closedDays.contains(start.plusDays(i))));
        }
        List<Object> emps = new ArrayList<>();
        for (StandInState.Employee emp : state.employees.values()) {
            List<Object> list = new ArrayList<>();
            for (Shift shift : shifts) {
                if (shift.empPk == emp.pk && shift.sitePk == sitePk && !shift.busiDate.isBefore(start) && shift.busiDate.isBefore(start.plusDays(7)))
                    list.add(shiftJson(shift));
            }
            if (!list.isEmpty()) emps.add(obj("primaryKey", emp.pk, "empID", emp.empID, "title", state.employeeTitle(emp.pk), "eoEmpShiftArray", list));
        }
        return obj("primaryKey", start.toEpochDay(), "eoSchDayMainArray", days, "eoEmpMainArray", emps);
    }
}
