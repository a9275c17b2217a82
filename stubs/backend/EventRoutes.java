// Part of the backend stand-in (see StubBackend): the building's event calendars
// ("event_calendars") with their events ("events"), and the residents' RSVPs ("rsvps"). An event
// with purchase options is paid through the billing stand-in; one that needs a nonmember payment
// points at its payment page, which gives the building management's phone and email.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;

final class EventRoutes {
    private final StubBackend backend;

    private EventRoutes(StubBackend backend) {
        this.backend = backend;
    }

    static void register(StubBackend backend) {
        EventRoutes events = new EventRoutes(backend);
        backend.route("GET", "event_calendars/([^/]+)", events::calendar);
        backend.route("POST", "events/([^/]+)/rsvps", events::rsvp);
        backend.route("GET", "events/([^/]+)/payment", events::paymentPage);
    }

    /** The nonmember payment page: the event, its purchase options, and how to reach the management. */
    private StubBackend.Answer paymentPage(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject event = backend.find("events", path.group(1));
        JSONObject building = backend.find("buildings", user.optString("building_id"));
        if (event == null || building == null)
            return StubBackend.error(404, "No such event.");
        StringBuilder page = new StringBuilder("<html><body><h1>").append(event.getString("title")).append("</h1><p>")
                .append(event.getString("date_text")).append("</p><ul>");
        JSONArray options = event.optJSONArray("purchase_options");
        for (int i = 0; options != null && i < options.length(); i++)
            page.append("<li>").append(options.getJSONObject(i).getString("name")).append(": ")
                    .append(options.getJSONObject(i).getString("price")).append("</li>");
        String phone = building.getString("management_phone"), email = building.getString("management_email");
        return StubBackend.ok(page.append("</ul><p>To pay as a nonmember, call <a href=\"tel:").append(phone).append("\">").append(phone)
                .append("</a> or write to <a href=\"mailto:").append(email).append("\">").append(email).append("</a>.</p></body></html>").toString());
    }

    private boolean rsvped(JSONObject user, String eventId) throws JSONException {
        JSONArray rsvps = backend.collection("rsvps");
        for (int i = 0; i < rsvps.length(); i++)
            if (rsvps.getJSONObject(i).getString("event_id").equals(eventId)
                    && rsvps.getJSONObject(i).getString("user_id").equals(user.getString("id")))
                return true;
        return false;
    }

    /** The event as the resident sees it: with their RSVP and the payment page's address. */
    private JSONObject eventFor(JSONObject user, JSONObject event) throws JSONException {
        JSONObject answer = new JSONObject(event.toString()).put("rsvped", rsvped(user, event.getString("id")));
        if (event.optBoolean("nonmember_payment_required"))
            answer.put("nonmember_payment_url", backend.endpoint() + "events/" + event.getString("id") + "/payment");
        return answer;
    }

    private StubBackend.Answer calendar(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject calendar = backend.find("event_calendars", path.group(1));
        if (calendar == null)
            return StubBackend.error(404, "No such calendar.");
        JSONObject answer = new JSONObject(calendar.toString());
        JSONArray all = backend.collection("events"), events = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject event = all.getJSONObject(i);
            if (!calendar.getString("id").equals(event.getString("event_calendar_id")))
                continue;
            if (event.optBoolean("featured"))
                answer.put("featured_event", eventFor(user, event)).put("has_featured", true);
            else
                events.put(eventFor(user, event));
        }
        return StubBackend.ok(new JSONObject().put("event_calendar", answer.put("events", events)));
    }

    private StubBackend.Answer rsvp(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject event = backend.find("events", path.group(1));
        if (event == null)
            return StubBackend.error(404, "No such event.");
        if (rsvped(user, event.getString("id")))
            return StubBackend.error(422, "You have already RSVPed.");
        JSONArray guests = event.optJSONArray("guest_options");
        boolean guestOffered = guests == null || guests.length() == 0;
        for (int i = 0; guests != null && i < guests.length(); i++)
            guestOffered |= guests.getJSONObject(i).getString("id").equals(body.optString("guest_option_id"));
        if (!guestOffered)
            return StubBackend.error(422, "Please say who is coming.");
        JSONObject rsvp = new JSONObject().put("event_id", event.getString("id")).put("user_id", user.getString("id"))
                .put("guest_option_id", body.opt("guest_option_id"));
        JSONArray options = event.optJSONArray("purchase_options");
        if (options != null && options.length() > 0) {
            String unpaid = backend.charge(user, options, body.optString("purchase_option_id"), rsvp);
            if (unpaid != null)
                return StubBackend.error(402, unpaid);
        }
        backend.collection("rsvps").put(rsvp);
        return StubBackend.ok(new JSONObject().put("success", true));
    }
}
