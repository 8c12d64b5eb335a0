/*
 * Stands in for the backend's user and coworker services of the app instance, which can't be had
 * here: the coworker directory of the seeded organisation and the mass email invitation of
 * coworkers who have not joined the app yet (inviteUsers).
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import com.google.gson.JsonElement;

import standin.StandInServer.Action;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInState.Customer;
import standin.StandInState.Session;

public class ProfileActions {

    /** A coworker in one organisation; those who have not joined the app can be invited. */
    public static class Coworker {
        public long pk, customerPk, sitePk;
        public String firstName, lastName, email;
        public boolean joined, invited;
    }

    private static final Map<StandInState, ProfileActions> BY_STATE = new WeakHashMap<>();

    private final StandInState state;
    public final Map<Long, Coworker> coworkers = new LinkedHashMap<>();

    ProfileActions(StandInState state) {
        this.state = state;
        BY_STATE.put(state, this);
        // The seeded user's organisation: the user's own employee record plus coworkers at its two sites.
        StandInState.CustUser user = state.custUsers.values().iterator().next();
        StandInState.Employee emp = state.employees.get(user.employeePk);
        StandInState.Login login = state.logins.get(user.loginPk);
        long home = emp.sitePks.get(0), other = emp.sitePks.get(1);
        coworker(user.customerPk, home, login.firstName, login.lastName, login.email).joined = true;
        coworker(user.customerPk, home, "Jordan", "Lee", "jordan.lee@example.com");
        coworker(user.customerPk, home, "Sam", "Carter", null);
        coworker(user.customerPk, other, "Priya", "Shah", "priya.shah@example.com");
        coworker(user.customerPk, other, "Taylor", "Brooks", "taylor.brooks@example.com").joined = true;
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
}
