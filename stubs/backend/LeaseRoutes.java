// Part of the backend stand-in (see StubBackend): lease renewal offers, kept in
// "lease_renewal_offers", and new conversations with the management.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;

final class LeaseRoutes {
    private final StubBackend backend;

    private LeaseRoutes(StubBackend backend) {
        this.backend = backend;
    }

    static void register(StubBackend backend) {
        LeaseRoutes lease = new LeaseRoutes(backend);
        backend.route("GET", "lease_renewal_offers/([^/]+)", lease::get);
        backend.route("POST", "lease_renewal_offers/([^/]+)/accept", lease::accept);
        backend.route("POST", "lease_renewal_offers/([^/]+)/decline", lease::decline);
        backend.route("POST", "message_threads\\.json", lease::newThread);
    }

    private JSONObject ownOffer(JSONObject user, String id) {
        JSONObject offer = backend.find("lease_renewal_offers", id);
        return offer != null && user.optString("id").equals(offer.optString("user_id")) ? offer : null;
    }

    private StubBackend.Answer get(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject offer = ownOffer(user, path.group(1));
        return offer == null ? StubBackend.error(404, "No such offer.")
                : StubBackend.ok(new JSONObject().put("lease_renewal_offer", offer));
    }

    /** An offer that is still open, or why it cannot be answered. */
    private Object openOffer(JSONObject user, String id) {
        JSONObject offer = ownOffer(user, id);
        if (offer == null)
            return StubBackend.error(404, "No such offer.");
        return offer.has("status") ? StubBackend.error(422, "This offer has been answered already.") : offer;
    }

    private StubBackend.Answer accept(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        Object open = openOffer(user, path.group(1));
        if (open instanceof StubBackend.Answer)
            return (StubBackend.Answer) open;
        JSONObject offer = (JSONObject) open;
        JSONArray options = offer.getJSONArray("options");
        for (int i = 0; i < options.length(); i++)
            if (options.getJSONObject(i).getString("id").equals(body.optString("option_id"))) {
                offer.put("status", "accepted").put("accepted_option_id", body.getString("option_id"));
                return StubBackend.ok(new JSONObject().put("survey_id", offer.opt("survey_id"))
                        .put("message", "Your renewal for " + options.getJSONObject(i).getInt("months")
                                + " months is on its way to the management."));
            }
        return StubBackend.error(422, "That option is not part of the offer.");
    }

    private StubBackend.Answer decline(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        Object open = openOffer(user, path.group(1));
        if (open instanceof StubBackend.Answer)
            return (StubBackend.Answer) open;
        ((JSONObject) open).put("status", "declined");
        return StubBackend.ok(new JSONObject().put("message", "We have told the management that you will not renew."));
    }

    private StubBackend.Answer newThread(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        String offerId = body.isNull("lease_renewal_offer_id") ? null : body.getString("lease_renewal_offer_id");
        if (offerId != null && ownOffer(user, offerId) == null)
            return StubBackend.error(404, "No such offer.");
        return backend.startThread(user, null, null, offerId == null ? "Message to the management"
                : "About my lease renewal offer", body.put("lease_renewal_offer_id", offerId));
    }
}
