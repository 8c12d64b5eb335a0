/*
 * Stands in for the backend's scheduling service, which can't be had here: the week schedule of
 * the seeded organisation's sites (employees with their skill levels, shifts with breaks and parts,
 * unassigned shifts, departments, day notes, a closed day), deleting, publishing, assigning and
 * offering shifts, shift swap requests between coworkers, and the manager's approval of offers and
 * swaps. Shifts are seeded for the current and the next week, relative to the state's clock.
 */
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import com.google.gson.JsonElement;

import standin.StandInServer.Action;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;

import static standin.StandInServer.obj;
import static standin.StandInServer.reply;

public class ScheduleActions {

    /** An employee on the schedule. */
    public static class Emp {
        public long pk, sitePk;
        public String title, email;
        public boolean minor, youth;
        /** A minor under a hard-stop minor-law rule: a shift he would take may not end after 7 PM. */
        public boolean hardStop;
        /** Position -> the employee's skill level in it. */
        public final Map<String, Integer> skills = new LinkedHashMap<>();
    }

    public static class Shift {
        public long pk, sitePk;
        public Long empPk;
        public LocalDate date;
        public int startIndex, endIndex;
        public String position, dept, color;
        /** Breaks as {startMinute, endMinute, meal 1 / rest 0}. */
        public final List<int[]> breaks = new ArrayList<>();
        /** Employee pk -> offer state: 0 offered, 1 accepted, 4 rejected. */
        public final Map<Long, Integer> offers = new LinkedHashMap<>();
        /** The parts of a shift worked in more than one position. */
        public final List<Shift> parts = new ArrayList<>();
    }

    /** A swap asked by a shift's employee of a coworker, for some of the coworker's shifts. */
    public static class Swap {
        /** The asker, who held the shift when he asked. */
        public long pk, shiftPk, fromEmpPk, toEmpPk;
        public final List<Long> requestedShiftPks = new ArrayList<>();
        /** "Pending" (coworker to answer), "Accepted" (manager to approve), "Approved", "Rejected". */
        public String status = "Pending";
    }

    private static final Map<StandInState, ScheduleActions> BY_STATE = new WeakHashMap<>();

    private final StandInState state;
    public final Map<Long, Emp> emps = new LinkedHashMap<>();
    public final Map<Long, Shift> shifts = new LinkedHashMap<>();
    public final Map<Long, Swap> swaps = new LinkedHashMap<>();
    /** "sitePk date" -> the managers' notes of that day. */
    public final Map<String, String> dayNotes = new LinkedHashMap<>();
    /** "sitePk weekStart" of the published weeks. */
    public final List<String> posted = new ArrayList<>();
    /** The seeded user's employee and home site. */
    public final long userEmpPk, homeSitePk;

    ScheduleActions(StandInState state) {
        this.state = state;
        BY_STATE.put(state, this);
        StandInState.CustUser user = state.custUsers.values().iterator().next();
        StandInState.Employee me = state.employees.get(user.employeePk);
        StandInState.Login login = state.logins.get(user.loginPk);
        StandInState.Customer customer = state.customers.get(user.customerPk);
        customer.settings.put("enableSwapShift", true);
        customer.settings.put("enableDeptFilterSch", true);
        customer.settings.put("enforceMinorSchedule", true);
        customer.settings.put("showTimeOffTempAvalAprvModel", true);
        homeSitePk = me.homeSitePk;
        userEmpPk = me.pk;
        emp(me.pk, homeSitePk, login.title(), login.email).skills.putAll(Map.of("Supervisor", 4, "Cashier", 3));
        // Jordan Lee is Jordan's own employee in the organisation (AccountActions).
        Emp jordan = emp(AccountActions.jordan(state, user.customerPk).employeePk, homeSitePk, "Jordan Lee", "jordan.lee@example.com");
        jordan.skills.put("Cook", 3);
        Emp sam = emp(state.nextPk(), homeSitePk, "Sam Carter", null);
        sam.skills.put("Cashier", 2);
        sam.minor = true;
        sam.hardStop = true;
        emp(state.nextPk(), me.sitePks.get(1), "Priya Shah", "priya.shah@example.com");

        LocalDate week = weekStart(today());
        for (int w = 0; w < 2; w++, week = week.plusWeeks(1)) {
            posted.add(homeSitePk + " " + week);
            for (int d = 0; d < 7; d++) {
                LocalDate day = week.plusDays(d);
                shift(me.pk, day, 36, 68, "Supervisor", "Front", "#1E88E5").breaks.add(new int[]{720, 750, 1});
                shift(jordan.pk, day, 32, 64, "Cook", "Kitchen", "#E53935").breaks.add(new int[]{600, 615, 0});
                if (d % 2 == 0)
                    shift(sam.pk, day, 64, 80, "Cashier", "Front", "#43A047");
            }
            shift(null, week.plusDays(3), 68, 88, "Cook", "Kitchen", "#E53935");
            dayNotes.put(homeSitePk + " " + week.plusDays(1), "Delivery at 9 AM: two people on the dock.");
            // Friday's supervisor shift ends with two hours at the register.
            Shift friday = shiftOf(me.pk, week.plusDays(5));
            for (int[] part : new int[][]{{36, 60}, {60, 68}}) {
                Shift p = shift(me.pk, friday.date, part[0], part[1], part[0] == 36 ? "Supervisor" : "Cashier", "Front", "#1E88E5");
                shifts.remove(p.pk);
                friday.parts.add(p);
            }
        }
        // The store closes on the first day of the week after the seeded two.
        state.sites.get(homeSitePk).closedDays.add(week);
        // Requests to act on in the next week: Sam asks Jordan to swap (Jordan agreed), Jordan
        // asks the user to swap, an unassigned Cashier shift accepted by Sam (on a day he has no
        // shift), and a Cashier shift offered to the user (an offer goes to holders of the shift's
        // position).
        LocalDate next = weekStart(today()).plusWeeks(1);
        Swap swap = new Swap();
        swap.pk = state.nextPk();
        swap.shiftPk = shiftOf(sam.pk, next.plusDays(4)).pk;
        swap.fromEmpPk = sam.pk;
        swap.toEmpPk = jordan.pk;
        swap.requestedShiftPks.add(shiftOf(jordan.pk, next.plusDays(5)).pk);
        swap.requestedShiftPks.add(shiftOf(jordan.pk, next.plusDays(6)).pk);
        swap.status = "Accepted";
        swaps.put(swap.pk, swap);
        Swap askedOfMe = new Swap();
        askedOfMe.pk = state.nextPk();
        askedOfMe.shiftPk = shiftOf(jordan.pk, next.plusDays(1)).pk;
        askedOfMe.fromEmpPk = jordan.pk;
        askedOfMe.toEmpPk = me.pk;
        askedOfMe.requestedShiftPks.add(shiftOf(me.pk, next.plusDays(1)).pk);
        swaps.put(askedOfMe.pk, askedOfMe);
        Shift open = shift(null, next.plusDays(1), 70, 86, "Cashier", "Front", "#43A047");
        open.offers.put(sam.pk, 1);
        Shift forMe = shift(null, next.plusDays(4), 20, 32, "Cashier", "Front", "#43A047");
        forMe.offers.put(me.pk, 0);
    }

    /** The actions registered on the server that keeps this state, for tests to check. */
    public static ScheduleActions of(StandInState state) {
        return BY_STATE.get(state);
    }

    private Emp emp(long pk, long sitePk, String title, String email) {
        Emp e = new Emp();
        e.pk = pk;
        e.sitePk = sitePk;
        e.title = title;
        e.email = email;
        emps.put(pk, e);
        return e;
    }

    private Shift shift(Long empPk, LocalDate date, int start, int end, String position, String dept, String color) {
        Shift s = new Shift();
        s.pk = state.nextPk();
        s.sitePk = empPk == null ? homeSitePk : emps.get(empPk).sitePk;
        s.empPk = empPk;
        s.date = date;
        s.startIndex = start;
        s.endIndex = end;
        s.position = position;
        s.dept = dept;
        s.color = color;
        shifts.put(s.pk, s);
        return s;
    }

    public Shift shiftOf(long empPk, LocalDate date) {
        for (Shift s : shifts.values()) {
            if (s.empPk != null && s.empPk == empPk && s.date.equals(date))
                return s;
        }
        return null;
    }

    public LocalDate today() {
        return Instant.ofEpochMilli(state.now()).atZone(ZoneId.of("America/New_York")).toLocalDate();
    }

    /** The first day of date's week, as ClockActions counts it. */
    public LocalDate weekStart(LocalDate date) {
        return ClockActions.of(state).weekStart(date);
    }

    private Shift shift(Call c) {
        Long pk = c.lng("headerID");
        Shift s = pk == null ? null : shifts.get(pk);
        if (s == null)
            throw new Fail("This shift no longer exists.");
        return s;
    }

    private boolean overlaps(long empPk, Shift shift) {
        for (Shift s : shifts.values()) {
            if (s != shift && s.empPk != null && s.empPk == empPk && s.date.equals(shift.date)
                    && s.startIndex < shift.endIndex && shift.startIndex < s.endIndex)
                return true;
        }
        return false;
    }

    private int weekMinutes(long empPk, LocalDate date) {
        int mnts = 0;
        for (Shift s : shifts.values()) {
            if (s.empPk != null && s.empPk == empPk && weekStart(s.date).equals(weekStart(date)))
                mnts += (s.endIndex - s.startIndex) * 15;
        }
        return mnts;
    }

    private Map<String, Object> shiftJson(Shift s, LocalDate week) {
        List<Object> breaks = new ArrayList<>();
        for (int[] b : s.breaks)
            breaks.add(obj("startTime", b[0], "endTime", b[1], "breakType", b[2] == 1 ? "Meal" : "Rest", "busiDate", s.date.toString()));
        Emp e = s.empPk == null ? null : emps.get(s.empPk);
        List<Object> parts = new ArrayList<>();
        for (Shift p : s.parts)
            parts.add(shiftJson(p, week));
        return obj("primaryKey", s.pk, "empPk", s.empPk, "dayIndex", (int) (s.date.toEpochDay() - week.toEpochDay()),
                "busiDate", s.date.toString(), "startIndex", s.startIndex, "endIndex", s.endIndex,
                "eoLkJobPosition_positionTitle", s.position, "eoLkJobPosition_depTitle", s.dept, "positionColor", s.color,
                "siteID", state.sites.get(s.sitePk).name, "storeName", state.sites.get(s.sitePk).name,
                "siteName", state.sites.get(s.sitePk).name, "eoEmpMain_title", e == null ? null : e.title,
                "isMinor", e != null && e.minor, "isYouth", e != null && e.youth, "breakArray", breaks, "eoEmpShiftArray", parts);
    }

    private Map<String, Object> empJson(Emp e) {
        return obj("primaryKey", e.pk, "title", e.title, "emailID", e.email, "isMinor", e.minor, "isYouth", e.youth);
    }

    /** The week holding busiDate at the site: days with notes, employees, shifts, departments. */
    @Action("scheduleForWeekOfSite")
    Object scheduleForWeekOfSite(Call c) {
        long sitePk = c.lng("headerID");
        LocalDate week = weekStart(LocalDate.parse(c.str("busiDate")));
        List<Object> days = new ArrayList<>(), empList = new ArrayList<>(), shiftList = new ArrayList<>(), depts = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            LocalDate day = week.plusDays(d);
            days.add(obj("primaryKey", day.toEpochDay(), "dayIndex", d, "busiDate", day.toString(), "isClosedDay", state.sites.get(sitePk).closedDays.contains(day),
                    "dayNotesArray", obj("busiDate", day.toString(), "managerNotes", dayNotes.get(sitePk + " " + day))));
        }
        List<String> deptNames = new ArrayList<>();
        long me = me(c);
        boolean manager = manages(me, sitePk);
        for (Shift s : shifts.values()) {
            if (s.sitePk != sitePk || weekStart(s.date).compareTo(week) != 0)
                continue;
            Map<String, Object> json = shiftJson(s, week);
            // Who does not manage the site only reads its shifts; his own keeps its swap and offer.
            json.put("isReadOnly", !manager && (s.empPk == null || s.empPk != me));
            shiftList.add(json);
            if (!deptNames.contains(s.dept)) {
                deptNames.add(s.dept);
                depts.add(obj("primaryKey", (long) deptNames.size(), "depTitle", s.dept));
            }
        }
        for (Emp e : emps.values()) {
            if (e.sitePk == sitePk)
                empList.add(empJson(e));
        }
        return obj("primaryKey", sitePk * 100000 + week.toEpochDay(), "isPosted", posted.contains(sitePk + " " + week),
                "eoSchDayMainArray", days, "eoEmpMainArray", empList, "eoEmpShiftArray", shiftList, "deptArray", depts);
    }

    @Action("deleteShiftObject")
    Object deleteShiftObject(Call c) {
        Shift s = shift(c);
        if (!manages(me(c), s.sitePk))
            throw new Fail("Only a manager of the store may delete its shifts.");
        shifts.remove(s.pk);
        // The swaps asked for the shift go with it; the others no longer name it.
        swaps.values().forEach(w -> w.requestedShiftPks.remove(Long.valueOf(s.pk)));
        swaps.values().removeIf(w -> w.shiftPk == s.pk || w.requestedShiftPks.isEmpty());
        return reply(null, "The shift was deleted.");
    }

    @Action("publishShift")
    Object publishShift(Call c) {
        long id = c.lng("headerID");
        String key = (id / 100000) + " " + LocalDate.ofEpochDay(id % 100000);
        if (!posted.contains(key))
            posted.add(key);
        return reply(null, "The schedule was published.");
    }

    /** Coworkers at the shift's site who hold its position and have no overlapping shift that day. */
    @Action("eligibleEmpForShiftOffer")
    Object eligibleEmpForShiftOffer(Call c) {
        Shift s = shift(c);
        List<Object> list = new ArrayList<>();
        for (Emp e : emps.values()) {
            if (e.sitePk != s.sitePk || (s.empPk != null && s.empPk == e.pk) || !e.skills.containsKey(s.position) || overlaps(e.pk, s))
                continue;
            Integer offer = s.offers.get(e.pk);
            list.add(obj("empPk", e.pk, "title", e.title, "emailID", e.email, "isMinor", e.minor,
                    "isOfferAccepted", offer == null ? -2 : offer, "noOfMinsScheduledForEmp", weekMinutes(e.pk, s.date)));
        }
        return obj("availableEmployees", list);
    }

    @Action({"offerShift", "unassignEmpAndOfferShift"})
    Object offerShift(Call c) {
        Shift s = shift(c);
        if ("unassignEmpAndOfferShift".equals(c.actionID))
            s.empPk = null;
        for (Long pk : longs(c.json("empMainPKArray")))
            s.offers.putIfAbsent(pk, 0);
        for (Long pk : longs(c.json("cancelShiftOfferIDArray")))
            s.offers.remove(pk);
        return reply(shiftJson(s, weekStart(s.date)), "The shift was offered.");
    }

    @Action("updateShiftObject")
    Object updateShiftObject(Call c) {
        Shift s = shift(c);
        long empPk = c.lng("eoEmpMain");
        if (overlaps(empPk, s))
            throw new Fail(emps.get(empPk).title + " already works at that time.");
        s.empPk = empPk;
        s.offers.clear();
        return reply(null, "The shift was assigned to " + emps.get(empPk).title + ".");
    }

    private static List<Long> longs(JsonElement e) {
        List<Long> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray())
                list.add(x.getAsLong());
        }
        return list;
    }

    /** Coworkers at the shift's site with a shift of their own still to come. */
    @Action("eligibleEmpForSwapShift")
    Object eligibleEmpForSwapShift(Call c) {
        Shift s = shift(c);
        List<Object> list = new ArrayList<>();
        for (Emp e : emps.values()) {
            if (e.sitePk == s.sitePk && e.pk != s.empPk && !futureShifts(e.pk).isEmpty())
                list.add(obj("empPk", e.pk, "title", e.title, "emailID", e.email, "isMinor", e.minor, "isYouth", e.youth));
        }
        return obj("availableEmployees", list);
    }

    private List<Shift> futureShifts(long empPk) {
        List<Shift> list = new ArrayList<>();
        for (Shift s : shifts.values()) {
            if (s.empPk != null && s.empPk == empPk && s.date.isAfter(today()))
                list.add(s);
        }
        return list;
    }

    private Swap pendingSwap(long shiftPk, long toEmpPk) {
        for (Swap w : swaps.values()) {
            if (w.shiftPk == shiftPk && w.toEmpPk == toEmpPk && w.status.equals("Pending"))
                return w;
        }
        return null;
    }

    /** The coworker's coming shifts by week, those of a pending request to them marked. */
    @Action("getScheduleForSwapShift")
    Object getScheduleForSwapShift(Call c) {
        Shift mine = shift(c);
        long toEmpPk = c.lng("swapShiftToEmpPK");
        Swap pending = pendingSwap(mine.pk, toEmpPk);
        Map<LocalDate, List<Object>> weeks = new LinkedHashMap<>();
        for (Shift s : futureShifts(toEmpPk)) {
            Map<String, Object> json = shiftJson(s, weekStart(s.date));
            json.put("isSwapRequested", pending != null && pending.requestedShiftPks.contains(s.pk));
            weeks.computeIfAbsent(weekStart(s.date), k -> new ArrayList<>()).add(json);
        }
        List<Object> weekList = new ArrayList<>();
        weeks.forEach((week, list) -> weekList.add(obj("busiDate", week.toString(), "eoEmpShiftArray", list)));
        return obj("primaryKey", mine.pk, "toEmpPK", toEmpPk, "isSwapRequested", pending != null, "eoEmpShiftSwapArray", weekList);
    }

    @Action("swapShift")
    Object swapShift(Call c) {
        Shift mine = shift(c);
        long toEmpPk = c.lng("toEmpPK");
        List<Long> wanted = longs(c.json("requestedShiftSwapIDArray"));
        if (wanted.isEmpty())
            throw new Fail("Pick at least one shift to swap.");
        Swap w = pendingSwap(mine.pk, toEmpPk);
        if (w == null) {
            w = new Swap();
            w.pk = state.nextPk();
            w.shiftPk = mine.pk;
            w.fromEmpPk = mine.empPk;
            w.toEmpPk = toEmpPk;
            swaps.put(w.pk, w);
        }
        w.requestedShiftPks.clear();
        w.requestedShiftPks.addAll(wanted);
        return reply(obj("primaryKey", mine.pk), "Your swap request was sent to " + emps.get(toEmpPk).title + ".");
    }

    @Action("cancelSwapShift")
    Object cancelSwapShift(Call c) {
        Swap w = pendingSwap(shift(c).pk, c.lng("toEmpPK"));
        if (w == null)
            throw new Fail("There is no swap request to cancel.");
        swaps.remove(w.pk);
        return reply(null, "Your swap request was cancelled.");
    }

    // ---------------------------------------------------------------- requests and approvals

    /** A request row (EOEmpShiftOffer) for a swap. */
    private Map<String, Object> swapJson(Swap w) {
        Shift s = shifts.get(w.shiftPk);
        Emp from = emps.get(s.empPk), to = emps.get(w.toEmpPk);
        // The coworker takes the asker's shift whichever of his own is chosen.
        List<Object> stops = hardStops(to, s);
        List<Object> offered = new ArrayList<>();
        for (Long pk : w.requestedShiftPks) {
            Map<String, Object> json = shiftJson(shifts.get(pk), weekStart(shifts.get(pk).date));
            // The row's key names the swap as well as the shift (swap pk * 100000 + shift pk).
            json.put("primaryKey", w.pk * 100000 + pk);
            json.put("ttlSchMnts", weekMinutes(to.pk, s.date));
            json.put("ttProjMins", weekMinutes(to.pk, s.date) + (s.endIndex - s.startIndex) * 15 - (shifts.get(pk).endIndex - shifts.get(pk).startIndex) * 15);
            json.put("alertList", stops);
            offered.add(json);
        }
        Map<String, Object> accepted = obj("primaryKey", w.pk, "eoEmpOffer_title", to.title, "isMinor", to.minor,
                "isEmpHavingHardStopViolations", !stops.isEmpty(), "swapSchDetail", offered);
        return offerRow(w.pk, s, from, true, List.of(accepted));
    }

    /** A request row for an offered shift, with its accepters. */
    private Map<String, Object> offerJson(Shift s) {
        List<Object> accepted = new ArrayList<>();
        s.offers.forEach((pk, st) -> {
            if (st == 1) {
                Emp e = emps.get(pk);
                List<Object> stops = hardStops(e, s);
                accepted.add(obj("primaryKey", s.pk * 10000 + pk, "eoEmpOffer_title", e.title, "isMinor", e.minor,
                        "isEmpHavingHardStopViolations", !stops.isEmpty(), "ttProjMins", weekMinutes(pk, s.date) + (s.endIndex - s.startIndex) * 15,
                        "alertList", stops));
            }
        });
        return offerRow(s.pk, s, emps.get(s.empPk), false, accepted);
    }

    /** The hard stop of a minor flagged hardStop who would take the shift: one that ends after 7 PM. */
    private static List<Object> hardStops(Emp e, Shift s) {
        if (!e.hardStop || s.endIndex <= 19 * 4)
            return List.of();
        String end = LocalTime.MIDNIGHT.plusMinutes(s.endIndex * 15L).format(DateTimeFormatter.ofPattern("h:mm a", Locale.US));
        return List.of(obj("alertDesc", "Minor: shift ends at " + end + ", after 7 PM", "isHardStop", true));
    }

    private Map<String, Object> offerRow(long pk, Shift s, Emp by, boolean swap, List<Object> accepted) {
        return obj("primaryKey", pk, "title", by == null ? null : by.title, "eoEmpMain_title", by == null ? null : by.title,
                "empPk", by == null ? 0 : by.pk, "isSwap", swap, "startIndex", s.startIndex, "endIndex", s.endIndex,
                "eoSchDayMain_busiDate", s.date.toString(), "eoLkJobPosition_positionTitle", s.position,
                "storeNumber", state.sites.get(s.sitePk).name, "isMinor", by != null && by.minor, "skillLevelForPosition", skillLevel(s, by),
                "ttlAccepted", accepted.size(), swap ? "acceptedShiftSwapArray" : "acceptedShiftOfferArray", accepted);
    }

    /** The offering employee's level in the shift's position; without one, the first accepter's who holds the position. */
    private Integer skillLevel(Shift s, Emp by) {
        if (by != null)
            return by.skills.get(s.position);
        return s.offers.entrySet().stream().filter(o -> o.getValue() == 1).map(o -> emps.get(o.getKey()).skills.get(s.position))
                .filter(Objects::nonNull).findFirst().orElse(null);
    }

    /** The signed-in user's employee. */
    private long me(Call c) {
        return TimeOffActions.of(state).employeePk(c);
    }

    /** Whether the employee is a manager of the site's team (whose home site it is, as TimeOffActions.inTeam decides). */
    private boolean manages(long empPk, long sitePk) {
        StandInState.Employee e = state.employees.get(empPk);
        return e.manager && e.homeSitePk == sitePk;
    }

    /**
     * Needing the signed-in manager's approval (answered swaps and accepted offers of the team's
     * site, the team's pending time off and temporary availabilities), and awaiting the signed-in
     * user's answer.
     */
    @Action("shiftRequests")
    Object shiftRequests(Call c) {
        long me = me(c);
        List<Object> needing = new ArrayList<>(), awaiting = new ArrayList<>();
        for (Swap w : swaps.values()) {
            if (w.status.equals("Accepted") && manages(me, shifts.get(w.shiftPk).sitePk))
                needing.add(swapJson(w));
            else if (w.status.equals("Pending") && w.toEmpPk == me)
                awaiting.add(swapJson(w));
        }
        for (Shift s : shifts.values()) {
            if (s.offers.containsValue(1) && manages(me, s.sitePk))
                needing.add(offerJson(s));
            if (Integer.valueOf(0).equals(s.offers.get(me)))
                awaiting.add(offerRow(s.pk, s, emps.get(s.empPk), false, List.of()));
        }
        Map<String, Object> answer = obj("needingActionArray", needing, "awaitingActionArray", awaiting);
        answer.putAll(TimeOffActions.of(state).teamPending(c));
        return answer;
    }

    /**
     * Approves a swap by one of the coworker's shifts (headerID = swap pk * 100000 + shift pk): the
     * two shifts change hands, while each is still held by the one who agreed to give it.
     */
    @Action("approveShiftSwap")
    Object approveShiftSwap(Call c) {
        long id = c.lng("headerID"), theirsPk = id % 100000;
        Swap w = swaps.get(id / 100000);
        if (w == null || !w.status.equals("Accepted") || !w.requestedShiftPks.contains(theirsPk))
            throw new Fail("This swap request is no longer open.");
        Shift mine = shifts.get(w.shiftPk), theirs = shifts.get(theirsPk);
        if (!Long.valueOf(w.fromEmpPk).equals(mine.empPk) || !Long.valueOf(w.toEmpPk).equals(theirs.empPk))
            throw new Fail("This swap request is no longer open.");
        Emp to = emps.get(w.toEmpPk);
        if (to.minor && !hardStops(to, mine).isEmpty() && Boolean.TRUE.equals(state.customers.values().iterator().next().settings.get("enforceMinorSchedule")))
            throw new Fail("The swap would break a minor-law rule for " + to.title + ".");
        theirs.empPk = mine.empPk;
        mine.empPk = w.toEmpPk;
        w.status = "Approved";
        return reply(null, "The swap was approved.");
    }

    @Action("disApproveShiftSwap")
    Object disApproveShiftSwap(Call c) {
        Swap w = swaps.get(c.lng("headerID"));
        if (w == null)
            throw new Fail("This swap request is no longer open.");
        w.status = "Rejected";
        return reply(null, "The swap request was cancelled.");
    }

    @Action("disApproveShiftOffer")
    Object disApproveShiftOffer(Call c) {
        shift(c).offers.clear();
        return reply(null, "The offer was cancelled.");
    }

    /** Gives an offered shift to one accepter (headerID = shift pk * 10000 + employee pk). */
    @Action("approveShiftOffer")
    Object approveShiftOffer(Call c) {
        long id = c.lng("headerID");
        Shift s = shifts.get(id / 10000);
        long empPk = id % 10000;
        if (s == null || !Integer.valueOf(1).equals(s.offers.get(empPk)))
            throw new Fail("This offer is no longer open.");
        s.empPk = empPk;
        s.offers.clear();
        return reply(null, "The shift was given to " + emps.get(empPk).title + ".");
    }

    @Action({"acceptShiftOffer", "rejectShiftOffer"})
    Object answerShiftOffer(Call c) {
        Shift s = shift(c);
        long me = me(c);
        if (!s.offers.containsKey(me))
            throw new Fail("This offer is no longer open.");
        boolean accept = c.actionID.startsWith("accept");
        s.offers.put(me, accept ? 1 : 4);
        return reply(null, accept ? "You accepted the shift; a manager will confirm." : "You declined the shift.");
    }

    @Action({"acceptShiftSwap", "rejectShiftSwap"})
    Object answerShiftSwap(Call c) {
        Swap w = swaps.get(c.lng("headerID"));
        if (w == null || !w.status.equals("Pending") || w.toEmpPk != me(c))
            throw new Fail("This swap request is no longer open.");
        w.status = c.actionID.startsWith("accept") ? "Accepted" : "Rejected";
        return reply(null, w.status.equals("Accepted") ? "You agreed to the swap; a manager will confirm." : "You declined the swap.");
    }
}
