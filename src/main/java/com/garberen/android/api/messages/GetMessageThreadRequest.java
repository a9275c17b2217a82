package com.garberen.android.api.messages;

import com.garberen.android.api.ApiRequest;

/**
 * Fetches one message thread with its messages, answered as "message_thread".
 */
public class GetMessageThreadRequest extends ApiRequest {

    public GetMessageThreadRequest(String threadId, ApiRequest.ApiRequestListener apiRequestListener) {
        // A cacheMillis of 0 means nothing is kept, so each open fetches the latest messages.
        super("message_threads/" + threadId + ".json", HttpMethod.GET, 0L, apiRequestListener);
    }
}
