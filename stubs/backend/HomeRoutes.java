// Part of the backend stand-in (see StubBackend): what the home, settings and bulletin screens
// ask of the resident's own record: package checkout (with a signature image), the pre move-in
// checklist, the move-in report, avatar, notification preference, feedback ("feedbacks"), and the
// community posts.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;

final class HomeRoutes {
    private final StubBackend backend;

    private HomeRoutes(StubBackend backend) {
        this.backend = backend;
    }

    static void register(StubBackend backend) {
        HomeRoutes home = new HomeRoutes(backend);
        backend.route("POST", "packages/([^/]+)/checkout", home::checkOut);
        backend.route("POST", "pre_move_in_checklists/([^/]+)/dismiss", home::dismissChecklist);
        backend.route("GET", "move_in_reports/([^/]+)", home::moveInReport);
        backend.route("POST", "users/upload_avatar\\.json", home::uploadAvatar);
        backend.route("POST", "users/update_current_user\\.json", home::updateUser);
        backend.route("POST", "feedbacks\\.json", home::feedback);
        backend.route("GET", "community_posts\\.json", (user, path, body) -> home.posts(user, false));
        backend.route("GET", "community_posts/mine\\.json", (user, path, body) -> home.posts(user, true));
    }

    private StubBackend.Answer checkOut(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONArray packages = user.optJSONArray("packages");
        for (int i = 0; packages != null && i < packages.length(); i++)
            if (packages.getJSONObject(i).getString("id").equals(path.group(1))) {
                if (body.optInt("bytes") == 0)
                    return StubBackend.ok(new JSONObject().put("success", false).put("message", "Please sign for the package."));
                packages.remove(i);
                backend.collection("package_checkouts").put(new JSONObject().put("package_id", path.group(1))
                        .put("user_id", user.getString("id")).put("signature_bytes", body.getInt("bytes")));
                return StubBackend.ok(new JSONObject().put("success", true));
            }
        return StubBackend.error(404, "No such package.");
    }

    private StubBackend.Answer dismissChecklist(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject checklist = user.optJSONObject("pre_move_in_checklist");
        if (checklist == null || !checklist.getString("id").equals(path.group(1)))
            return StubBackend.error(404, "No such checklist.");
        user.remove("pre_move_in_checklist");
        return StubBackend.ok(new JSONObject().put("success", true));
    }

    private StubBackend.Answer moveInReport(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject report = user.optJSONObject("move_in_report");
        if (report == null || !report.getString("id").equals(path.group(1)))
            return StubBackend.error(404, "No such report.");
        return StubBackend.ok(new JSONObject().put("session", report));
    }

    private StubBackend.Answer uploadAvatar(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        if (!body.optString("avatar").startsWith("data:image/"))
            return StubBackend.error(422, "The photo could not be read.");
        user.put("avatar_url", body.getString("avatar"));
        return StubBackend.ok(new JSONObject().put("user", user));
    }

    private StubBackend.Answer updateUser(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        String preference = body.getJSONObject("user").optString("notification_preference");
        if (!preference.matches("push|email|none"))
            return StubBackend.error(422, "Choose push, email or none.");
        user.put("notification_preference", preference);
        return StubBackend.ok(new JSONObject().put("user", user));
    }

    private StubBackend.Answer feedback(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        if (body.optString("feedback").trim().isEmpty())
            return StubBackend.error(422, "Please write your feedback.");
        backend.collection("feedbacks").put(new JSONObject().put("user_id", user.getString("id")).put("feedback", body.getString("feedback")));
        return StubBackend.ok(new JSONObject().put("success", true));
    }

    private StubBackend.Answer posts(JSONObject user, boolean mine) throws JSONException {
        JSONArray all = backend.collection("community_posts"), posts = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (!mine || user.getString("id").equals(all.getJSONObject(i).optString("user_id")))
                posts.put(all.getJSONObject(i));
        return StubBackend.ok(new JSONObject().put("community_posts", posts));
    }
}
