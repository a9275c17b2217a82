package com.garberen.android.data.messagable;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A post on the building's bulletin board.
 */
public class CommunityPost implements Serializable {
    private final String id;
    private final String title;
    private final String body;

    public CommunityPost(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        body = json.optString("body");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
