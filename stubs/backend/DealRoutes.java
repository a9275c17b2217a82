// Part of the backend stand-in (see StubBackend): the deals of local businesses ("deals", with
// "deal_categories"), and the page that tells how to redeem an "instructions" deal.
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;

final class DealRoutes {
    private final StubBackend backend;

    private DealRoutes(StubBackend backend) {
        this.backend = backend;
    }

    static void register(StubBackend backend) {
        DealRoutes deals = new DealRoutes(backend);
        backend.route("GET", "deals", (user, path, body) -> StubBackend.ok(new JSONObject()
                .put("deals", backend.collection("deals")).put("categories", backend.collection("deal_categories"))));
        backend.route("GET", "deals/([^/]+)/redeem_webview\\.html", deals::redeemPage);
    }

    /** The deal's redemption instructions as a page (the app loads it in a web view). */
    private StubBackend.Answer redeemPage(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject deal = backend.find("deals", path.group(1));
        if (deal == null || !"instructions".equals(deal.optString("redemption_type")))
            return StubBackend.error(404, "No such deal.");
        return StubBackend.ok("<html><body><h1>" + deal.getString("company") + "</h1><p>" + deal.getString("instructions")
                + "</p><p>Show this page at the counter, " + user.optString("first_name") + ".</p></body></html>");
    }
}
