/*
 * Stands in for the backend's self-registration (the login service's actions for login IDs that
 * have no account yet, its contact verification for logged-in users, the registration submit and
 * its review), the help file of brands (client_schema.json) and, for the Places stand-in in
 * stubs/places, the place search. Its places are the stores of StandInState's sites.
 */
package standin;

import static standin.StandInServer.obj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Action;
import standin.StandInServer.StaticFile;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInState.Company;
import standin.StandInState.CustUser;
import standin.StandInState.Customer;
import standin.StandInState.Employee;
import standin.StandInState.Login;
import standin.StandInState.Session;
import standin.StandInState.Site;

public class RegistrationActions {

    /** A login ID without an account: its verified contacts and its registration once submitted. */
    public static class Registrant {
        public String mobileKey, emailKey, mobPassword = StandInState.newToken();
        public boolean mobileVerified, emailVerified;
        public Map<String, Object> registration;
    }

    public static class Place {
        public String id, name, address, storeNumber;
        public double lat, lng;
        public long sitePk;
    }

    public static class Brand {
        public String name;
        public long companyPk;
        public final List<String> keywords = new ArrayList<>();
    }

    private final StandInState state;
    private final StandInServer server;
    /** Login key -> registrant. */
    public final Map<String, Registrant> registrants = new LinkedHashMap<>();
    public final List<Place> places = new ArrayList<>();
    public final List<Brand> brands = new ArrayList<>();

    public RegistrationActions(StandInState state, StandInServer server) {
        this.state = state;
        this.server = server;
        String[] addresses = {"120 Main Street, Springfield, IL 62701", "48 Lake Shore Drive, Chicago, IL 60611"};
        int i = 0;
        for (Site site : state.sites.values()) {
            Place p = new Place();
            p.id = "place-" + site.pk;
            p.name = site.name;
            p.address = addresses[i % addresses.length];
            p.storeNumber = String.valueOf(101 + i);
            p.lat = 39.80 + i;
            p.lng = -89.64 + i;
            p.sitePk = site.pk;
            places.add(p);
            i++;
        }
        for (Company company : state.companies.values()) {
            Brand b = new Brand();
            b.companyPk = company.pk;
            b.name = company.name;
            for (String word : company.name.split(" "))
                b.keywords.add(word);
            brands.add(b);
        }
    }

    private Registrant registrant(String key) {
        for (Registrant r : registrants.values()) {
            if (key != null && (key.equals(r.mobileKey) || key.equals(r.emailKey)))
                return r;
        }
        return null;
    }

    /**
     * Known logins as the server does. For a login ID without an account the code may be for the
     * login ID itself or, when both contacts are sent, for the contact being verified (the email
     * unless isEmailPreferred); the answer says which contacts are verified, or hands back the
     * submitted registration.
     */
    @Action("AjaxBean_verifyOTPNew")
    Object verifyOTPNew(Call c) {
        String mobileKey = StandInState.loginKey(null, c.str("mobileNumber"), c.str("isdCode"));
        String emailKey = StandInState.loginKey(c.str("emailID"), null, null);
        String key = mobileKey != null ? mobileKey : emailKey;
        boolean both = mobileKey != null && emailKey != null;
        String sentTo = both ? (c.bool("isEmailPreferred") ? mobileKey : emailKey) : key;
        String loginKey = both ? (sentTo.equals(emailKey) ? mobileKey : emailKey) : key;
        if (state.login(loginKey) != null)
            return server.verifyOTPNew(c);
        String otp = c.str("otp");
        if (otp == null || !otp.equals(state.pendingOtps.get(sentTo)))
            throw new Fail(200, "INVALID_OTP", "The verification code is not valid.");
        state.pendingOtps.remove(sentTo);
        Registrant r = registrant(loginKey);
        if (r == null) {
            r = new Registrant();
            registrants.put(loginKey, r);
        }
        if (sentTo.equals(mobileKey)) {
            r.mobileKey = mobileKey;
            r.mobileVerified = true;
        } else {
            r.emailKey = emailKey;
            r.emailVerified = true;
        }
        boolean viaMobile = loginKey.equals(mobileKey);
        return obj("mobPassword", r.mobPassword, "isMobileLogin", viaMobile, "isMobileVerified", r.mobileVerified,
                "isEmailVerified", r.emailVerified, "isRegistrationRequired", r.registration == null,
                "tempUsrDetail", r.registration);
    }

    /** The logged-in user of the request's session. */
    private Login sessionLogin(Call c) {
        Session session = state.session(c.header("AUTH_KEY") != null ? c.header("AUTH_KEY") : c.str("secureToken"));
        if (session == null || !session.loggedIn)
            throw new Fail(401, "SESSION_EXPIRED", "Your session has expired. Please log in again.");
        return state.logins.get(session.loginPk);
    }

    /** Sends a code to a new contact of the logged-in user. */
    @Action("ERS_getOTP")
    Object ersGetOTP(Call c) {
        Login login = sessionLogin(c);
        String key = StandInState.loginKey(c.str("emailID"), c.str("mobileNumber"), c.str("isdCode"));
        if (key == null)
            throw new Fail("Enter a mobile number or an email.");
        Login other = state.login(key);
        if (other != null && other != login)
            throw new Fail("This login ID belongs to another user.");
        state.pendingOtps.put(key, login.otp);
        return StandInServer.reply(null, "A verification code has been sent to "
                + (c.str("emailID") != null ? c.str("emailID") : c.str("isdCode") + " " + c.str("mobileNumber")) + ".");
    }

    /** Checks the code and makes the contact the logged-in user's verified email or mobile. */
    @Action("ERS_verifyOTP")
    Object ersVerifyOTP(Call c) {
        Login login = sessionLogin(c);
        boolean email = c.bool("isEmailVerification");
        String key = email ? StandInState.loginKey(c.str("emailID"), null, null) : StandInState.loginKey(null, c.str("mobileNumber"), c.str("isdCode"));
        String otp = c.str("otp");
        if (otp == null || !otp.equals(state.pendingOtps.get(key)))
            throw new Fail(200, "INVALID_OTP", "The verification code is not valid.");
        state.pendingOtps.remove(key);
        if (email) {
            login.email = c.str("emailID");
            login.emailVerified = true;
        } else {
            login.mobile = c.str("mobileNumber");
            login.isdCode = c.str("isdCode");
            login.mobileVerified = true;
        }
        return obj("isMobileVerified", login.mobileVerified, "isEmailVerified", login.emailVerified);
    }

    /** Static help files: this class serves the brand list of the registration, HelpActions the others. */
    @Action("loadHelpData")
    Object loadHelpData(Call c) {
        if (!c.path.endsWith("/client_schema.json"))
            return server.handlers(HelpActions.class).loadHelpData(c);
        List<Object> list = new ArrayList<>();
        for (Brand b : brands)
            list.add(obj("brandName", b.name, "keywordArray", b.keywords));
        return new StaticFile(list);
    }

    /** The places whose name or address contains the query (ignoring case). */
    @Action("searchPlaces")
    Object searchPlaces(Call c) {
        String query = c.str("query") == null ? "" : c.str("query").toLowerCase();
        List<Object> list = new ArrayList<>();
        for (Place p : places) {
            if (p.name.toLowerCase().contains(query) || p.address.toLowerCase().contains(query))
                list.add(obj("placeId", p.id, "name", p.name, "address", p.address));
        }
        return list;
    }

    @Action("placeDetails")
    Object placeDetails(Call c) {
        for (Place p : places) {
            if (p.id.equals(c.str("placeId")))
                return obj("placeId", p.id, "name", p.name, "address", p.address, "lat", p.lat, "lng", p.lng);
        }
        throw new Fail(404, "NOT_FOUND", "No place " + c.str("placeId") + ".");
    }

    /**
     * The store is the picked place, or the brand's store of that number. A contact or employee
     * ID that an account already has leaves the registration pending with those fields; an unknown
     * store leaves it submitted for review; otherwise the account is made at once (its company
     * password not yet created) as an employee of the store.
     */
    @Action("AjaxBean_registerationUsingGoogleDetailNew")
    Object register(Call c) {
        String mobile = c.str("mobileNumber") != null ? c.str("mobileNumber") : c.str("contactNumber");
        String mobileKey = StandInState.loginKey(null, mobile, c.str("isdCode"));
        String emailKey = StandInState.loginKey(c.str("emailID"), null, null);
        Registrant r = registrant(mobileKey);
        r = r != null ? r : registrant(emailKey);
        if (r == null) {
            r = new Registrant();
            r.mobileKey = mobileKey;
            r.emailKey = emailKey;
            registrants.put(mobileKey != null ? mobileKey : emailKey, r);
        }
        Place place = null;
        Brand brand = null;
        for (Place p : places) {
            if (p.id.equals(c.str("googlePlaceID")))
                place = p;
        }
        for (Brand b : brands) {
            if (b.name.equalsIgnoreCase(c.str("brandName")))
                brand = b;
        }
        for (Place p : places) {
            Customer cu = state.customers.get(state.sites.get(p.sitePk).customerPk);
            if (place == null && brand != null && p.storeNumber.equals(c.str("storeNumber")) && cu.companyPk == brand.companyPk)
                place = p;
        }
        Customer customer = place == null ? null : state.customers.get(state.sites.get(place.sitePk).customerPk);
        Map<String, Object> failures = new LinkedHashMap<>();
        if (emailKey != null && state.login(emailKey) != null)
            failures.put("emailID", c.str("emailID"));
        if (mobileKey != null && state.login(mobileKey) != null)
            failures.put("mobileNumber", mobile);
        for (Employee e : state.employees.values()) {
            if (customer != null && e.customerPk == customer.pk && e.empID.equalsIgnoreCase(String.valueOf(c.str("empID"))))
                failures.put("empID", c.str("empID"));
        }
        Map<String, Object> registration = obj("firstName", c.str("firstName"), "lastName", c.str("lastName"),
                "emailID", c.str("emailID"), "contactNumber", mobile, "isdCode", c.str("isdCode"), "idenNo", c.str("storeNumber"),
                "brandName", c.str("brandName"), "address", c.str("storeAddress"), "googlePlaceID", c.str("googlePlaceID"),
                "schema", customer == null ? c.str("schemaName") : customer.schemaName, "timecard", c.str("timecard"),
                "empID", c.str("empID"), "userID", c.str("userID"));
        if (!failures.isEmpty() || customer == null) {
            registration.put("status", failures.isEmpty() ? "Submitted" : "Pending");
            registration.put("failureKeys", failures);
            r.registration = registration;
            return obj("tempUsrDetail", registration, "companyArray", List.of());
        }
        Login login = new Login();
        login.pk = state.nextPk();
        login.firstName = c.str("firstName");
        login.lastName = c.str("lastName");
        login.email = c.str("emailID");
        login.mobile = mobile;
        login.isdCode = c.str("isdCode");
        login.otp = StandInState.OTP;
        login.mobPasswords.add(r.mobPassword);
        login.companyPasswords.put(customer.companyPk, null);
        state.logins.put(login.pk, login);
        Employee emp = new Employee();
        emp.pk = state.nextPk();
        emp.customerPk = customer.pk;
        emp.empID = c.str("empID") != null ? c.str("empID") : "E" + emp.pk;
        emp.homeSitePk = place.sitePk;
        emp.sitePks.add(place.sitePk);
        emp.crew = true;
        state.employees.put(emp.pk, emp);
        CustUser user = new CustUser();
        user.pk = state.nextPk();
        user.customerPk = customer.pk;
        user.loginPk = login.pk;
        user.employeePk = emp.pk;
        // Behind secondary authentication he is this user, by his name and (AccountActions) the password he chooses.
        user.firstName = login.firstName;
        state.custUsers.put(user.pk, user);
        registrants.values().remove(r);
        Company company = state.companies.get(customer.companyPk);
        return obj("isCompanyPwdCreated", false, "companyPK", company.pk, "companyID", company.name,
                "isMobileLogin", r.mobileKey != null, "companyArray", List.of());
    }
}
