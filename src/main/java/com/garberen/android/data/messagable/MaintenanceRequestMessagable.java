package com.garberen.android.data.messagable;

import com.garberen.android.data.MaintenanceRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The maintenance request a message thread is about.
 */
public class MaintenanceRequestMessagable implements Serializable {
    private final String id;
    private final String description;

    public MaintenanceRequestMessagable(JSONObject json) {
        id = json.optString("id");
        description = json.optString("description");
    }

    /** The request as a thread's messagable, for a thread the resident starts about it. */
    public static MaintenanceRequestMessagable from(MaintenanceRequest request) {
        // Built through JSON so the same constructor reads it as a thread's messagable. put throws
        // only for a null key or a non-finite number, so the checked exception is rethrown
        // unchecked.
        try {
            return new MaintenanceRequestMessagable(new JSONObject().put("id", request.getId()).put("description", request.getDescription()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
