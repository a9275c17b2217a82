// Part of the backend stand-in (see StubBackend): the account-link server, which cannot be had
// here. The backend gives a resident a link token; the link session's page offers the
// institutions in "link_institutions"; completing it with one gives a public token and the
// accounts, exiting gives the step the user left at. Sessions are kept in "link_sessions". The
// SDK's analytics batches are kept in "analytics_batches" when they carry a write key.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;

final class LinkRoutes {
    private final StubBackend backend;

    private LinkRoutes(StubBackend backend) {
        this.backend = backend;
    }

    static void register(StubBackend backend) {
        LinkRoutes link = new LinkRoutes(backend);
        backend.route("POST", "link/tokens", link::createToken);
        backend.publicRoute("GET", "link/sessions/([^/]+)", link::page);
        backend.publicRoute("POST", "link/sessions/([^/]+)/complete", link::complete);
        backend.publicRoute("POST", "link/sessions/([^/]+)/exit", link::exit);
        backend.publicRoute("POST", "analytics/batch", link::analytics);
    }

    private static StubBackend.Answer linkError(int status, String code, String message) throws JSONException {
        return new StubBackend.Answer(status, new JSONObject().put("error_code", code).put("message", message));
    }

    private JSONObject openSession(String token) throws JSONException {
        JSONArray sessions = backend.collection("link_sessions");
        for (int i = 0; i < sessions.length(); i++)
            if (sessions.getJSONObject(i).getString("link_token").equals(token)
                    && !sessions.getJSONObject(i).has("ended"))
                return sessions.getJSONObject(i);
        return null;
    }

    private StubBackend.Answer createToken(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject session = new JSONObject().put("link_token", backend.newId("link-token-"))
                .put("link_session_id", backend.newId("link-session-")).put("user_id", user.getString("id"))
                .put("step", "not_started");
        backend.collection("link_sessions").put(session);
        return StubBackend.ok(new JSONObject().put("link_token", session.getString("link_token")));
    }

    private StubBackend.Answer page(JSONObject none, Matcher path, JSONObject body) throws JSONException {
        JSONObject session = openSession(path.group(1));
        if (session == null)
            return linkError(400, "INVALID_LINK_TOKEN", "The link token is not valid or has been used.");
        session.put("step", "choose_institution");
        return StubBackend.ok(new JSONObject().put("title", "Select your bank")
                .put("institutions", backend.collection("link_institutions")));
    }

    private StubBackend.Answer complete(JSONObject none, Matcher path, JSONObject body) throws JSONException {
        JSONObject session = openSession(path.group(1));
        if (session == null)
            return linkError(400, "INVALID_LINK_TOKEN", "The link token is not valid or has been used.");
        JSONObject institution = backend.find("link_institutions", body.optString("institution_id"));
        if (institution == null)
            return linkError(400, "INVALID_INSTITUTION", "No such institution.");
        String publicToken = backend.newId("public-token-");
        session.put("ended", "linked").put("public_token", publicToken).put("institution_id", institution.getString("id"));
        return StubBackend.ok(new JSONObject().put("public_token", publicToken).put("metadata", new JSONObject()
                .put("institution", new JSONObject().put("id", institution.getString("id")).put("name", institution.getString("name")))
                .put("accounts", institution.getJSONArray("accounts"))
                .put("link_session_id", session.getString("link_session_id"))));
    }

    private StubBackend.Answer exit(JSONObject none, Matcher path, JSONObject body) throws JSONException {
        JSONObject session = openSession(path.group(1));
        if (session == null)
            return linkError(400, "INVALID_LINK_TOKEN", "The link token is not valid or has been used.");
        session.put("ended", "exited");
        return StubBackend.ok(new JSONObject().put("metadata", new JSONObject().put("status", session.getString("step"))
                .put("link_session_id", session.getString("link_session_id"))));
    }

    private StubBackend.Answer analytics(JSONObject none, Matcher path, JSONObject body) throws JSONException {
        if (body.optString("writeKey").isEmpty())
            return StubBackend.error(401, "A write key is required.");
        backend.collection("analytics_batches").put(body);
        return StubBackend.ok(new JSONObject().put("success", true));
    }
}
