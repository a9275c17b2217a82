package com.garberen.android.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in resident, as the backend's "user" object describes them.
 */
public class User {
    private final String id;
    private final String firstName;
    private final String status;
    private final String startDate;
    private final Set<String> features = new HashSet<>();
    private int unreadMessageCount;

    public User(JSONObject json) {
        id = json.optString("id");
        firstName = json.optString("first_name");
        status = json.optString("status");
        startDate = json.isNull("start_date") ? null : json.optString("start_date");
        unreadMessageCount = json.optInt("unread_message_count");
        JSONArray featureNames = json.optJSONArray("features");
        for (int i = 0; featureNames != null && i < featureNames.length(); i++)
            features.add(featureNames.optString(i));
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    /** "future" for a resident who has not moved in yet. */
    public String getStatus() {
        return status;
    }

    /** The day the resident moves in, in the backend's date format; null if unknown. */
    public String getStartDate() {
        return startDate;
    }

    public boolean hasFeature(String feature) {
        return features.contains(feature);
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
