package com.garberen.android.api.community;

import com.garberen.android.api.ApiRequest;
import com.garberen.android.data.messagable.CommunityPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies to the author of a community post, which starts a thread; the answer holds the new
 * "message_thread".
 */
public class SendCommunityPostReplyRequest extends ApiRequest {

    public SendCommunityPostReplyRequest(CommunityPost post, String body, ApiRequest.ApiRequestListener apiRequestListener) {
        // This is a POST, so it is never cached.
        super("community_posts/" + post.getId() + "/replies.json", HttpMethod.POST, apiRequestListener);
        try {
            // The body is {"message": {"body": ...}}, the shape the other message requests share.
            params.put("message", new JSONObject().put("body", body));
        } catch (JSONException unused) {
            // This turns the checked exception unchecked, so the constructor needs no throws
            // clause.
            throw new RuntimeException("Bad json parameters");
        }
    }
}
