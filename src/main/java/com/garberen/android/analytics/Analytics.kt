package com.garberen.android.analytics

import com.garberen.android.AppPreferences
import com.garberen.android.util.Logger

/** What the resident does, for the app's log and the review prompt's engagement count. */
object Analytics {
    @JvmStatic
    fun trackBulletinPostReply(postId: String) {
        Logger.log("Bulletin post reply", extras = mapOf("post_id" to postId))
        // This is kept across starts; nothing shown here sets it back to false.
        AppPreferences.residentRepliedCommunityPost = true
    }
}
