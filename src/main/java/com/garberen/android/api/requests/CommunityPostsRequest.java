package com.garberen.android.api.requests;

import com.garberen.android.api.ApiRequest;

/**
 * The building's community posts; the answer holds "community_posts".
 */
public class CommunityPostsRequest extends ApiRequest {

    public CommunityPostsRequest(ApiRequest.ApiRequestListener apiRequestListener) {
        // The default 5-minute cache applies: loads within it reuse the answer unless refreshed.
        super("community_posts.json", HttpMethod.GET, apiRequestListener);
    }
}
