// Stand-in for the app's backend, which cannot be had here: a small HTTP server on 127.0.0.1 that
// answers the JSON API the app calls (under /api/), from the data file it is started with
// (stubs/backend/data.json), keeping in memory what the app posts. Tests and the start point
// Application.endpoint at endpoint().
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubBackend {
    public static final String DATA_FILE = "stubs/backend/data.json";

    interface Handler {
        /** Answers a request of a signed-in user; the matcher holds the path's ids. */
        Answer handle(JSONObject user, Matcher path, JSONObject body) throws JSONException;
    }

    /** An answer: JSON, or a page when the body is a String. */
    static final class Answer {
        final int status;
        final Object json;

        Answer(int status, Object json) {
            this.status = status;
            this.json = json;
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean signedIn;
        final Handler handler;

        Route(String method, String path, boolean signedIn, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.signedIn = signedIn;
            this.handler = handler;
        }
    }

    private final JSONObject data;
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private boolean paymentsAccepted;
    private int nextId = 1;

    private StubBackend(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::serve);
        publicRoute("POST", "user_lookup/by_contact_info", this::lookupByContactInfo);
        publicRoute("POST", "user_lookup/check_activation_pin", this::checkActivationPin);
        publicRoute("POST", "user_lookup/lookup", this::lookupUser);
        publicRoute("POST", "tokens", this::createToken);
        route("GET", "users/current", (user, path, body) -> ok(new JSONObject().put("user", withBookings(user))
                .put("branding", brandingOf(user)).put("building", buildingOf(user))));
        route("GET", "message_threads/([^/]+)\\.json", this::getThread);
        route("POST", "message_threads/([^/]+)/messages\\.json", this::addMessage);
        route("POST", "message_threads/([^/]+)/mark_read\\.json", this::markRead);
        route("POST", "maintenance_requests/([^/]+)/messages\\.json", this::startMaintenanceThread);
        route("POST", "community_posts/([^/]+)/replies\\.json", this::replyToPost);
        route("GET", "surveys/([^/]+)", this::getSurvey);
        route("POST", "user_surveys/([^/]+)/answers", this::answerSurvey);
        PetRoutes.register(this);
        LeaseRoutes.register(this);
        OktaRoutes.register(this);
        LinkRoutes.register(this);
        ReservationRoutes.register(this);
        EventRoutes.register(this);
        HomeRoutes.register(this);
        DealRoutes.register(this);
    }

    public static StubBackend start(String dataFile) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        StubBackend backend = new StubBackend(new JSONObject(text));
        backend.server.start();
        return backend;
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The item of a collection with this id, as the backend holds it now; null if none. */
    public synchronized JSONObject find(String collection, String id) {
        JSONArray items = data.optJSONArray(collection);
        for (int i = 0; items != null && i < items.length(); i++)
            if (id.equals(items.optJSONObject(i).optString("id")))
                return items.optJSONObject(i);
        return null;
    }

    /**
     * The billing stand-in: payments are refused unless a test accepts them. Nothing else (no
     * start, setting or data file) sets this.
     */
    public synchronized void acceptPayments(boolean accepted) {
        paymentsAccepted = accepted;
    }

    /**
     * Charges the resident for what they buy with one of the offered purchase options and keeps
     * the purchase in "purchases"; null when paid, else why it was refused.
     */
    String charge(JSONObject user, JSONArray options, String optionId, JSONObject bought) throws JSONException {
        JSONObject option = null;
        for (int i = 0; i < options.length(); i++)
            if (options.getJSONObject(i).getString("id").equals(optionId))
                option = options.getJSONObject(i);
        if (option == null)
            return "Please choose how to pay.";
        if (!paymentsAccepted)
            return "Your payment could not be taken.";
        collection("purchases").put(new JSONObject().put("user_id", user.getString("id"))
                .put("purchase_option_id", optionId).put("price", option.getString("price")).put("for", bought));
        return null;
    }

    /** The items of a collection, which starts empty when the data file has none. */
    public synchronized JSONArray collection(String name) throws JSONException {
        if (!data.has(name))
            data.put(name, new JSONArray());
        return data.getJSONArray(name);
    }

    /** A route for a signed-in resident: the handler gets the user behind the token. */
    void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    /** A route of the sign-in itself, open to all: the handler gets no user. */
    void publicRoute(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            answer = dispatch(exchange);
        } catch (JSONException e) {
            answer = error(400, "Bad request: " + e.getMessage());
        }
        byte[] bytes = answer.json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.json instanceof String ? "text/html" : "application/json");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer dispatch(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (!route.method.equals(exchange.getRequestMethod()) || !matcher.matches())
                continue;
            JSONObject user = userWithToken(exchange.getRequestHeaders().getFirst("X-Mobile-Doorman-Token"));
            if (user == null && route.signedIn)
                return error(401, "Please sign in again.");
            return route.handler.handle(user, matcher, body(exchange));
        }
        return error(404, "No such endpoint: " + exchange.getRequestMethod() + " " + path);
    }

    /** The request's JSON or form fields; a binary body (an image) gives only its size, as "bytes". */
    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                bytes.write(buffer, 0, n);
        }
        if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/octet-stream"))
            return new JSONObject().put("bytes", bytes.size());
        String text = bytes.toString("UTF-8").trim();
        if (text.startsWith("{"))
            return new JSONObject(text);
        JSONObject form = new JSONObject();
        for (String field : text.split("&"))
            if (field.contains("="))
                form.put(URLDecoder.decode(field.substring(0, field.indexOf('=')), "UTF-8"),
                        URLDecoder.decode(field.substring(field.indexOf('=') + 1), "UTF-8"));
        return form;
    }

    private JSONObject userWithToken(String token) {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; token != null && users != null && i < users.length(); i++)
            if (token.equals(users.optJSONObject(i).optString("token")))
                return users.optJSONObject(i).optJSONObject("user");
        return null;
    }

    /** The account (token, password, pin, residencies) whose user matches. */
    private JSONObject account(Predicate<JSONObject> matches) {
        JSONArray users = data.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++)
            if (matches.test(users.optJSONObject(i)))
                return users.optJSONObject(i);
        return null;
    }

    private static String digits(String phone) {
        return phone.replaceAll("[^0-9]", "");
    }

    /** The user record with the reservations and RSVPs that the stand-in holds for them, as the home cards show them. */
    private JSONObject withBookings(JSONObject user) throws JSONException {
        JSONArray reservations = new JSONArray(), rsvps = new JSONArray();
        JSONArray all = collection("reservations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject reservation = all.getJSONObject(i);
            if (!user.getString("id").equals(reservation.getString("user_id")))
                continue;
            JSONObject space = find("reservable_spaces", reservation.getString("reservable_space_id"));
            String date = LocalDateTime.parse(reservation.getString("starts_at"))
                    .format(DateTimeFormatter.ofPattern(space.optBoolean("overnight") ? "MMMM d" : "MMMM d, h:mm a", Locale.US));
            reservations.put(new JSONObject().put("id", reservation.getString("id")).put("space_name", space.getString("name"))
                    .put("date_text", date));
        }
        all = collection("rsvps");
        for (int i = 0; i < all.length(); i++) {
            if (!user.getString("id").equals(all.getJSONObject(i).getString("user_id")))
                continue;
            JSONObject event = find("events", all.getJSONObject(i).getString("event_id"));
            rsvps.put(new JSONObject().put("event_id", event.getString("id")).put("event_calendar_id", event.getString("event_calendar_id"))
                    .put("title", event.getString("title")).put("date_text", event.getString("date_text")));
        }
        return new JSONObject(user.toString()).put("reservations", reservations).put("rsvps", rsvps);
    }

    private JSONObject brandingOf(JSONObject user) {
        JSONObject building = find("buildings", user.optString("building_id"));
        return building == null ? null : building.optJSONObject("branding");
    }

    /** The resident's building as the app keeps it: its payment portal and tiles. */
    private JSONObject buildingOf(JSONObject user) throws JSONException {
        JSONObject building = find("buildings", user.optString("building_id"));
        return building == null ? null : new JSONObject().put("payment_portal_url", building.optString("payment_portal_url"))
                .put("building_tiles", building.optJSONArray("building_tiles"));
    }

    private JSONArray buildingChoices() throws JSONException {
        JSONArray choices = new JSONArray();
        JSONArray buildings = data.getJSONArray("buildings");
        for (int i = 0; i < buildings.length(); i++)
            choices.put(new JSONObject().put("id", buildings.getJSONObject(i).getString("id"))
                    .put("name", buildings.getJSONObject(i).getString("name")));
        return choices;
    }

    /** A signed-in session: the token, the user, and the residencies to choose from when several. */
    private Answer session(JSONObject account) throws JSONException {
        JSONArray residencies = account.optJSONArray("residencies");
        JSONObject user = account.getJSONObject("user");
        return ok(new JSONObject().put("success", true).put("token", account.getString("token")).put("user", user)
                .put("branding", brandingOf(user))
                .put("residencies", residencies != null && residencies.length() > 1 ? residencies : new JSONArray()));
    }

    private Answer lookupByContactInfo(JSONObject none, Matcher path, JSONObject body) throws JSONException {
        String contact = body.getString("contact_info").trim();
        JSONObject account = account(a -> contact.equalsIgnoreCase(a.optJSONObject("user").optString("email"))
                || (!digits(contact).isEmpty() && digits(contact).equals(digits(a.optString("phone")))));
        JSONObject answer = new JSONObject().put("available_buildings", buildingChoices());
        if (account == null)
            return ok(answer.put("success", false).put("message", "No resident has that email or mobile number."));
        JSONObject user = account.getJSONObject("user");
        return ok(answer.put("success", true).put("user_id", user.getString("id")).put("branding", brandingOf(user)));
    }

    private Answer checkActivationPin(JSONObject none, Matcher path, JSONObject body) throws JSONException {
        if (!body.optBoolean("has_accepted_terms"))
            return error(422, "Please accept the terms and conditions.");
        String userId = body.optString("user_id");
        JSONObject account = account(a -> userId.equals(a.optJSONObject("user").optString("id")));
        if (account == null)
            return error(404, "Your sign-up is still being reviewed.");
        if (!account.optString("activation_pin").equals(body.optString("activation_pin")))
            return error(422, "That activation code is not right.");
        return session(account);
    }

    private Answer lookupUser(JSONObject none, Matcher path, JSONObject body) throws JSONException {
        JSONObject details = body.getJSONObject("user");
        JSONObject account = account(a -> {
            JSONObject user = a.optJSONObject("user");
            return details.optString("first_name").equalsIgnoreCase(user.optString("first_name"))
                    && details.optString("last_name").equalsIgnoreCase(user.optString("last_name"))
                    && details.optString("unit_number").equals(user.optString("unit_number"))
                    && (details.isNull("building_id") || details.optString("building_id").equals(user.optString("building_id")));
        });
        if (account != null)
            return ok(new JSONObject().put("success", true).put("user_id", account.getJSONObject("user").getString("id")));
        JSONObject request = new JSONObject(details.toString()).put("id", newId("user-request-"));
        data.getJSONArray("user_requests").put(request);
        return ok(new JSONObject().put("success", true).put("user_request_id", request.getString("id")));
    }

    private Answer createToken(JSONObject none, Matcher path, JSONObject body) throws JSONException {
        String email = body.optString("email"), password = body.optString("password");
        JSONObject account = account(a -> email.equalsIgnoreCase(a.optJSONObject("user").optString("email"))
                && !password.isEmpty() && password.equals(a.optString("password")));
        return account == null ? error(401, "Wrong email or password.") : session(account);
    }

    static Answer ok(Object json) {
        return new Answer(200, json);
    }

    static Answer error(int status, String message) {
        try {
            return new Answer(status, new JSONObject().put("success", false).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    private JSONObject ownThread(JSONObject user, String id) {
        JSONObject thread = find("message_threads", id);
        return thread != null && user.optString("id").equals(thread.optString("user_id")) ? thread : null;
    }

    /** The thread as the app reads it: with what it is about. */
    private JSONObject threadAnswer(JSONObject thread) throws JSONException {
        JSONObject answer = new JSONObject(thread.toString()).put("is_new", false);
        String collection = "CommunityPost".equals(thread.optString("messagable_type")) ? "community_posts" : "maintenance_requests";
        if (!thread.isNull("messagable_id"))
            answer.put("messagable", find(collection, thread.optString("messagable_id")));
        return new JSONObject().put("message_thread", answer);
    }

    private JSONObject newMessage(JSONObject user, JSONObject body) throws JSONException {
        String text = body.getJSONObject("message").getString("body");
        if (text.trim().isEmpty())
            throw new JSONException("empty message");
        return new JSONObject().put("id", newId("message-")).put("body", text)
                .put("sender_name", user.optString("first_name") + " " + user.optString("last_name"))
                .put("created_at", Instant.now().toString());
    }

    private Answer getThread(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject thread = ownThread(user, path.group(1));
        return thread == null ? error(404, "No such conversation.") : ok(threadAnswer(thread));
    }

    private Answer addMessage(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject thread = ownThread(user, path.group(1));
        if (thread == null)
            return error(404, "No such conversation.");
        if (!thread.optBoolean("can_reply"))
            return error(403, "This conversation takes no replies.");
        JSONObject message = newMessage(user, body);
        thread.getJSONArray("messages").put(message);
        return ok(new JSONObject().put("message", message));
    }

    private Answer markRead(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject thread = ownThread(user, path.group(1));
        if (thread == null)
            return error(404, "No such conversation.");
        if (thread.optBoolean("unread")) {
            thread.put("unread", false);
            user.put("unread_message_count", Math.max(0, user.optInt("unread_message_count") - 1));
        }
        return ok(new JSONObject().put("success", true));
    }

    /** A new thread of the resident, about a messagable when one is given, starting with the body's message. */
    Answer startThread(JSONObject user, String type, JSONObject about, String subject, JSONObject body)
            throws JSONException {
        JSONObject thread = new JSONObject().put("id", newId("thread-")).put("user_id", user.optString("id"))
                .put("subject", subject).put("can_reply", true).put("unread", false)
                .put("messagable_type", type).put("messagable_id", about == null ? null : about.optString("id"))
                .put("lease_renewal_offer_id", body.opt("lease_renewal_offer_id"))
                .put("messages", new JSONArray().put(newMessage(user, body)));
        data.getJSONArray("message_threads").put(thread);
        return ok(threadAnswer(thread));
    }

    private Answer startMaintenanceThread(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject request = find("maintenance_requests", path.group(1));
        if (request == null || !user.optString("id").equals(request.optString("user_id")))
            return error(404, "No such maintenance request.");
        return startThread(user, "MaintenanceRequest", request, request.optString("description"), body);
    }

    private Answer replyToPost(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject post = find("community_posts", path.group(1));
        if (post == null)
            return error(404, "No such post.");
        return startThread(user, "CommunityPost", post, post.optString("title"), body);
    }

    private JSONObject ownUserSurvey(JSONObject user, String id) {
        JSONObject userSurvey = find("user_surveys", id);
        return userSurvey != null && user.optString("id").equals(userSurvey.optString("user_id")) ? userSurvey : null;
    }

    private Answer getSurvey(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject userSurvey = ownUserSurvey(user, path.group(1));
        if (userSurvey == null)
            return error(404, "No such survey.");
        return ok(new JSONObject().put("success", true).put("survey", find("surveys", userSurvey.getString("survey_id"))));
    }

    /** Keeps the answers when each question of the survey has one, given as values it allows. */
    private Answer answerSurvey(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject userSurvey = ownUserSurvey(user, path.group(1));
        if (userSurvey == null)
            return error(404, "No such survey.");
        JSONArray questions = find("surveys", userSurvey.getString("survey_id")).getJSONArray("questions");
        JSONArray answers = body.getJSONArray("answers");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            JSONArray values = null;
            for (int j = 0; j < answers.length(); j++)
                if (question.getString("id").equals(answers.getJSONObject(j).getString("question_id")))
                    values = answers.getJSONObject(j).getJSONArray("values");
            if (values == null || values.length() == 0)
                return error(422, "Please answer every question.");
            JSONArray choices = question.optJSONArray("choices");
            for (int k = 0; choices != null && choices.length() > 0 && k < values.length(); k++) {
                boolean offered = false;
                for (int c = 0; c < choices.length(); c++)
                    offered |= choices.getJSONObject(c).getString("text").equals(values.getString(k));
                if (!offered)
                    return error(422, values.getString(k) + " is not a choice of " + question.getString("text"));
            }
        }
        userSurvey.put("answers", answers).put("completed", true);
        return ok(answers);
    }
}
