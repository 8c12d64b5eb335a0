/*
 * Stands in for the data of the app's backend (the login service's accounts and the app
 * instance's organisations, users, employees and sites), which can't be had here. Everything
 * lives in memory and is seeded by the constructor; StandInServer's actions read and change it.
 */
package standin;

import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInState {

    // The seeded login, for tests and for running the app by hand.
    public static final String MOBILE = "2025550143";
    public static final String ISD_CODE = "+1";
    public static final String EMAIL = "alex.morgan@example.com";
    public static final String OTP = "482913";
    public static final String COMPANY_1 = "Harbor Foods Group";
    public static final String PASSWORD_1 = "Harbor#2024";
    public static final String COMPANY_2 = "Northwind Retail";
    public static final String PASSWORD_2 = "Northwind#2024";

    /** A person who logs in: one login ID made of a mobile number and an email. */
    public static class Login {
        public long pk;
        public String firstName, lastName, email, mobile, isdCode, otp;
        public boolean mobileVerified = true, emailVerified = true;
        /** Device secrets handed out after a verified OTP. */
        public final Set<String> mobPasswords = new LinkedHashSet<>();
        /** Company pk -> company password; the companies this login belongs to. */
        public final Map<Long, String> companyPasswords = new LinkedHashMap<>();
        public boolean passwordChangeRequired;

        public String title() {
            return firstName + " " + lastName;
        }
    }

    public static class Company {
        public long pk;
        public String name;
        public boolean samlLogin;
        public String samlRequest;
    }

    /** An organisation (customer) of a company, with the settings its users get at login. */
    public static class Customer {
        public long pk, companyPk;
        public String org, schemaName, emailID, firstName, lastName;
        public boolean secAuthEnabled, sharedEmailAccess;
        /** Feature flags and formats sent with the logged-in user (EOCurrentUser field names). */
        public final Map<String, Object> settings = new LinkedHashMap<>();
    }

    /** A login's user record in one organisation (the app's scuPK). */
    public static class CustUser {
        public long pk, customerPk, loginPk;
        public Long employeePk;
        /** Set for a user behind secondary authentication: its name and password. */
        public String firstName, password;
        /** Logged in as a user of the organisation rather than as its employee (isUserLogin). */
        public boolean userLogin;
        /** A manual login as this user asks to verify the login's other contact while it is unverified. */
        public boolean showContactInfo;
    }

    public static class Employee {
        public long pk, customerPk;
        public String empID;
        public long homeSitePk;
        public final List<Long> sitePks = new ArrayList<>();
        public boolean manager, crew;
    }

    public static class Site {
        public long pk, customerPk;
        public String name, timezone;
        public int storeOpenIndex, weekStartOffset;
        public boolean active = true, timePunchChangeApproval;
        /** The geofence: the site's point and the metres around it where punches count as on site. */
        public double latitude, longitude;
        public int rangeRadius;
        public boolean geoLocEnable, restBreak = true, mealBreak = true;
        public final Set<LocalDate> closedDays = new LinkedHashSet<>();
    }

    /** Opened by a correct company password (its token), logged in by loginViaMob. */
    public static class Session {
        public String token, secureToken;
        public long loginPk, companyPk;
        public Long customerPk, custUserPk;
        public boolean loggedIn;
    }

    public final Map<Long, Login> logins = new LinkedHashMap<>();
    public final Map<Long, Company> companies = new LinkedHashMap<>();
    public final Map<Long, Customer> customers = new LinkedHashMap<>();
    public final Map<Long, CustUser> custUsers = new LinkedHashMap<>();
    public final Map<Long, Employee> employees = new LinkedHashMap<>();
    public final Map<Long, Site> sites = new LinkedHashMap<>();
    public final List<Session> sessions = new ArrayList<>();
    /** Login ID ("email" or "isd mobile") -> the code sent to it and not yet used. */
    public final Map<String, String> pendingOtps = new LinkedHashMap<>();
    /** Support ID -> its password (support login enters a user's login ID with it). */
    public final Map<String, String> supportPasswords = new LinkedHashMap<>();
    /** Login pk -> the temporary company password a forgot-password request set. */
    public final Map<Long, String> tempPasswords = new LinkedHashMap<>();
    /** The code sent to a login ID that has no account yet. */
    public String newLoginOtp = OTP;
    /** Versions older than latestAppVersion get the upgrade prompt; older than minAppVersion must upgrade. */
    public String latestAppVersion, minAppVersion;
    /** Every action id received, in order. */
    public final List<String> actionLog = new ArrayList<>();
    /** The environments of the developer URL picker: name -> path under this server. */
    public final Map<String, String> environments = new LinkedHashMap<>();
    public Clock clock = Clock.systemUTC();
    private long nextPk = 1000;

    public StandInState() {
        environments.put("Stand-in", "");
        environments.put("Stand-in QA", "qa/");
        Company harbor = company(COMPANY_1);
        Company northwind = company(COMPANY_2);

        Login alex = new Login();
        alex.pk = nextPk();
        alex.firstName = "Alex";
        alex.lastName = "Morgan";
        alex.email = EMAIL;
        alex.mobile = MOBILE;
        alex.isdCode = ISD_CODE;
        alex.otp = OTP;
        alex.companyPasswords.put(harbor.pk, PASSWORD_1);
        alex.companyPasswords.put(northwind.pk, PASSWORD_2);
        logins.put(alex.pk, alex);

        Customer harborEast = new Customer();
        harborEast.pk = nextPk();
        harborEast.companyPk = harbor.pk;
        harborEast.org = "Harbor Foods East";
        harborEast.schemaName = "harbor_east";
        harborEast.emailID = "admin@harbor.example.com";
        harborEast.firstName = "Dana";
        harborEast.lastName = "Reyes";
        Map<String, Object> s = harborEast.settings;
        s.put("timeFormat", "hh:mm a");
        s.put("hdrDateFormat", "EEE, MMM dd");
        s.put("intgDateFormat", "yyyy-MM-dd");
        s.put("intgDateTimeFormat", "yyyy-MM-dd HH:mm:ss");
        s.put("defaultFormat", StandInServer.obj("dateFormat", "MM/dd/yyyy", "timeFormat", "hh:mm a",
                "phoneFormat", "XXX-XXX-XXXX", "shortFormat", "MM/dd", "shortFormat1", "d MMM", "code", "US"));
        s.put("enableMobilePunch", true);
        s.put("allowManualPunchFromMobile", true);
        s.put("isZipSchExist", true);
        s.put("enableScheduleInAltaClock", true);
        s.put("enableClockInAltaSchedule", true);
        s.put("enableChitChat", true);
        s.put("isEnableNotification", true);
        s.put("enableEmpNotifInMob", true);
        // The pages that the organisation's settings show (EOCurrentUser's rules).
        s.put("enablePayrollAcceptance", true);
        s.put("showInviteInAltaMobileApp", true);
        s.put("enableCertificationManagement", true);
        s.put("enableMassEmailPhoneUpdate", true);
        s.put("showSiteScheduleForCrew", true);
        s.put("showEmpPunchesInTmCtrWeb", true);
        s.put("allowUserToUploadProfilePicture", true);
        s.put("enableTips", true);
        customers.put(harborEast.pk, harborEast);

        Site downtown = site(harborEast, "Downtown Market", "America/New_York");
        Site lakeside = site(harborEast, "Lakeside Deli", "America/Chicago");
        downtown.latitude = 40.7128;
        downtown.longitude = -74.0060;
        downtown.rangeRadius = 150;
        downtown.geoLocEnable = true;
        downtown.timePunchChangeApproval = true;

        Employee emp = new Employee();
        emp.pk = nextPk();
        emp.customerPk = harborEast.pk;
        emp.empID = "E1001";
        emp.homeSitePk = downtown.pk;
        emp.sitePks.add(downtown.pk);
        emp.sitePks.add(lakeside.pk);
        emp.manager = true;
        employees.put(emp.pk, emp);

        CustUser user = new CustUser();
        user.pk = nextPk();
        user.customerPk = harborEast.pk;
        user.loginPk = alex.pk;
        user.employeePk = emp.pk;
        custUsers.put(user.pk, user);
    }

    private Company company(String name) {
        Company c = new Company();
        c.pk = nextPk();
        c.name = name;
        companies.put(c.pk, c);
        return c;
    }

    private Site site(Customer customer, String name, String timezone) {
        Site site = new Site();
        site.pk = nextPk();
        site.customerPk = customer.pk;
        site.name = name;
        site.timezone = timezone;
        site.storeOpenIndex = 24; // 06:00 in 15-minute steps
        sites.put(site.pk, site);
        return site;
    }

    public long nextPk() {
        return ++nextPk;
    }

    public long now() {
        return clock.millis();
    }

    public static String newToken() {
        return UUID.randomUUID().toString();
    }

    /** The key of a login ID as the app sends it: an email, or a mobile number with its ISD code. */
    public static String loginKey(String email, String mobile, String isdCode) {
        if (mobile != null && !mobile.isEmpty())
            return (isdCode == null ? "" : isdCode.replace("+", "")) + " " + digits(mobile);
        return email == null || email.isEmpty() ? null : email.trim().toLowerCase();
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    /** A user's first and last name: a secondary user's own first name, else the login's; the login's last name. */
    public String[] names(CustUser user) {
        Login login = logins.get(user.loginPk);
        return new String[]{user.firstName != null ? user.firstName : login.firstName, login.lastName};
    }

    public String title(CustUser user) {
        return String.join(" ", names(user));
    }

    /** The name of the user who is the employee; null when none is. */
    public String employeeTitle(long empPk) {
        for (CustUser u : custUsers.values()) {
            if (u.employeePk != null && u.employeePk == empPk)
                return title(u);
        }
        return null;
    }

    public Login login(String key) {
        for (Login l : logins.values()) {
            if (key != null && (key.equals(loginKey(l.email, null, null)) || key.equals(loginKey(null, l.mobile, l.isdCode))))
                return l;
        }
        return null;
    }

    public Company companyNamed(String name) {
        for (Company c : companies.values()) {
            if (c.name.equals(name))
                return c;
        }
        return null;
    }

    public CustUser custUser(long loginPk, long customerPk) {
        for (CustUser u : custUsers.values()) {
            if (u.loginPk == loginPk && u.customerPk == customerPk)
                return u;
        }
        return null;
    }

    /** The organisations of a company that the login has a user in. */
    public List<Customer> customersOf(Login login, long companyPk) {
        List<Customer> list = new ArrayList<>();
        for (Customer c : customers.values()) {
            if (c.companyPk == companyPk && custUser(login.pk, c.pk) != null)
                list.add(c);
        }
        return list;
    }

    /** The session whose SSO token or app token is given; null when none. */
    public Session session(String token) {
        for (Session s : sessions) {
            if (token != null && (token.equals(s.token) || token.equals(s.secureToken)))
                return s;
        }
        return null;
    }

    /** The login IDs (emails) that are logged in now. */
    public List<String> loggedIn() {
        List<String> list = new ArrayList<>();
        for (Session s : sessions) {
            if (s.loggedIn)
                list.add(logins.get(s.loginPk).email);
        }
        return list;
    }
}
