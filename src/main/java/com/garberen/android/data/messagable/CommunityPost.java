/*
 * Reads bulletin-board posts from JSON, one at a time through the constructor or as a whole list
 * from an answer's community_posts array. A post's fields are fixed once it is parsed.
 */
package com.garberen.android.data.messagable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post on the building's bulletin board.
 */
public class CommunityPost implements Serializable {
    private final String id;
    private final String title;
    private final String body;

    public CommunityPost(JSONObject json) {
        // optString leaves an empty string for a missing id, title or body.
        id = json.optString("id");
        title = json.optString("title");
        body = json.optString("body");
    }

    /** The posts of an answer's "community_posts". */
    public static List<CommunityPost> fromJsonList(JSONObject answer) {
        // A missing community_posts array gives an empty list rather than null, and the posts keep
        // the order of the array.
        List<CommunityPost> posts = new ArrayList<>();
        JSONArray items = answer.optJSONArray("community_posts");
        for (int i = 0; items != null && i < items.length(); i++)
            posts.add(new CommunityPost(items.optJSONObject(i)));
        return posts;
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
