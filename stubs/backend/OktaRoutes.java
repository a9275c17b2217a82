// Part of the backend stand-in (see StubBackend): the Okta sign-in service, which is not rebuilt
// here, as a plain token endpoint (password and refresh-token grants; a refresh replaces both
// tokens), and the backend's Okta account and payments-account links that check its tokens.
// Accounts are kept in "okta_accounts".
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

final class OktaRoutes {
    private final StubBackend backend;
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    private OktaRoutes(StubBackend backend) {
        this.backend = backend;
    }

    static void register(StubBackend backend) {
        OktaRoutes okta = new OktaRoutes(backend);
        backend.publicRoute("POST", "oauth2/v1/token", okta::token);
        backend.route("POST", "create_okta_account", okta::createAccount);
        backend.route("POST", "link_okta_account", okta::linkAccount);
        backend.route("POST", "change_okta_password", okta::changePassword);
        backend.route("POST", "link_payments_account", okta::linkPayments);
    }

    private JSONObject account(String username) throws JSONException {
        JSONArray accounts = backend.collection("okta_accounts");
        for (int i = 0; i < accounts.length(); i++)
            if (accounts.getJSONObject(i).getString("username").equalsIgnoreCase(username))
                return accounts.getJSONObject(i);
        return null;
    }

    private static StubBackend.Answer badPassword(String password) {
        return password.length() < 8 ? StubBackend.error(422, "The password needs at least 8 characters.") : null;
    }

    private StubBackend.Answer token(JSONObject none, Matcher path, JSONObject body) throws JSONException {
        // Any non-empty client_id is accepted here, unlike Okta, which refuses a client it does
        // not know with invalid_client. The refusal also comes in this backend's success and
        // message fields, not in Okta's OAuth "error" field.
        if (body.optString("client_id").isEmpty())
            return StubBackend.error(401, "invalid_client");
        String username;
        if ("password".equals(body.optString("grant_type"))) {
            JSONObject account = account(body.optString("username"));
            if (account == null || !account.getString("password").equals(body.optString("password")))
                return StubBackend.error(400, "invalid_grant");
            username = account.getString("username");
        } else if ("refresh_token".equals(body.optString("grant_type"))) {
            username = refreshTokens.remove(body.optString("refresh_token"));
            if (username == null)
                return StubBackend.error(400, "invalid_grant");
            accessTokens.values().removeIf(username::equals);
        } else {
            return StubBackend.error(400, "unsupported_grant_type");
        }
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, username);
        refreshTokens.put(refresh, username);
        // This answer has no expires_in or scope, and it gives a refresh token for every grant.
        // Okta reports how long the access token lasts, and it gives a refresh token only when
        // offline_access is among the requested scopes.
        return StubBackend.ok(new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("token_type", "Bearer"));
    }

    private StubBackend.Answer createAccount(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        String username = body.optString("username"), password = body.optString("password");
        if (!username.contains("@"))
            return StubBackend.error(422, "The username must be an email address.");
        if (badPassword(password) != null)
            return badPassword(password);
        if (account(username) != null)
            return StubBackend.error(409, "That username is taken.");
        backend.collection("okta_accounts").put(new JSONObject().put("username", username).put("password", password)
                .put("user_id", user.getString("id")));
        return StubBackend.ok(new JSONObject().put("success", true).put("username", username));
    }

    /** The Okta account behind a valid access token, or null. */
    private JSONObject accountWithToken(JSONObject body) throws JSONException {
        String username = accessTokens.get(body.optString("token"));
        return username == null ? null : account(username);
    }

    private StubBackend.Answer linkAccount(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject account = accountWithToken(body);
        if (account == null)
            return StubBackend.error(401, "Your Okta session has expired.");
        if (!account.optString("user_id").equals(user.getString("id")))
            return StubBackend.error(403, "That Okta account belongs to another resident.");
        account.put("linked", true);
        return StubBackend.ok(new JSONObject().put("success", true));
    }

    private StubBackend.Answer changePassword(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject account = account(body.optString("username"));
        if (account == null || !account.optString("user_id").equals(user.getString("id")))
            return StubBackend.error(404, "No such Okta account.");
        if (badPassword(body.optString("password")) != null)
            return badPassword(body.optString("password"));
        account.put("password", body.getString("password"));
        return StubBackend.ok(new JSONObject().put("success", true));
    }

    private StubBackend.Answer linkPayments(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject account = accountWithToken(body);
        if (account == null)
            return StubBackend.error(401, "Your Okta session has expired.");
        if (!account.optBoolean("linked") || !account.optString("user_id").equals(user.getString("id")))
            return StubBackend.error(403, "Link your Okta account first.");
        if (!user.has("resident_id"))
            user.put("resident_id", backend.newId("resident-"));
        return StubBackend.ok(new JSONObject().put("resident_id", user.getString("resident_id")));
    }
}
