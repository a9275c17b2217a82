/*
 * Feeds a RecyclerView one row per community post, showing its title and body. The post goes to
 * the reply or conversation callback when the matching control in its row is tapped. setPosts
 * replaces the list and rebinds all rows.
 */
package com.garberen.android.ui.home.bulletin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.data.messagable.CommunityPost
import com.garberen.pollackshorescontainer.R

/** The bulletin's posts, each with Reply and Conversation. */
class BulletinAdapter(
    private val onReplyClick: (CommunityPost) -> Unit,
    private val onConversationClick: (CommunityPost) -> Unit
) : RecyclerView.Adapter<BulletinAdapter.PostViewHolder>() {
    private var posts = listOf<CommunityPost>()

    class PostViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setPosts(posts: List<CommunityPost>) {
        this.posts = posts
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PostViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_community_post, parent, false))

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        val post = posts[position]
        holder.itemView.findViewById<TextView>(R.id.communityPostTitle).text = post.title
        holder.itemView.findViewById<TextView>(R.id.communityPostBody).text = post.body
        // Both listeners are set again on every bind, so a recycled row reports the post now at
        // its position, not an earlier one.
        holder.itemView.findViewById<View>(R.id.communityPostReply).setOnClickListener { onReplyClick(post) }
        holder.itemView.findViewById<View>(R.id.communityPostConversation).setOnClickListener { onConversationClick(post) }
    }

    override fun getItemCount() = posts.size
}
