/*
 * Stands in for the help content on the app's image server (the static JSON files of the help
 * centre: the topic list, the FAQ files and the brand list of the registration wizard) and for the
 * feedback service that takes the feedback and contact-us forms. The files are built from the
 * state below at each request; the forms are kept in memory for tests to read back.
 */
package standin;

import static standin.StandInServer.obj;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Action;
import standin.StandInServer.Call;
import standin.StandInServer.Fail;
import standin.StandInServer.StaticFile;

public class HelpActions {

    /** Help topics: title, the ERSRegistrationEnum key it opens, and its file or video path. */
    public final List<Map<String, Object>> topics = new ArrayList<>();
    /** FAQ files by name: questions with a solution title and steps. */
    public final Map<String, List<Map<String, Object>>> faqFiles = new LinkedHashMap<>();
    /** Brands the registration wizard suggests, with the keywords that find them. */
    /** Forms received, each with the apiKey header it came with. */
    public final List<JsonObject> feedbacks = new ArrayList<>(), contactUs = new ArrayList<>();

    public HelpActions(StandInState state) {
        topics.add(obj("title", "Logging in", "menuID", "FAQ", "url", "login_faq.json"));
        topics.add(obj("title", "Clocking in and out", "menuID", "FAQ", "url", "clock_faq.json"));
        topics.add(obj("title", "Video: getting started", "menuID", "VIDEO", "url", "help/videos/getting_started.mp4"));
        topics.add(obj("title", "After you register", "menuID", "REGISTRATION_HELP"));
        List<String> companies = new ArrayList<>();
        state.companies.values().forEach(c -> companies.add(c.name));
        faqFiles.put("login_faq.json", List.of(
                faq("I did not get a verification code", "Ask for a new code",
                        "Check the mobile number or email you entered.", "Wait until the timer ends.", "Tap Resend code."),
                faq("Which company do I pick?", "Pick the company you work for",
                        "Your login ID can belong to " + String.join(" and ", companies) + ".", "Enter the password of the company you pick.")));
        faqFiles.put("clock_faq.json", List.of(
                faq("I can't clock in", "Check your location and schedule",
                        "Turn on location services.", "Stand within your site's range.", "Ask your manager if the button stays off.")));
    }

    private static Map<String, Object> faq(String question, String title, String... steps) {
        return obj("queryTitle", question, "solution", obj("title", title, "steps", List.of(steps)));
    }

    /** GET of a file under the help folder: help/<topic list>, help/faq/<file> (client_schema.json: RegistrationActions). */
    @Action("loadHelpData")
    Object loadHelpData(Call c) {
        String path = c.path.substring(c.path.indexOf("/help/") + 6);
        if (path.equals("registration_help.json")) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> topic : topics) {
                Map<String, Object> t = new LinkedHashMap<>(topic);
                // A video is played from its full URL on this server.
                if ("VIDEO".equals(t.get("menuID")))
                    t.put("url", "http://" + c.header("Host") + "/" + t.get("url"));
                list.add(t);
            }
            return new StaticFile(list);
        }
        if (path.startsWith("faq/") && faqFiles.containsKey(path.substring(4)))
            return new StaticFile(faqFiles.get(path.substring(4)));
        throw new Fail(404, "NOT_FOUND", "No help file " + path + ".");
    }

    @Action("FBAjaxBean_saveFeedBack")
    Object saveFeedBack(Call c) {
        feedbacks.add(form(c, "feedBack", "feedback"));
        return null;
    }

    @Action("FBAjaxBean_saveContactUs")
    Object saveContactUs(Call c) {
        contactUs.add(form(c, "contactUs", "description"));
        return null;
    }

    /** The form under key, checked for the api key, an email and its text. */
    private static JsonObject form(Call c, String key, String textField) {
        if (c.header("apiKey") == null)
            throw new Fail(200, "NO_API_KEY", "The request has no API key.");
        JsonObject form = c.json(key) != null && c.json(key).isJsonObject() ? c.json(key).getAsJsonObject().deepCopy() : null;
        if (form == null || !form.has("emailID") || !form.has(textField))
            throw new Fail("Please fill in your email and your message.");
        form.addProperty("apiKey", c.header("apiKey"));
        return form;
    }
}
