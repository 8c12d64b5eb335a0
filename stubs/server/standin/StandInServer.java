/*
 * Stands in for the app's backend (the login service at the app's envUrl and the app instance's
 * REST controllers that the login hands out), which can't be had here. It keeps its state in
 * memory (StandInState, seeded at start) and answers every action from that state and the
 * request. It listens on the loopback address only.
 *
 * Run by hand: javac -d out -cp gson-2.10.1.jar stubs/server/standin/*.java
 *              java -cp out:gson-2.10.1.jar standin.StandInServer [port]
 * Tests: StandInServer server = StandInServer.start(0); ... server.baseUrl() ... server.stop();
 *
 * Adding an action: one method in this class (or in an object passed to register()),
 *     @Action("someActionID") Object someAction(Call c) { ... return data; }
 * returning the data (message null), reply(data, message), or throwing new Fail(message).
 *
 * The agreement between the app and its server, as the client's FNHttpResponse states it:
 *
 * Request
 *  - POST for FNHttpUtil.initPostRequest (and ERSApplication.initRequest / initPostRequest), GET for
 *    FNHttpUtil.initGetRequest. URL = base URL + "/" + REST path; many actions share one URL.
 *  - Header "actionID: <action id>" on every request, GET included. The server dispatches on it.
 *  - Query string: the request's query parameters (addToQueryParamHash), URL-encoded, null values
 *    left out.
 *  - POST body, Content-type application/json, UTF-8:
 *        {"actionID": "<action id>", "objectHash": {...}, "queryParamHash": {...}}
 *    objectHash holds the parameters (addToObjectHash): scalars, lists, maps, objects.
 *    queryParamHash repeats the query parameters, because a re-login sends some requests to a URL
 *    without a query string. A GET has no body.
 *  - Other headers (AUTH_*, User-Agent, deviceModel, deviceOS, apiKey, STR_SECURE_API_KEY) may be
 *    read or ignored.
 *
 * Response: HTTP 200 and one JSON object, the envelope
 *        {"isError": false, "errorCode": null, "message": null, "exceptionTrace": null, "data": ...}
 *  - data: the result. The app reads all of it or walks into it by a "~" path: "data~fileURL"
 *    reads data.fileURL.
 *  - isError: true when the action failed. message then says why (shown to the user), errorCode
 *    is a short code and exceptionTrace an optional trace (both only logged). The app calls
 *    onHttpFailure instead of onHttpSuccess.
 *  - message: shown in a dialog unless the request turns that off; screens act once the dialog is
 *    closed. Send a short text after a successful change ("Saved."), null on a plain load.
 *  - A status of 300 or more is a failure whose body (this envelope, or plain text) gives the
 *    message. 401 means the session has expired: a logged-in app logs in again and resends the
 *    request once.
 *  - Static JSON files (HttpResultType.JSON_DEF) are the bare document with no envelope; file
 *    downloads (STREAM) are raw bytes.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import standin.StandInState.Company;
import standin.StandInState.CustUser;
import standin.StandInState.Customer;
import standin.StandInState.Employee;
import standin.StandInState.Login;
import standin.StandInState.Session;
import standin.StandInState.Site;

public class StandInServer {

    /** Marks a method as the handler of the named action ids. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Action {
        String[] value();
    }

    /** A failed action: goes back as an error envelope with this message. */
    public static class Fail extends RuntimeException {
        final int status;
        final String code;

        public Fail(String message) {
            this(200, "ERROR", message);
        }

        public Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** Data plus the message the app shows. */
    public static class Reply {
        final Object data;
        final String message;

        Reply(Object data, String message) {
            this.data = data;
            this.message = message;
        }
    }

    /** A static file: its document goes back as it is, without the envelope. */
    public static class StaticFile {
        final Object document;

        public StaticFile(Object document) {
            this.document = document;
        }
    }

    /** One request: its action, parameters (body objectHash, query) and headers. */
    public static class Call {
        public final String actionID, method, path;
        public final JsonObject body;
        public final Map<String, String> query;
        private final HttpExchange exchange;

        Call(String actionID, String method, String path, JsonObject body, Map<String, String> query, HttpExchange exchange) {
            this.actionID = actionID;
            this.method = method;
            this.path = path;
            this.body = body;
            this.query = query;
            this.exchange = exchange;
        }

        public JsonElement json(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e;
        }

        /** A body parameter, else the query parameter of that name; null when absent or empty. */
        public String str(String key) {
            JsonElement e = json(key);
            String v = e == null ? query.get(key) : e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return v == null || v.isEmpty() ? null : v;
        }

        public Long lng(String key) {
            String v = str(key);
            if (v == null)
                return null;
            return v.matches("-?[0-9]+") ? Long.parseLong(v) : (long) Double.parseDouble(v);
        }

        public boolean bool(String key) {
            return Boolean.parseBoolean(str(key));
        }

        public String query(String key) {
            String v = query.get(key);
            return v == null || v.isEmpty() ? null : v;
        }

        public String header(String key) {
            String v = exchange.getRequestHeaders().getFirst(key);
            return v == null || v.isEmpty() ? null : v;
        }
    }

    private static final Gson GSON = new Gson();
    private static final Gson ENVELOPE_GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final StandInState state = new StandInState();
    private final Map<String, Function<Call, Object>> actions = new LinkedHashMap<>();
    private final List<Object> handlers = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        register(this);
        register(new HelpActions(state));
        // Seeds the other logins, organisations and sites, which the later actions offer too.
        register(new AccountActions(state));
        http.createContext("/saml/idp", AccountActions::idpPage);
        // Also takes over AjaxBean_verifyOTPNew for login IDs without an account.
        register(new RegistrationActions(state, this));
        register(new ProfileActions(state, http));
        register(new ClockActions(state));
        Function<Call, Object> clockWeek = actions.get("scheduleForWeekOfSite");
        register(new NotificationActions(state));
        register(new ScheduleActions(state));
        // Both modules load a site's week with this action; the clock module's request names its app.
        Function<Call, Object> scheduleWeek = actions.get("scheduleForWeekOfSite");
        actions.put("scheduleForWeekOfSite", c -> "TeamCenter".equals(c.query("appName")) ? clockWeek.apply(c) : scheduleWeek.apply(c));
        register(new ManagerActions(state));
        register(new AlertActions(state));
        register(new TimeOffActions(state));
        register(new ChatActions(state, http));
        register(new PunchActions(state, actions.get("myClockData")));
    }

    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("The stand-in server could not start", e);
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        System.out.println("Login " + StandInState.ISD_CODE + " " + StandInState.MOBILE + " or " + StandInState.EMAIL
                + ", code " + StandInState.OTP + ", company passwords: " + StandInState.COMPANY_1 + " " + StandInState.PASSWORD_1
                + ", " + StandInState.COMPANY_2 + " " + StandInState.PASSWORD_2);
    }

    /** e.g. "http://127.0.0.1:PORT/": the app's envUrl. */
    public String baseUrl() {
        return root() + "/";
    }

    /** The base URL without the closing slash, as the instance and REST URLs are handed out. */
    private String root() {
        InetAddress address = http.getAddress().getAddress();
        String host = address instanceof Inet6Address ? "[" + address.getHostAddress() + "]" : address.getHostAddress();
        return "http://" + host + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The state, for tests to seed and check; lock it while reading it during a run. */
    public StandInState state() {
        return state;
    }

    /** Adds the @Action methods of the given object. */
    public void register(Object handlers) {
        this.handlers.add(handlers);
        for (Method m : handlers.getClass().getDeclaredMethods()) {
            Action a = m.getAnnotation(Action.class);
            if (a == null)
                continue;
            m.setAccessible(true);
            for (String id : a.value()) {
                actions.put(id, c -> {
                    try {
                        return m.invoke(handlers, c);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }
    }

    /** The registered action object of that class (tests read its state), or null. */
    public <T> T handlers(Class<T> type) {
        for (Object h : handlers) {
            if (type.isInstance(h))
                return type.cast(h);
        }
        return null;
    }

    public static Reply reply(Object data, String message) {
        return new Reply(data, message);
    }

    /** A JSON object from key/value pairs; null values are left out. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null)
                map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Map<String, Object> envelope = new LinkedHashMap<>();
        StaticFile file = null;
        String actionID = ex.getRequestHeaders().getFirst("actionID");
        try {
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (request.has("queryParamHash") && request.get("queryParamHash").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : request.getAsJsonObject("queryParamHash").entrySet()) {
                    if (!e.getValue().isJsonNull())
                        query.putIfAbsent(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
            JsonObject body = request.has("objectHash") && request.get("objectHash").isJsonObject() ? request.getAsJsonObject("objectHash") : request;
            String path = ex.getRequestURI().getPath();
            if (actionID == null && request.has("actionID"))
                actionID = request.get("actionID").getAsString();
            if (actionID == null)
                actionID = query.getOrDefault("actionID", path.substring(path.lastIndexOf('/') + 1));
            Function<Call, Object> action = actions.get(actionID);
            if (action == null)
                throw new Fail(404, "UNKNOWN_ACTION", "The stand-in server has no action " + actionID + ".");
            Object result;
            synchronized (state) {
                state.actionLog.add(actionID);
                result = action.apply(new Call(actionID, ex.getRequestMethod(), path, body, query, ex));
            }
            Reply reply = result instanceof Reply ? (Reply) result : new Reply(result, null);
            file = result instanceof StaticFile ? (StaticFile) result : null;
            fill(envelope, false, null, reply.message, null, reply.data);
        } catch (Fail f) {
            status = f.status;
            fill(envelope, true, f.code, f.getMessage(), null, null);
        } catch (RuntimeException e) {
            status = 500;
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            System.err.println("stand-in: " + actionID + " failed: " + trace);
            fill(envelope, true, "SERVER_ERROR", "The stand-in server failed on " + actionID + ": " + e, trace.toString(), null);
        }
        if (status != 200)
            System.err.println("stand-in: " + actionID + " -> " + status + " " + envelope.get("message"));
        send(ex, status, (file != null ? GSON.toJson(file.document) : ENVELOPE_GSON.toJson(envelope)).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void fill(Map<String, Object> envelope, boolean isError, String code, String message, String trace, Object data) {
        envelope.put("isError", isError);
        envelope.put("errorCode", code);
        envelope.put("message", message);
        envelope.put("exceptionTrace", trace);
        envelope.put("data", data == null ? null : GSON.toJsonTree(data));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty())
            return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    // ---------------------------------------------------------------- login and start-up

    private static String loginKey(Call c) {
        return StandInState.loginKey(c.str("emailID"), c.str("mobileNumber"), c.str("isdCode"));
    }

    private Login knownLogin(Call c) {
        Login login = state.login(loginKey(c));
        if (login == null)
            throw new Fail(200, "UNKNOWN_LOGIN", "This login ID is not registered.");
        return login;
    }

    /** Sends a code to the login ID; no data, so the app opens the code screen. */
    @Action("AjaxBean_getOTP")
    Object getOTP(Call c) {
        String key = loginKey(c);
        if (key == null)
            throw new Fail("Enter a mobile number or an email.");
        Login login = state.login(key);
        state.pendingOtps.put(key, login != null ? login.otp : state.newLoginOtp);
        return reply(null, "A verification code has been sent to " + (c.str("mobileNumber") != null ? c.str("isdCode") + " " + c.str("mobileNumber") : c.str("emailID")) + ".");
    }

    /** Checks the code; a known login gets a new device secret (mobPassword). */
    @Action("AjaxBean_verifyOTPNew")
    Object verifyOTPNew(Call c) {
        String key = loginKey(c);
        String otp = c.str("otp");
        if (otp == null || !otp.equals(state.pendingOtps.get(key)))
            throw new Fail(200, "INVALID_OTP", "The verification code is not valid.");
        state.pendingOtps.remove(key);
        boolean viaMobile = c.str("mobileNumber") != null;
        Login login = state.login(key);
        if (login == null)
            return obj("isRegistrationRequired", true, "isMobileLogin", viaMobile, "isMobileVerified", viaMobile, "isEmailVerified", !viaMobile);
        if (viaMobile)
            login.mobileVerified = true;
        else
            login.emailVerified = true;
        String mobPassword = StandInState.newToken();
        login.mobPasswords.add(mobPassword);
        return obj("mobPassword", mobPassword, "isMobileLogin", viaMobile, "isMobileVerified", login.mobileVerified,
                "isEmailVerified", login.emailVerified, "isRegistrationRequired", false);
    }

    /** Checks the device secret; no new one is handed out. */
    @Action("AjaxBean_verifyMobPassword")
    Object verifyMobPassword(Call c) {
        Login login = state.login(loginKey(c));
        if (login == null || !login.mobPasswords.contains(c.str("mobPassword")))
            throw new Fail(200, "INVALID_MOB_PASSWORD", "This device is no longer signed in. Please log in again.");
        return obj("isMobileLogin", c.str("mobileNumber") != null, "isMobileVerified", login.mobileVerified, "isEmailVerified", login.emailVerified);
    }

    /** The companies of the login ID (none for an unknown one). */
    @Action("AjaxBean_getCompany")
    Object getCompany(Call c) {
        Login login = state.login(loginKey(c));
        List<Object> companies = new ArrayList<>();
        boolean passwordsCreated = true;
        if (login != null) {
            for (Map.Entry<Long, String> e : login.companyPasswords.entrySet()) {
                Company company = state.companies.get(e.getKey());
                companies.add(obj("primaryKey", company.pk, "name", company.name, "isSamlLogin", company.samlLogin, "samlRequest", company.samlRequest));
                passwordsCreated &= company.samlLogin || e.getValue() != null;
            }
        }
        return obj("companyArray", companies, "isMobileLogin", c.str("mobileNumber") != null,
                "isCompanyPwdCreated", passwordsCreated, "isForgotPassword", false);
    }

    /** Checks the company password and opens a session: its token and the login's organisations. */
    @Action("AjaxBean_getUserDetails")
    Object getUserDetails(Call c) {
        Login login = knownLogin(c);
        Company company = state.companyNamed(c.str("companyName"));
        if (company == null || !login.companyPasswords.containsKey(company.pk))
            throw new Fail(200, "UNKNOWN_COMPANY", "This login ID does not belong to the company " + c.str("companyName") + ".");
        String supportId = c.str("supportEmailID") != null ? c.str("supportEmailID") : c.str("supportMobileNumber");
        String password = supportId != null ? state.supportPasswords.get(supportId) : login.companyPasswords.get(company.pk);
        // A temporary password from a forgotten one opens any of the login's companies until changed.
        String temp = supportId != null ? null : state.tempPasswords.get(login.pk);
        if (!company.samlLogin && (password == null || !password.equals(c.str("passwordHash"))) && (temp == null || !temp.equals(c.str("passwordHash"))))
            throw new Fail(200, "INVALID_PASSWORD", "The password is incorrect. Please try again.");
        Session session = new Session();
        session.token = StandInState.newToken();
        session.loginPk = login.pk;
        session.companyPk = company.pk;
        state.sessions.add(session);
        List<Object> customers = new ArrayList<>();
        boolean secAuth = false;
        for (Customer cu : state.customersOf(login, company.pk)) {
            CustUser user = state.custUser(login.pk, cu.pk);
            List<Object> users = new ArrayList<>();
            for (CustUser u : state.custUsers.values()) {
                if (cu.secAuthEnabled && u.loginPk == login.pk && u.customerPk == cu.pk)
                    users.add(obj("primaryKey", u.pk, "firstName", u.firstName, "lastName", login.lastName, "emailID", login.email,
                            "showContactInfo", u.showContactInfo));
            }
            secAuth |= cu.secAuthEnabled;
            Employee emp = user.employeePk != null ? state.employees.get(user.employeePk) : null;
            customers.add(obj("primaryKey", cu.pk, "emailID", cu.emailID, "org", cu.org, "schemaName", cu.schemaName,
                    "firstName", state.names(user)[0], "lastName", state.names(user)[1], "isSecAuthEnabled", cu.secAuthEnabled,
                    "isSharedEmailAccessToUser", cu.sharedEmailAccess, "users", users,
                    "employee", emp == null ? null : obj("primaryKey", emp.pk, "emailID", login.email),
                    "instanceManagers", List.of(obj("ersAppUrlArray", List.of(root())))));
        }
        return obj("authenticationToken", session.token, "isSecAuthEnabled", secAuth,
                "isPasswordChangeRequired", login.passwordChangeRequired, "customerArray", customers);
    }

    /** Logs the session in to one organisation: the current user with its sites, formats and flags. */
    @Action("loginViaMob")
    Object loginViaMob(Call c) {
        String token = c.str("authenticationToken") != null ? c.str("authenticationToken") : c.header("AUTH_KEY");
        Session session = state.session(token);
        if (session == null)
            throw new Fail(401, "SESSION_EXPIRED", "Your session has expired. Please log in again.");
        Login login = state.logins.get(session.loginPk);
        Customer customer = c.lng("orgPK") == null ? null : state.customers.get(c.lng("orgPK"));
        if (customer == null || customer.companyPk != session.companyPk || state.custUser(login.pk, customer.pk) == null)
            throw new Fail(200, "NO_ACCESS", "You have no access to this organisation.");
        CustUser user = state.custUser(login.pk, customer.pk);
        if (customer.secAuthEnabled) {
            user = c.lng("fkUsrMainID") == null ? null : state.custUsers.get(c.lng("fkUsrMainID"));
            if (user == null || user.loginPk != login.pk || user.customerPk != customer.pk || !user.password.equals(c.str("passwordHash")))
                throw new Fail(200, "INVALID_USER_PASSWORD", "The user or its password is incorrect.");
        }
        session.customerPk = customer.pk;
        session.custUserPk = user.pk;
        session.secureToken = StandInState.newToken();
        session.loggedIn = true;
        return currentUser(session, c);
    }

    private Map<String, Object> currentUser(Session session, Call c) {
        Login login = state.logins.get(session.loginPk);
        Customer customer = state.customers.get(session.customerPk);
        CustUser user = state.custUsers.get(session.custUserPk);
        Employee emp = user.employeePk != null ? state.employees.get(user.employeePk) : null;
        List<Object> sites = new ArrayList<>();
        Site home = null;
        for (Site site : state.sites.values()) {
            if (site.customerPk != customer.pk || (emp != null && !emp.sitePks.contains(site.pk)))
                continue;
            boolean isHome = emp != null && emp.homeSitePk == site.pk;
            home = isHome ? site : home;
            sites.add(obj("primaryKey", site.pk, "textDescription", site.name, "timezone", site.timezone,
                    "storeOpenIndex", site.storeOpenIndex, "weekStartOffset", site.weekStartOffset,
                    "enableTimePunchChangeApproval", site.timePunchChangeApproval, "isActive", site.active, "isHomeStore", isHome,
                    "siteLatitude", site.latitude, "siteLongitude", site.longitude, "rangeRadius", site.rangeRadius,
                    "isGeoLocEnable", site.geoLocEnable,
                    "ersMobileConfSetting", obj("isRestBreakEnable", site.restBreak, "isMealBreakEnabled", site.mealBreak)));
        }
        Map<String, Object> u = new LinkedHashMap<>(customer.settings);
        // The user's own picture, whose presigned URL the drawer asks for.
        ProfileActions.Picture picture = handlers(ProfileActions.class).pictures.get(user.pk);
        u.putAll(obj("emailID", login.email, "title", state.title(user), "orgName", customer.org, "langId", "en",
                "phoneNumber", login.mobile, "cellNumber", login.mobile, "isdCode", login.isdCode,
                "isMobileVerified", login.mobileVerified, "isEmailVerified", login.emailVerified,
                "isManager", emp != null && emp.manager, "isCrew", emp != null && emp.crew,
                "homeSitePk", home == null ? null : home.pk, "weekStartOffset", home == null ? null : home.weekStartOffset,
                "serverTime", state.now(), "sitesForCustApp", sites, "noOfSites", sites.size(),
                "tomcatRestBaseURLArray", List.of(root()), "feedbackURL", root(),
                "profilePicture", picture == null ? null : obj("primaryKey", picture.pk),
                "secureToken", session.secureToken, "strSecureApiKey", session.secureToken, "unreadMsg", handlers(ChatActions.class).unread(user.pk),
                "selectedObjectHash", obj("scPK", customer.pk, "scuPK", user.pk, "isUserLogin", user.userLogin),
                "eoAppVcDetail", appVersionDetail(c.str("appVersion"))));
        return u;
    }

    /** Null unless the app's version is older than the latest one. */
    private Map<String, Object> appVersionDetail(String appVersion) {
        if (appVersion == null || state.latestAppVersion == null || compareVersions(appVersion, state.latestAppVersion) >= 0)
            return null;
        return obj("isStopPrevVersion", state.minAppVersion != null && compareVersions(appVersion, state.minAppVersion) < 0);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q)
                return Integer.compare(p, q);
        }
        return 0;
    }

    /** Ends the app session; the login's token stays valid so that it can pick another organisation. */
    @Action("logoutViaMob")
    Object logoutViaMob(Call c) {
        Session session = state.session(c.str("secureToken") != null ? c.str("secureToken") : c.header("AUTH_KEY"));
        if (session != null) {
            session.loggedIn = false;
            session.secureToken = null;
            session.customerPk = null;
            session.custUserPk = null;
        }
        return null;
    }

    @Action("getGMTTime")
    Object getGMTTime(Call c) {
        return obj("gmtTime", state.now());
    }

    /** The environment list of the developer URL picker: the state's environments, each a path of this server and a demo one. */
    @Action("appConfig")
    Object appConfig(Call c) {
        List<Object> envs = new ArrayList<>();
        state.environments.forEach((name, path) -> envs.add(obj("envName", name, "id", name.toLowerCase().replace(' ', '-'),
                "envUrl", baseUrl() + path, "imgServerURL", baseUrl(), "feedbackURL", baseUrl(), "isDemo", true)));
        return List.of(obj("appID", "CSA", "appName", "Stand-in", "envList", envs));
    }
}
