package com.garberen.android.api.requests;

import com.garberen.android.api.ApiRequest;

/**
 * The resident's own community posts; the answer holds "community_posts".
 */
public class MyPostsRequest extends ApiRequest {

    public MyPostsRequest(ApiRequest.ApiRequestListener apiRequestListener) {
        // This is cached for 5 minutes, separately from all posts, since the URL differs.
        super("community_posts/mine.json", HttpMethod.GET, apiRequestListener);
    }
}
