/*
 * Stands in for the backend's notification services: the user's notification preferences
 * (getData of the EOCustUser profile section, updateNotifPref, updateNotifPrefClock) and the
 * employee notifications service at employeeNotifData (counts by employee and by category, and
 * the take-action post). State is kept in memory, seeded from StandInState's users.
 */
package standin;

import static standin.StandInServer.obj;
import static standin.StandInServer.reply;

import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Action;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInState.CustUser;
import standin.StandInState.Customer;

public class NotificationActions {

    /** The preference fields of each section, as the app's preference assets name them. */
    public static final List<String> SCHEDULE_KEYS = List.of("isSchPublishNotif", "isSchPublishEmail", "isShiftChangeNotif",
            "isShiftChangeEmail", "isShiftOfferNotif", "isTimeOffNotif", "isTimeOffEmail");
    public static final List<String> CLOCK_KEYS = List.of("isMissedPunchNotif", "isMissedPunchEmail", "isBreakDueNotif",
            "isPunchEditNotif", "isPunchEditEmail");
    static final String SCHEDULE_SECTION = "scheduleNotifPref", CLOCK_SECTION = "clockNotifPref", FLAGS_SECTION = "notifPrefData";

    /** A user's preferences: the user-level switches, consent and each preference field. */
    public static class Prefs {
        public boolean enableNotification = true, enableEmail = true, consentAccepted;
        public final Map<String, Boolean> values = new LinkedHashMap<>();
    }

    /** One employee notification; open until a manager takes action on it. */
    public static class EmpNotification {
        public long pk;
        public String employee, group, groupDesc;
        public LocalDate due;
        public boolean open = true;
        public final List<Map<String, Object>> fields = new ArrayList<>();
    }

    private static final Map<String, String> GROUPS = Map.of(
            "PENDING_DISCIPLINARY_APPROVAL", "Pending disciplinary approval",
            "PENDING_COMMENDATION_APPROVAL", "Pending commendation approval",
            "CERTIFICATE_EXPIRY", "Certificate expiring");

    private final StandInState state;
    public final Map<Long, Prefs> prefs = new LinkedHashMap<>();
    /** Organisation-level email switch per customer (push comes from the customer's settings). */
    public final Map<Long, Boolean> orgEmail = new LinkedHashMap<>();
    public final List<EmpNotification> empNotifications = new ArrayList<>();
    private long nextPk = 9000;

    public NotificationActions(StandInState state) {
        this.state = state;
        for (CustUser user : state.custUsers.values()) {
            Prefs p = new Prefs();
            for (String key : SCHEDULE_KEYS)
                p.values.put(key, key.endsWith("Notif"));
            for (String key : CLOCK_KEYS)
                p.values.put(key, key.endsWith("Notif"));
            prefs.put(user.pk, p);
        }
        for (Customer customer : state.customers.values())
            orgEmail.put(customer.pk, true);
        LocalDate today = today();
        add("Alex Morgan", "PENDING_COMMENDATION_APPROVAL", today.plusDays(4), 5, 0.0);
        add("Jordan Lee", "PENDING_DISCIPLINARY_APPROVAL", today.minusDays(2), 3, 0.0);
        add("Jordan Lee", "CERTIFICATE_EXPIRY", today.plusDays(10), 0, 45.5);
        add("Sam Patel", "PENDING_DISCIPLINARY_APPROVAL", today.plusDays(1), 2, 0.0);
    }

    private void add(String employee, String group, LocalDate due, int points, double amount) {
        EmpNotification n = new EmpNotification();
        n.pk = ++nextPk;
        n.employee = employee;
        n.group = group;
        n.groupDesc = GROUPS.get(group);
        n.due = due;
        n.fields.add(field("primary key", "INTEGER", true, n.pk));
        n.fields.add(field("Employee", "STRING", true, employee));
        n.fields.add(field("Due date", "DATE", true, due.toString()));
        n.fields.add(field("Amount", "DOUBLE", true, amount));
        n.fields.add(field("Points", "INTEGER", false, points));
        n.fields.add(field("Comments", "STRING", false, ""));
        empNotifications.add(n);
    }

    private static Map<String, Object> field(String name, String type, boolean readOnly, Object value) {
        return obj("friendlyName", name, "dataType", type, "isReadOnly", readOnly, "value", value);
    }

    private LocalDate today() {
        return LocalDate.ofInstant(state.clock.instant(), ZoneOffset.UTC);
    }

    // ---------------------------------------------------------------- preferences

    private CustUser user(Call c) {
        Long pk = c.lng("headerID");
        CustUser user = pk == null ? null : state.custUsers.get(pk);
        if (user == null)
            throw new Fail("Unknown user.");
        return user;
    }

    /** The section's map as the preference screens read it: switches, consent and its fields. */
    private Map<String, Object> section(CustUser user, List<String> keys) {
        Prefs p = prefs.get(user.pk);
        Customer customer = state.customers.get(user.customerPk);
        Map<String, Object> map = obj("primaryKey", user.pk,
                "eoCustomer_enableNotification", Boolean.TRUE.equals(customer.settings.get("isEnableNotification")),
                "eoCustomer_enableEmail", orgEmail.getOrDefault(customer.pk, false),
                "enableNotification", p.enableNotification, "enableEmail", p.enableEmail,
                "isEmpConsentEnable", p.consentAccepted,
                "empConsentMessage", "I agree to receive work notifications from " + customer.org + " by push and email.");
        for (String key : keys)
            map.put(key, p.values.get(key));
        return map;
    }

    @Action("getData")
    Object getData(Call c) {
        if (!"EOCustUser_Profile".equals(c.str("serialID")) || c.str("id") == null)
            throw new Fail("No such data.");
        CustUser user = user(c);
        return obj(c.str("id"), obj(SCHEDULE_SECTION, section(user, SCHEDULE_KEYS), CLOCK_SECTION, section(user, CLOCK_KEYS),
                FLAGS_SECTION, section(user, List.of())));
    }

    @Action("updateNotifPref")
    Object updateNotifPref(Call c) {
        return update(c, SCHEDULE_KEYS);
    }

    @Action("updateNotifPrefClock")
    Object updateNotifPrefClock(Call c) {
        return update(c, CLOCK_KEYS);
    }

    private Object update(Call c, List<String> keys) {
        CustUser user = user(c);
        Prefs p = prefs.get(user.pk);
        if (c.bool("isEmpConsentEnable"))
            p.consentAccepted = true;
        for (String key : keys) {
            if (c.str(key) != null)
                p.values.put(key, c.bool(key));
        }
        return reply(section(user, keys), "Your notification preferences are saved.");
    }

    // ---------------------------------------------------------------- employee notifications

    @Action("getEmpWiseNotification")
    Object empWise(Call c) {
        return obj("ersHHNotifHdrArray", groups(true));
    }

    @Action("getCategoryWiseNotification")
    Object categoryWise(Call c) {
        return obj("ersHHNotifCatHdrArray", groups(false));
    }

    /** One row per employee (or category) with open notifications: its employee (or category), counts and details. */
    private List<Object> groups(boolean byEmployee) {
        Map<String, List<EmpNotification>> rows = new LinkedHashMap<>();
        for (EmpNotification n : empNotifications) {
            if (n.open)
                rows.computeIfAbsent(byEmployee ? n.employee : n.group, k -> new ArrayList<>()).add(n);
        }
        LocalDate today = today();
        DateTimeFormatter format = DateTimeFormatter.ofPattern("MMM d, yyyy");
        List<Object> list = new ArrayList<>();
        for (List<EmpNotification> items : rows.values()) {
            int past = 0;
            List<Object> details = new ArrayList<>();
            for (EmpNotification n : items) {
                boolean isPast = n.due.isBefore(today);
                past += isPast ? 1 : 0;
                details.add(obj("notifGroupOrID", n.group, "notifDesc", n.groupDesc, "empDesc", n.employee,
                        "dueDate", "Due " + n.due.format(format), "isPastDue", isPast, "dataArray", n.fields));
            }
            EmpNotification first = items.get(0);
            list.add(obj("empDesc", byEmployee ? first.employee : null, "notifDesc", byEmployee ? null : first.groupDesc, "notifCount", items.size(),
                    "countPast", past, "countRem", items.size() - past, "notifColorSortKey", past > 0 ? "red" : "orange",
                    "notifDetailArray", details));
        }
        return list;
    }

    /** Takes action on one open notification: its editable fields take the posted values and it closes. */
    @Action("takeEmpNotificationAction")
    Object takeAction(Call c) {
        Long pk = c.lng("primaryKey");
        EmpNotification n = null;
        for (EmpNotification e : empNotifications) {
            if (pk != null && e.pk == pk && e.group.equals(c.str("notifGroupOrID")))
                n = e;
        }
        if (n == null || !n.open)
            throw new Fail("This notification is no longer open.");
        JsonElement posted = c.json("dataArray");
        if (posted != null) {
            for (JsonElement e : posted.getAsJsonArray()) {
                String name = e.getAsJsonObject().get("friendlyName").getAsString();
                JsonElement value = e.getAsJsonObject().get("value");
                for (Map<String, Object> f : n.fields) {
                    if (f.get("friendlyName").equals(name) && !(Boolean) f.get("isReadOnly"))
                        f.put("value", value == null || value.isJsonNull() ? null : "STRING".equals(f.get("dataType"))
                                ? value.getAsString() : "INTEGER".equals(f.get("dataType")) ? (Object) value.getAsInt() : value.getAsDouble());
                }
            }
        }
        n.open = false;
        return reply(obj("primaryKey", n.pk), "Action saved.");
    }
}
