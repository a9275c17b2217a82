// Part of the backend stand-in (see StubBackend): the resident's pets, kept in "pets".
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Matcher;

final class PetRoutes {
    private final StubBackend backend;

    private PetRoutes(StubBackend backend) {
        this.backend = backend;
    }

    static void register(StubBackend backend) {
        PetRoutes pets = new PetRoutes(backend);
        backend.route("GET", "pets", pets::list);
        backend.route("GET", "pets/([^/]+)", pets::get);
        backend.route("POST", "pets", pets::create);
        backend.route("PUT", "pets/([^/]+)", pets::update);
        backend.route("DELETE", "pets/([^/]+)", pets::delete);
    }

    private JSONObject ownPet(JSONObject user, String id) {
        JSONObject pet = backend.find("pets", id);
        return pet != null && user.optString("id").equals(pet.optString("user_id")) ? pet : null;
    }

    /** Null when the fields a pet needs are there, else what is missing. */
    private static String missing(JSONObject pet) {
        return pet.optString("name").trim().isEmpty() || pet.optString("species").trim().isEmpty()
                ? "Please give the pet's name and species." : null;
    }

    private StubBackend.Answer list(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONArray all = backend.collection("pets"), own = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (user.optString("id").equals(all.getJSONObject(i).optString("user_id")))
                own.put(all.getJSONObject(i));
        return StubBackend.ok(new JSONObject().put("pets", own));
    }

    private StubBackend.Answer get(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject pet = ownPet(user, path.group(1));
        return pet == null ? StubBackend.error(404, "No such pet.") : StubBackend.ok(new JSONObject().put("pet", pet));
    }

    private StubBackend.Answer create(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject pet = body.getJSONObject("pet");
        if (missing(pet) != null)
            return StubBackend.error(422, missing(pet));
        if (!pet.optString("signature").startsWith("data:image/"))
            return StubBackend.error(422, "Please sign the registration.");
        pet.put("id", backend.newId("pet-")).put("user_id", user.optString("id"));
        backend.collection("pets").put(pet);
        return StubBackend.ok(new JSONObject().put("pet", pet));
    }

    private StubBackend.Answer update(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        JSONObject pet = ownPet(user, path.group(1)), update = body.getJSONObject("pet");
        if (pet == null)
            return StubBackend.error(404, "No such pet.");
        if (missing(update) != null)
            return StubBackend.error(422, missing(update));
        pet.put("name", update.getString("name")).put("species", update.getString("species"))
                .put("breed", update.opt("breed"));
        return StubBackend.ok(new JSONObject().put("pet", pet));
    }

    private StubBackend.Answer delete(JSONObject user, Matcher path, JSONObject body) throws JSONException {
        if (ownPet(user, path.group(1)) == null)
            return StubBackend.error(404, "No such pet.");
        JSONArray all = backend.collection("pets");
        for (int i = 0; i < all.length(); i++)
            if (path.group(1).equals(all.getJSONObject(i).optString("id")))
                all.remove(i);
        return StubBackend.ok(new JSONObject().put("success", true));
    }
}
