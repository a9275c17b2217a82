/*
 * Holds one message of a thread, read once from its JSON object. optString gives an empty string
 * for a missing id, body or sender_name, and the fields never change afterwards.
 */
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

    public Message(JSONObject json) {
        id = json.optString("id");
        body = json.optString("body");
        senderName = json.optString("sender_name");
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
}
