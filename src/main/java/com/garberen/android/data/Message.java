package com.garberen.android.data;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One message of a thread.
 */
public class Message implements Serializable {
    private final String id;
    private final String body;
    private final String senderName;
    private final String createdAt;

    public Message(JSONObject json) {
        id = json.optString("id");
        body = json.optString("body");
        senderName = json.optString("sender_name");
        createdAt = json.optString("created_at");
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
