package com.garberen.android.data.messagable;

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

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
