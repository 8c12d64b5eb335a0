/*
 * Stands in for the login service's account actions around login: forgotten and first company
 * passwords, support login, the identity-provider (SAML) start of the developer environment
 * picker and its page that sets the idpUserDetails cookie. It seeds a second login ID (Jordan Lee)
 * whose company password is not created yet and who belongs to two organisations, one of them
 * shared by two users behind secondary authentication, and an organisation of the second company
 * where the seeded login is a user login; each of these users is an employee at a site of its
 * organisation.
 */
package standin;

import static standin.StandInServer.obj;
import static standin.StandInServer.reply;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInState.Company;
import standin.StandInState.CustUser;
import standin.StandInState.Customer;
import standin.StandInState.Employee;
import standin.StandInState.Login;
import standin.StandInState.Site;

public class AccountActions {

    public static final String MOBILE_2 = "2025550178";
    public static final String EMAIL_2 = "jordan.lee@example.com";
    public static final String OTP_2 = "305117";
    public static final String ORG_WEST = "Harbor Foods West";
    /** The users of the west organisation that Jordan's login may enter as, and their passwords. */
    public static final String USER_PASSWORD_JORDAN = "Jordan#West", USER_PASSWORD_SAM = "Sam#West";
    public static final String SUPPORT_ID = "support@example.com";
    public static final String SUPPORT_PASSWORD = "Support#2024";

    private final StandInState state;
    /** SAML requests handed out by AjaxBean_loginViaMob and not yet used by the page. */
    private static final Set<String> samlRequests = new LinkedHashSet<>();

    public AccountActions(StandInState state) {
        this.state = state;
        state.supportPasswords.put(SUPPORT_ID, SUPPORT_PASSWORD);
        Company harbor = state.companyNamed(StandInState.COMPANY_1);
        Company northwind = state.companyNamed(StandInState.COMPANY_2);
        Login alex = state.login(StandInState.loginKey(StandInState.EMAIL, null, null));
        Customer east = state.customersOf(alex, harbor.pk).get(0);

        Customer central = customer(northwind, "Northwind Central", east);
        // There Alex logs in as the organisation's user (its employee notifications are his), not
        // its crew; without the schedule module in the clock, the clock's Schedule is his there.
        CustUser centralUser = custUser(central, alex, null, site(central, "Main Street Store"));
        centralUser.userLogin = true;
        state.employees.get(centralUser.employeePk).crew = false;
        central.settings.put("enableScheduleInAltaClock", false);
        // Its login opens on the invitation of the coworkers who have not joined the app.
        central.settings.put("showMassEmailInvitation", true);

        Login jordan = new Login();
        jordan.pk = state.nextPk();
        jordan.firstName = "Jordan";
        jordan.lastName = "Lee";
        jordan.email = EMAIL_2;
        jordan.mobile = MOBILE_2;
        jordan.isdCode = StandInState.ISD_CODE;
        jordan.otp = OTP_2;
        jordan.companyPasswords.put(harbor.pk, null);
        state.logins.put(jordan.pk, jordan);
        // Jordan works at the east organisation's first site, Alex's home site, which Alex manages.
        custUser(east, jordan, null, state.sites.values().stream().filter(s -> s.customerPk == east.pk).findFirst().get());

        Customer west = customer(harbor, ORG_WEST, east);
        west.secAuthEnabled = true;
        west.sharedEmailAccess = true;
        // Without the schedule module in the clock, the clock's My Schedule shows here; without
        // payroll acceptance, a clock-in shows the notes dialog instead of the payroll.
        west.settings.put("enableScheduleInAltaClock", false);
        west.settings.put("enablePayrollAcceptance", false);
        Site pier = site(west, "Pier Cafe");
        custUser(west, jordan, USER_PASSWORD_JORDAN, pier).firstName = "Jordan";
        // Sam's user confirms the login's unverified email after a manual login.
        jordan.emailVerified = false;
        CustUser sam = custUser(west, jordan, USER_PASSWORD_SAM, pier);
        sam.firstName = "Sam";
        sam.showContactInfo = true;
    }

    /** Jordan's user in the organisation. */
    public static CustUser jordan(StandInState state, long customerPk) {
        return state.custUser(state.login(EMAIL_2).pk, customerPk);
    }

    private Customer customer(Company company, String org, Customer settingsOf) {
        Customer c = new Customer();
        c.pk = state.nextPk();
        c.companyPk = company.pk;
        c.org = org;
        c.schemaName = org.toLowerCase().replace(' ', '_');
        c.emailID = settingsOf.emailID;
        c.firstName = settingsOf.firstName;
        c.lastName = settingsOf.lastName;
        c.settings.putAll(settingsOf.settings);
        state.customers.put(c.pk, c);
        return c;
    }

    private Site site(Customer customer, String name) {
        Site site = new Site();
        site.pk = state.nextPk();
        site.customerPk = customer.pk;
        site.name = name;
        site.timezone = "America/New_York";
        site.storeOpenIndex = 24;
        state.sites.put(site.pk, site);
        return site;
    }

    /** A user of the organisation who is its employee at the site. */
    private CustUser custUser(Customer customer, Login login, String password, Site site) {
        Employee emp = new Employee();
        emp.pk = state.nextPk();
        emp.customerPk = customer.pk;
        emp.empID = "E" + emp.pk;
        emp.homeSitePk = site.pk;
        emp.sitePks.add(site.pk);
        emp.crew = true;
        state.employees.put(emp.pk, emp);
        CustUser user = new CustUser();
        user.pk = state.nextPk();
        user.customerPk = customer.pk;
        user.loginPk = login.pk;
        user.password = password;
        user.employeePk = emp.pk;
        state.custUsers.put(user.pk, user);
        return user;
    }

    private Login login(Call c) {
        Login login = state.login(StandInState.loginKey(c.str("emailID"), c.str("mobileNumber"), c.str("isdCode")));
        if (login == null)
            throw new Fail(200, "UNKNOWN_LOGIN", "This login ID is not registered.");
        return login;
    }

    /**
     * Gives the login ID a temporary password, which opens a company until the password of the
     * company logged in to is changed, and sends a verification code to it.
     */
    @StandInServer.Action("AjaxBean_forgotPassword")
    Object forgotPassword(Call c) {
        Login login = login(c);
        String temp = "T" + StandInState.newToken().substring(0, 7);
        login.passwordChangeRequired = true;
        state.tempPasswords.put(login.pk, temp);
        String key = StandInState.loginKey(c.str("emailID"), c.str("mobileNumber"), c.str("isdCode"));
        state.pendingOtps.put(key, login.otp);
        System.out.println("stand-in: temporary password for " + key + ": " + temp);
        return reply(null, "A verification code and a temporary password have been sent to "
                + (c.str("mobileNumber") != null ? c.str("isdCode") + " " + c.str("mobileNumber") : c.str("emailID")) + ".");
    }

    /** Sets the company password to be changed after a reset or a forced change, or those still to be created. */
    @StandInServer.Action("AjaxBean_changeCompanyPwd")
    Object changeCompanyPwd(Call c) {
        Login login = login(c);
        String password = c.str("newPassword");
        if (password == null)
            throw new Fail("Enter a new password.");
        if (!login.passwordChangeRequired && !login.companyPasswords.containsValue(null))
            throw new Fail("No password change is pending for this login ID.");
        state.tempPasswords.remove(login.pk);
        // A reset or forced change is for the company the login last entered a password for.
        Long asked = state.sessions.stream().filter(s -> s.loginPk == login.pk).map(s -> s.companyPk).reduce((a, b) -> b).orElse(null);
        boolean reset = login.passwordChangeRequired && asked != null;
        login.companyPasswords.replaceAll((pk, old) -> reset ? (pk.equals(asked) ? password : old) : old == null ? password : old);
        // A registrant's user behind secondary authentication takes the first password he chooses.
        for (CustUser u : state.custUsers.values())
            if (u.loginPk == login.pk && u.password == null && state.customers.get(u.customerPk).secAuthEnabled)
                u.password = password;
        login.passwordChangeRequired = false;
        return reply(null, "Your password has been changed.");
    }

    /** Support login: a known support ID looks up the user's companies as the user's own login does. */
    @StandInServer.Action("AjaxBean_loginViaMobile")
    Object loginViaMobile(Call c) {
        String supportId = c.str("supportEmailID") != null ? c.str("supportEmailID") : c.str("supportMobileNumber");
        if (supportId == null || !state.supportPasswords.containsKey(supportId))
            throw new Fail(200, "UNKNOWN_SUPPORT_ID", "This support ID is not registered.");
        Login login = login(c);
        List<Object> companies = new ArrayList<>();
        for (Long pk : login.companyPasswords.keySet()) {
            Company company = state.companies.get(pk);
            companies.add(obj("primaryKey", company.pk, "name", company.name, "isSamlLogin", company.samlLogin, "samlRequest", company.samlRequest));
        }
        return obj("companyArray", companies, "isMobileLogin", c.str("mobileNumber") != null,
                "isCompanyPwdCreated", true, "isForgotPassword", false);
    }

    /** The identity-provider start: a SAML request and the page that signs it in. */
    @StandInServer.Action("AjaxBean_loginViaMob")
    Object samlStart(Call c) {
        String request = Base64.getEncoder().encodeToString(("saml:" + StandInState.newToken()).getBytes(StandardCharsets.UTF_8));
        samlRequests.add(request);
        return obj("isIDPEnabled", true, "SAMLRequest", request, "redirectUrl", "http://" + c.header("Host") + "/saml/idp");
    }

    /** The identity provider's page: a posted SAML request that was handed out gets the idpUserDetails cookie. */
    static void idpPage(HttpExchange ex) throws IOException {
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String request = null;
        for (String pair : form.split("&")) {
            if (pair.startsWith("SAMLRequest="))
                request = URLDecoder.decode(pair.substring(12), StandardCharsets.UTF_8);
        }
        boolean known;
        synchronized (samlRequests) {
            known = request != null && samlRequests.remove(request);
        }
        if (known)
            ex.getResponseHeaders().add("Set-Cookie", "idpUserDetails=" + Base64.getEncoder().encodeToString(
                    ("developer:" + request).getBytes(StandardCharsets.UTF_8)) + "; Path=/");
        byte[] page = ("<html><body>" + (known ? "Signed in." : "Unknown SAML request.") + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(known ? 200 : 403, page.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(page);
        }
    }
}
