// Part of the backend stand-in (see StubBackend): the building's reservable spaces
// ("reservable_spaces") and their reservations ("reservations"), by the hour or by the night. A
// space that requires payment charges the chosen purchase option through the billing stand-in. A
// reservation the rules refuse is answered as the app reads it: success false, with the reason.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.regex.Matcher;

final class ReservationRoutes {
    private final StubBackend backend;

    private ReservationRoutes(StubBackend backend) {
        this.backend = backend;
    }

    static void register(StubBackend backend) {
        ReservationRoutes reservations = new ReservationRoutes(backend);
        backend.route("GET", "reservable_spaces", reservations::spaces);
        backend.route("GET", "reservable_spaces/([^/]+)/reservations", reservations::list);
        backend.route("POST", "reservations", reservations::reserve);
    }

    private StubBackend.Answer spaces(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONArray all = backend.collection("reservable_spaces"), own = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (user.optString("building_id").equals(all.getJSONObject(i).optString("building_id")))
                own.put(all.getJSONObject(i));
        return StubBackend.ok(new JSONObject().put("reservable_spaces", own));
    }

    private StubBackend.Answer list(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONArray all = backend.collection("reservations"), ofSpace = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (path.group(1).equals(all.getJSONObject(i).getString("reservable_space_id")))
                ofSpace.put(all.getJSONObject(i));
        return StubBackend.ok(new JSONObject().put("reservations", ofSpace));
    }

    /** Whether [start, end) meets a reservation of the space. */
    private boolean taken(String spaceId, LocalDateTime start, LocalDateTime end) throws JSONException {
        JSONArray all = backend.collection("reservations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject other = all.getJSONObject(i);
            if (spaceId.equals(other.getString("reservable_space_id"))
                    && start.isBefore(LocalDateTime.parse(other.getString("ends_at")))
                    && end.isAfter(LocalDateTime.parse(other.getString("starts_at"))))
                return true;
        }
        return false;
    }

    private static StubBackend.Answer refused(String message) throws JSONException {
        return StubBackend.ok(new JSONObject().put("success", false).put("message", message));
    }

    private StubBackend.Answer reserve(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject request = body.getJSONObject("reservation");
        JSONObject space = backend.find("reservable_spaces", request.optString("reservable_space_id"));
        if (space == null)
            return StubBackend.error(404, "No such space.");
        LocalDateTime start, end;
        if (space.optBoolean("overnight")) {
            JSONArray dates = request.optJSONArray("dates");
            if (dates == null || dates.length() == 0 || dates.length() > space.optInt("max_days"))
                return refused("A stay is 1 to " + space.optInt("max_days") + " nights.");
            LocalDate first = LocalDate.parse(dates.getString(0));
            for (int i = 1; i < dates.length(); i++)
                if (!LocalDate.parse(dates.getString(i)).equals(first.plusDays(i)))
                    return refused("The nights of a stay follow each other.");
            start = first.atStartOfDay();
            end = first.plusDays(dates.length()).atStartOfDay();
        } else {
            start = LocalDateTime.parse(request.getString("starts_at"));
            end = LocalDateTime.parse(request.getString("ends_at"));
            if (!end.isAfter(start) || start.getHour() < space.optInt("opening_hour")
                    || end.isAfter(start.toLocalDate().atTime(space.optInt("closing_hour"), 0)))
                return refused("That time is outside the opening hours.");
        }
        if (taken(space.getString("id"), start, end))
            return refused("That time overlaps another reservation.");
        JSONObject reservation = new JSONObject().put("id", backend.newId("reservation-"))
                .put("reservable_space_id", space.getString("id")).put("user_id", user.getString("id"))
                .put("starts_at", start.toString()).put("ends_at", end.toString());
        if (space.optBoolean("requires_payment")) {
            String unpaid = backend.charge(user, space.getJSONArray("purchase_options"),
                    request.optString("purchase_option_id"), reservation);
            if (unpaid != null)
                return refused(unpaid);
        }
        backend.collection("reservations").put(reservation);
        return StubBackend.ok(new JSONObject().put("success", true).put("message", "Your reservation is booked."));
    }
}
