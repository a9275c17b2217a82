/*
 * Posts a reply to a message thread through ApiRequest.
 */
package com.garberen.android.api.messages;

import com.garberen.android.api.ApiRequest;
import com.garberen.android.data.MessageThread;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a message to an existing thread; the answer holds the new "message".
 */
public class SendMessageReplyRequest extends ApiRequest {

    public SendMessageReplyRequest(MessageThread thread, String body, ApiRequest.ApiRequestListener apiRequestListener) {
        // A thread with id "42" posts to "message_threads/42/messages.json"; as a POST, it is
        // never cached.
        super("message_threads/" + thread.getId() + "/messages.json", HttpMethod.POST, apiRequestListener);
        try {
            // The body is sent as {"message":{"body":...}}; JSONException becomes a
            // RuntimeException.
            params.put("message", new JSONObject().put("body", body));
        } catch (JSONException unused) {
            throw new RuntimeException("Bad json parameters");
        }
    }
}
