/*
 * Stands in for the backend's user and coworker services of the app instance, which can't be had
 * here: the user's profile and picture (getProfileData, updateProfileImage, the picture's presigned
 * URL, and the picture file itself), the company password change, the coworker directory of the
 * seeded organisations (contacts, the mass phone and email update, and the mass email invitation of
 * coworkers who have not joined the app yet), and the employee's certifications.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.StandInServer.Action;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInState.CustUser;
import standin.StandInState.Customer;
import standin.StandInState.Login;
import standin.StandInState.Session;

public class ProfileActions {

    /** A coworker in one organisation; those who have not joined the app can be invited. */
    public static class Coworker {
        public long pk, customerPk, sitePk;
        public String firstName, lastName, email;
        public boolean joined, invited;
        /** The login of a coworker who is a user (Alex, Jordan); phone numbers are ten digits for +1. */
        public Long loginPk;
        public String phone, isdCode = "+1";
        public boolean minor, youth, shared;

        String title() {
            return firstName + " " + lastName;
        }
    }

    /** A certification of an employee, valid up to a date; status is null, APPLIED or COMPLETED. */
    public static class Certificate {
        public long pk, employeePk;
        public LocalDate validUpTo;
        public String type, status;
    }

    /** A stored profile picture of a user. */
    public static class Picture {
        public long pk;
        public int version;
        public String fileName, fileType;
        public byte[] bytes;
    }

    private static final Map<StandInState, ProfileActions> BY_STATE = new WeakHashMap<>();

    private final StandInState state;
    public final Map<Long, Coworker> coworkers = new LinkedHashMap<>();
    public final Map<Long, Certificate> certificates = new LinkedHashMap<>();
    /** Profile pictures by the user's customer-user pk. */
    public final Map<Long, Picture> pictures = new LinkedHashMap<>();
    private final HttpServer http;

    ProfileActions(StandInState state, HttpServer http) {
        this.state = state;
        this.http = http;
        // Picture files are served as they are, outside the envelope.
        http.createContext("/profile-images/", this::servePicture);
        BY_STATE.put(state, this);
        // The seeded user's organisation: the user's own employee record plus coworkers at its two sites.
        StandInState.CustUser user = state.custUsers.values().iterator().next();
        StandInState.Employee emp = state.employees.get(user.employeePk);
        StandInState.Login login = state.logins.get(user.loginPk);
        long home = emp.sitePks.get(0), other = emp.sitePks.get(1);
        joinedUser(user.customerPk, home, login);
        joinedUser(user.customerPk, home, state.login(AccountActions.EMAIL_2));
        coworker(user.customerPk, home, "Sam", "Carter", null).minor = true;
        coworker(user.customerPk, other, "Priya", "Shah", "priya.shah@example.com").youth = true;
        Coworker taylor = coworker(user.customerPk, other, "Taylor", "Brooks", "taylor.brooks@example.com");
        taylor.joined = true;
        taylor.shared = true;
        taylor.phone = "3125550190";
        // Northwind Central's store: its user login (Alex), a coworker who has joined and two to invite.
        CustUser central = state.custUsers.values().stream().filter(u -> u.userLogin).findFirst().get();
        long store = state.employees.get(central.employeePk).homeSitePk;
        joinedUser(central.customerPk, store, login);
        Coworker chris = coworker(central.customerPk, store, "Chris", "Walsh", "chris.walsh@example.com");
        chris.joined = true;
        chris.phone = "2025550161";
        coworker(central.customerPk, store, "Elena", "Ruiz", "elena.ruiz@example.com");
        coworker(central.customerPk, store, "Omar", "Haddad", "omar.haddad@example.com");
        LocalDate today = today(home);
        certificate(emp.pk, "Food Handler", today.plusYears(2), "COMPLETED");
        certificate(emp.pk, "Forklift Operation", today.plusMonths(15), null);
        certificate(emp.pk, "First Aid", today.minusMonths(2), null);
    }

    private LocalDate today(long sitePk) {
        return LocalDate.ofInstant(state.clock.instant(), ZoneId.of(state.sites.get(sitePk).timezone));
    }

    private void certificate(long employeePk, String type, LocalDate validUpTo, String status) {
        Certificate c = new Certificate();
        c.pk = state.nextPk();
        c.employeePk = employeePk;
        c.type = type;
        c.validUpTo = validUpTo;
        c.status = status;
        certificates.put(c.pk, c);
    }

    /** The actions registered on the server that keeps this state, for tests to check. */
    public static ProfileActions of(StandInState state) {
        return BY_STATE.get(state);
    }

    private Coworker coworker(long customerPk, long sitePk, String firstName, String lastName, String email) {
        Coworker c = new Coworker();
        c.pk = state.nextPk();
        c.customerPk = customerPk;
        c.sitePk = sitePk;
        c.firstName = firstName;
        c.lastName = lastName;
        c.email = email;
        coworkers.put(c.pk, c);
        return c;
    }

    /** A coworker who is the login's user, joined with its email and mobile. */
    private void joinedUser(long customerPk, long sitePk, Login login) {
        Coworker c = coworker(customerPk, sitePk, login.firstName, login.lastName, login.email);
        c.joined = true;
        c.loginPk = login.pk;
        c.phone = login.mobile;
    }

    private Session session(Call c) {
        Session session = state.session(c.str("secureToken") != null ? c.str("secureToken") : c.header("AUTH_KEY"));
        if (session == null || !session.loggedIn)
            throw new Fail(401, "SESSION_EXPIRED", "Your session has expired. Please log in again.");
        return session;
    }

    /**
     * Emails an invitation to every coworker of the given stores who has an email, has not joined
     * and was not invited before; the organisation's invitation offer then ends.
     */
    @Action("inviteUsers")
    Object inviteUsers(Call c) {
        Session session = session(c);
        List<Long> stores = new ArrayList<>();
        if (c.json("storePkList") != null) {
            for (JsonElement e : c.json("storePkList").getAsJsonArray())
                stores.add(e.getAsLong());
        }
        int sent = 0;
        for (Coworker w : coworkers.values()) {
            if (w.customerPk == session.customerPk && stores.contains(w.sitePk) && w.email != null && !w.joined && !w.invited) {
                w.invited = true;
                sent++;
            }
        }
        Customer customer = state.customers.get(session.customerPk);
        customer.settings.put("showMassEmailInvitation", false);
        return StandInServer.reply(null, sent == 0 ? "Every coworker at your stores has already been invited."
                : "Invitations were emailed to " + sent + (sent == 1 ? " coworker." : " coworkers."));
    }

    // ---------------------------------------------------------------- profile and picture

    private String root() {
        java.net.InetAddress a = http.getAddress().getAddress();
        String host = a instanceof java.net.Inet6Address ? "[" + a.getHostAddress() + "]" : a.getHostAddress();
        return "http://" + host + ":" + http.getAddress().getPort();
    }

    /** The user named by headerID (a customer-user pk), who must be of the session's organisation. */
    private CustUser headerUser(Call c, Session session) {
        CustUser user = c.lng("headerID") == null ? null : state.custUsers.get(c.lng("headerID"));
        if (user == null || !Long.valueOf(user.customerPk).equals(session.customerPk))
            throw new Fail("This user is not in your organisation.");
        return user;
    }

    @Action("getProfileData")
    Object getProfileData(Call c) {
        CustUser user = headerUser(c, session(c));
        Login login = state.logins.get(user.loginPk);
        return StandInServer.obj("primaryKey", user.pk, "firstName", login.firstName, "lastName", login.lastName,
                "emailID", login.email, "phoneNumber", login.mobile, "isdCode", login.isdCode,
                "isEmailVerified", login.emailVerified, "isMobileVerified", login.mobileVerified);
    }

    /** Keeps the picture (one per user, replaced in place) and answers the URL it is served at. */
    @Action("updateProfileImage")
    Object updateProfileImage(Call c) {
        Session session = session(c);
        Long userPk = c.lng("fkUsrMainID") != null ? c.lng("fkUsrMainID") : c.lng("empNum");
        CustUser user = userPk == null ? null : state.custUsers.get(userPk);
        if (user == null || !Long.valueOf(user.customerPk).equals(session.customerPk))
            throw new Fail("This user is not in your organisation.");
        JsonObject file = c.json("attachmentDetail") == null ? null : c.json("attachmentDetail").getAsJsonObject();
        String type = file == null || !file.has("fileType") ? "" : file.get("fileType").getAsString();
        if (!type.startsWith("image/") || !file.has("data"))
            throw new Fail("Choose an image for your picture.");
        Picture picture = pictures.computeIfAbsent(user.pk, k -> new Picture());
        if (picture.pk == 0)
            picture.pk = state.nextPk();
        picture.bytes = Base64.getDecoder().decode(file.get("data").getAsString());
        picture.fileName = file.has("fileName") ? file.get("fileName").getAsString() : null;
        picture.fileType = type;
        picture.version++;
        return StandInServer.reply(StandInServer.obj("fileURL", pictureUrl(picture)), "Your profile picture has been updated.");
    }

    private String pictureUrl(Picture picture) {
        return root() + "/profile-images/" + picture.pk + "?v=" + picture.version;
    }

    /** GET .../getPresignedURL/<picture pk>: the URL the picture is served at now. */
    @Action({"loadCurrentUserProfileImg", "getPresignedURL"})
    Object presignedURL(Call c) {
        String pk = c.path.substring(c.path.lastIndexOf('/') + 1);
        for (Picture picture : pictures.values()) {
            if (String.valueOf(picture.pk).equals(pk))
                return StandInServer.obj("fileURL", pictureUrl(picture));
        }
        throw new Fail(404, "NOT_FOUND", "There is no such file.");
    }

    private void servePicture(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Picture found = null;
        synchronized (state) {
            for (Picture picture : pictures.values()) {
                if (path.endsWith("/" + picture.pk))
                    found = picture;
            }
        }
        byte[] bytes = found == null ? new byte[0] : found.bytes;
        if (found != null)
            ex.getResponseHeaders().set("Content-Type", found.fileType);
        ex.sendResponseHeaders(found == null ? 404 : 200, found == null ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---------------------------------------------------------------- password

    /** Changes the login's password of the session's company, after checking the old one. */
    @Action("AjaxBean_changePassword")
    Object changePassword(Call c) {
        Session session = session(c);
        Login login = state.login(StandInState.loginKey(c.str("emailID"), c.str("mobileNumber"), c.str("isdCode")));
        if (login == null || login.pk != session.loginPk)
            throw new Fail("This login ID is not yours.");
        String newPassword = c.str("newPassword");
        if (!String.valueOf(c.str("passwordHash")).equals(login.companyPasswords.get(session.companyPk)))
            throw new Fail(200, "INVALID_PASSWORD", "The old password is incorrect.");
        if (newPassword == null || !newPassword.equals(c.str("confirmPassword")))
            throw new Fail("The new and confirm passwords do not match.");
        login.companyPasswords.put(session.companyPk, newPassword);
        return StandInServer.reply(null, "Your password has been changed.");
    }

    // ---------------------------------------------------------------- contacts and their update

    private Map<String, Object> contact(Coworker w) {
        return StandInServer.obj("primaryKey", w.pk, "empName", w.title(), "title", w.title(), "emailID", w.email,
                "phoneNumber", w.phone, "cellNumber", w.phone, "isdCode", w.isdCode, "isMinor", w.minor,
                "isYouth", w.youth, "isShared", w.shared, "isEmailVerified", w.joined && w.email != null);
    }

    /** The coworkers of the session's organisation, the user left out. */
    @Action("contacts")
    Object contacts(Call c) {
        Session session = session(c);
        List<Object> list = new ArrayList<>();
        for (Coworker w : coworkers.values()) {
            if (w.customerPk == session.customerPk && !Long.valueOf(session.loginPk).equals(w.loginPk))
                list.add(contact(w));
        }
        return list;
    }

    /** Every coworker as an employee; those who have joined the app are users too. */
    @Action("getEmployeeAndUsers")
    Object getEmployeeAndUsers(Call c) {
        Session session = session(c);
        List<Object> employees = new ArrayList<>(), users = new ArrayList<>();
        for (Coworker w : coworkers.values()) {
            if (w.customerPk != session.customerPk)
                continue;
            employees.add(contact(w));
            if (w.joined)
                users.add(contact(w));
        }
        return StandInServer.obj("employees", employees, "users", users);
    }

    /**
     * Saves the phone numbers, ISD codes and emails of the "employees" or "users" rows, all or
     * none: a +1 number has ten digits, others 6 to 12; an email needs a name, @ and a domain.
     */
    @Action("massEmailPhoneUpdate")
    Object massEmailPhoneUpdate(Call c) {
        JsonElement rows = c.json("employees") != null ? c.json("employees") : c.json("users");
        List<Object[]> changes = new ArrayList<>();
        for (JsonElement e : rows == null ? new com.google.gson.JsonArray() : rows.getAsJsonArray()) {
            JsonObject row = e.getAsJsonObject();
            Coworker w = coworkers.get(row.get("primaryKey").getAsLong());
            if (w == null)
                throw new Fail("There is no contact " + row.get("primaryKey") + ".");
            String phone = text(row, "phoneNumber"), email = text(row, "emailID");
            String isd = text(row, "isdCode") != null ? text(row, "isdCode") : w.isdCode;
            String digits = phone == null ? null : phone.replaceAll("[^0-9]", "");
            if (digits != null && ("+1".equals(isd) ? digits.length() != 10 : digits.length() < 6 || digits.length() > 12))
                throw new Fail(phone + " is not a valid " + isd + " phone number for " + w.title() + ".");
            if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                throw new Fail(email + " is not a valid email ID for " + w.title() + ".");
            changes.add(new Object[]{w, digits, email, isd});
        }
        for (Object[] change : changes) {
            Coworker w = (Coworker) change[0];
            w.phone = (String) change[1];
            w.email = (String) change[2];
            w.isdCode = (String) change[3];
        }
        return StandInServer.reply(null, "Phone numbers and emails have been saved.");
    }

    private static String text(JsonObject row, String key) {
        JsonElement e = row.get(key);
        return e == null || e.isJsonNull() || e.getAsString().trim().isEmpty() ? null : e.getAsString().trim();
    }

    // ---------------------------------------------------------------- certifications

    /** The certifications of the employee of the user named by headerID; those past their date have expired. */
    @Action("getEmpCertificationArray")
    Object certifications(Call c) {
        CustUser user = headerUser(c, session(c));
        List<Object> list = new ArrayList<>();
        for (Certificate k : certificates.values()) {
            String date = k.validUpTo.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
            boolean expired = k.validUpTo.isBefore(today(state.employees.get(k.employeePk).homeSitePk));
            if (user.employeePk != null && k.employeePk == user.employeePk)
                list.add(StandInServer.obj("primaryKey", k.pk, "certifType", k.type, "validUpTo", date,
                        "expireString", expired ? "Expired on " + date : null, "status", k.status));
        }
        return StandInServer.obj("empCertificateArray", list);
    }

    @Action("applyForCertification")
    Object applyForCertification(Call c) {
        Session session = session(c);
        CustUser user = state.custUsers.get(session.custUserPk);
        Certificate k = c.lng("certificatePK") == null ? null : certificates.get(c.lng("certificatePK"));
        if (k == null || user.employeePk == null || k.employeePk != user.employeePk)
            throw new Fail("This certification is not yours.");
        if (k.status != null)
            throw new Fail("You have already applied for " + k.type + ".");
        k.status = "APPLIED";
        return StandInServer.reply(null, "Your application for " + k.type + " has been sent.");
    }
}
