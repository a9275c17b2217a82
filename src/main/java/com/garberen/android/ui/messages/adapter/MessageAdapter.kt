/*
 * Shows a thread's messages in a RecyclerView, with an optional first row holding what the thread
 * is about. When that row exists, every later position maps back by one into the message list.
 */
package com.garberen.android.ui.messages.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.data.Message
import com.garberen.android.data.messagable.CommunityPost
import com.garberen.android.data.messagable.MaintenanceRequestMessagable
import com.garberen.pollackshorescontainer.R
import java.io.Serializable

/**
 * The messages of a thread, oldest first, under what the thread is about.
 */
class MessageAdapter : RecyclerView.Adapter<MessageAdapter.MessageViewHolder>() {
    /**
     * Null means there is no header row.
     */
    private var about: String? = null
    private val messages = mutableListOf<Message>()

    fun setThread(messagableId: String?, messagable: Serializable?) {
        // A community post shows its title and body on two lines, and any other type gives no
        // header.
        about = when (messagable) {
            is CommunityPost -> "${messagable.title}\n${messagable.body}"
            is MaintenanceRequestMessagable -> messagable.description
            else -> null
        }
        notifyDataSetChanged()
    }

    fun setMessages(thread: List<Message>) {
        messages.clear()
        messages.addAll(thread)
        notifyDataSetChanged()
    }

    fun addMessage(message: Message) {
        messages.add(message)
        // The new message is the last row: with a header and three messages, adding one makes
        // itemCount 5 and inserts at position 4.
        notifyItemInserted(itemCount - 1)
    }

    override fun getItemCount(): Int = messages.size + if (about == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_message, parent, false))

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // When there is a header, position 0 maps to -1, which is the header row.
        val index = if (about == null) position else position - 1
        if (index < 0) {
            // Holders are reused, so the sender is blanked for the header row.
            holder.sender.text = ""
            holder.body.text = about
        } else {
            holder.sender.text = messages[index].senderName
            holder.body.text = messages[index].body
        }
    }

    class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val sender: TextView = view.findViewById(R.id.messageSender)
        val body: TextView = view.findViewById(R.id.messageBody)
    }
}
