/*
 * Shows one message thread in a list and lets the user reply to it. onCreate reads either a
 * serialized thread or a bare id from the intent extras. A thread with an id, or an id alone, is
 * fetched again through loadThread, while a thread without an id is drawn at once by showThread.
 * showThread fills the adapter and sets the toolbar title, and when replying is allowed it wires
 * the edit field and send button to sendReply. sendReply posts the text through one of three
 * requests and feeds the server's answer back into showThread or the adapter.
 */
package com.garberen.android.ui.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.garberen.android.AppPreferences
import com.garberen.android.Application
import com.garberen.android.api.ApiRequest
import com.garberen.android.api.ApiSuccessCallback
import com.garberen.android.api.community.SendCommunityPostReplyRequest
import com.garberen.android.api.maintenance.SendMaintenanceReplyRequest
import com.garberen.android.api.messages.GetMessageThreadRequest
import com.garberen.android.api.messages.MessageRepository
import com.garberen.android.api.messages.SendMessageReplyRequest
import com.garberen.android.data.Message
import com.garberen.android.data.MessageThread
import com.garberen.android.data.messagable.CommunityPost
import com.garberen.android.data.messagable.MaintenanceRequestMessagable
import com.garberen.android.ui.messages.adapter.MessageAdapter
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.Logger
import com.garberen.pollackshorescontainer.R
import kotlinx.android.synthetic.main.activity_message_thread.*
import java.io.Serializable
import org.json.JSONObject

class MessageThreadActivity : BaseActivity() {

    companion object {
        /**
         * Passes the whole thread as a Serializable extra under "messageThread"; onCreate reads it
         * back with the same key and a safe cast.
         */
        fun createThreadIntent(context: Context, messageThread: MessageThread): Intent {
            return Intent(context, MessageThreadActivity::class.java)
                    .putExtra("messageThread", messageThread as Serializable)
        }

        /**
         * Passes only an id under "messageId", so onCreate has to load the thread from the server.
         */
        fun createMessageIdIntent(context: Context, messageId: String): Intent {
            return Intent(context, MessageThreadActivity::class.java)
                    .putExtra("messageId", messageId)
        }
    }

    /**
     * One adapter for the activity's life; showThread and the reply callbacks all write into it.
     */
    private val adapter = MessageAdapter()
    override val screenName = "Message Thread"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_thread)

        // Placeholder title until showThread sets the thread's subject; the same string is used
        // when the subject is null.
        basicToolbar.setTitle(R.string.title_activity_message_thread_new_message)
        basicToolbar.setNavigationOnClickListener { onBackPressed() }

        messagesRecycler.adapter = adapter
        // When the list gets shorter (e.g. the keyboard opens), scroll back to the newest message
        messagesRecycler.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {
                // The scroll is posted to run 100 ms later rather than inside the layout callback
                // itself.
                messagesRecycler.postDelayed({ scrollToLatest() }, 100)
            }
        }

        val extras = intent.extras
        // With no extras there is nothing to show, so the screen logs and closes.
        if (extras == null || extras.isEmpty) {
            Logger.log("MessageThreadActivity received no extras")
            finish()
            return
        }

        // The safe cast gives null for a missing or differently typed extra, which then falls
        // through to the messageId check.
        val messageThread = extras.getSerializable("messageThread") as? MessageThread
        val messageId = extras.getString("messageId")

        // A thread that already has an id is fetched fresh instead of shown as passed; one without
        // an id is shown as it is, so its first reply goes through sendReply's per-type requests.
        if (messageThread != null) {
            if (messageThread.id != null)
                loadThread(messageThread.id)
            else
                showThread(messageThread)
        } else if (messageId != null) {
            loadThread(messageId)
        } else {
            // Extras are present but neither key is usable, so the screen closes rather than stay
            // empty.
            finish()
            return
        }
    }

    /**
     * Fetches the thread by id; on success it is drawn and marked read, and on failure an
     * indefinite snackbar offers to run the same request again.
     */
    private fun loadThread(id: String) {
        val request = GetMessageThreadRequest(id, object : ApiRequest.ApiRequestListener {
            override fun onError(code: Int?, message: String?, request: ApiRequest, json: JSONObject?) {
                // RetryClickListener reruns this same request object, whose listener is this one,
                // so a failed retry shows the snackbar again.
                Snackbar.make(coordinatorRoot, R.string.error_getting_message_thread, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.retry, RetryClickListener(request))
                        .setActionTextColor(ContextCompat.getColor(this@MessageThreadActivity, android.R.color.white))
                        .show()
            }

            override fun onSuccess(jsonResult: JSONObject) {
                // The thread sits under the "message_thread" key; if it is missing, getJSONObject
                // throws a JSONException.
                val messageThread = MessageThread(jsonResult.getJSONObject("message_thread"))

                showThread(messageThread)

                // UnreadCountDecrementer is passed as the callback of markThreadRead; the !! needs
                // the loaded thread to carry an id.
                if (!messageThread.isNew) {
                    MessageRepository.markThreadRead(messageThread.id!!, UnreadCountDecrementer)
                }
            }
        })
        // prepare is called before the first execute; the retry path calls execute alone.
        request.prepare()
        request.execute()
    }

    /**
     * Can run more than once for one screen, after loading and again after the first reply to a
     * thread without an id, so every listener here is set anew each time.
     */
    private fun showThread(messageThread: MessageThread) {
        adapter.setMessages(messageThread.messages)
        adapter.setThread(messageThread.messagableId, messageThread.messagable)
        basicToolbar.title = messageThread.subject ?: getString(R.string.title_activity_message_thread_new_message)

        // The input shows only when the thread allows replies and the current user has the
        // "two_way_messaging" feature; otherwise the cannot-reply text takes its place.
        if (messageThread.canReply && Application.getInstance().currentUser.hasFeature("two_way_messaging")) {
            replyEditText.visibility = View.VISIBLE
            sendButton.visibility = View.VISIBLE
            cannotReplyText.visibility = View.GONE
        } else {
            replyEditText.visibility = View.GONE
            sendButton.visibility = View.GONE
            cannotReplyText.visibility = View.VISIBLE
        }

        // The listeners depend only on canReply, not on the feature check above.
        if (messageThread.canReply) {
            if (messageThread.id == null) {
                // A thread without an id gets a hint about starting a conversation; an existing
                // thread gets an empty hint.
                replyEditText.setHint(R.string.hint_start_conversation_directly)
            } else {
                replyEditText.hint = ""
            }

            replyEditText.setOnEditorActionListener { view, actionId, event ->
                var consumed = false

                // Only the key-down event sends, so one press does not send twice; the keyboard's
                // send action comes with a null event and sends too.
                if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                    val reply = replyText
                    // Empty input sends nothing and leaves the event unconsumed; a non-empty reply
                    // is sent and the field is cleared at once, before the server answers.
                    if (!TextUtils.isEmpty(reply)) {
                        sendReply(messageThread, reply)
                        clearReplyField()
                        consumed = true
                    }
                }

                return@setOnEditorActionListener consumed
            }

            // Same send-and-clear steps as the keyboard action, with no event to filter.
            sendButton.setOnClickListener {
                val reply = replyText
                if (!TextUtils.isEmpty(reply)) {
                    sendReply(messageThread, reply)
                    clearReplyField()
                }
            }
        }

        scrollToLatest()
    }

    private fun sendReply(messageThread: MessageThread, reply: String) {
        // Hides the soft keyboard from whichever view holds focus; nothing happens when none does.
        currentFocus?.let {
            val viewManager = getSystemService(INPUT_METHOD_SERVICE)
            val imm = viewManager as InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }

        // A thread without an id is answered through the item it belongs to, chosen by
        // messagableType, and the thread the server returns replaces the one shown.
        if (messageThread.id == null) {
            when (messageThread.messagableType) {
                "MaintenanceRequest" -> {
                    // The cast needs messagable to match messagableType; a mismatch throws
                    // ClassCastException.
                    val messagable = messageThread.messagable as MaintenanceRequestMessagable
                    val request = SendMaintenanceReplyRequest(
                            messagable.id, reply,
                            object : ApiSuccessCallback(coordinatorRoot) {
                                override fun onSuccess(jsonResult: JSONObject) {
                                    showThread(MessageThread(jsonResult.getJSONObject("message_thread")))
                                }
                            })
                    request.execute()
                }
                "CommunityPost" -> {
                    val messagable = messageThread.messagable as CommunityPost
                    val request = SendCommunityPostReplyRequest(
                            messagable, reply,
                            object : ApiSuccessCallback(coordinatorRoot) {
                                override fun onSuccess(jsonResult: JSONObject) {
                                    // The flag is set only after the server accepts the reply.
                                    AppPreferences.residentRepliedCommunityPost = true
                                    showThread(MessageThread(jsonResult.getJSONObject("message_thread")))
                                }
                            })
                    request.execute()
                }
                else -> {
                    // Any other type is logged and nothing is sent.
                    Logger.log("Unknown messagable type " + messageThread.messagableType, "error")
                }
            }
        } else {
            // For an existing thread only the new message comes back under "message", so it is
            // appended to the adapter rather than redrawing the whole thread.
            val request = SendMessageReplyRequest(messageThread, reply, object : ApiSuccessCallback(coordinatorRoot) {
                override fun onSuccess(jsonResult: JSONObject) {
                    AppPreferences.residentRepliedMessage = true
                    adapter.addMessage(Message(jsonResult.getJSONObject("message")))
                    scrollToLatest()
                }
            })
            request.execute()
        }
    }

    /**
     * Example: with 5 items the last position is 4; with 0 items it would be -1, so the method
     * returns without scrolling.
     */
    private fun scrollToLatest() {
        val itemCount = adapter.itemCount
        val lastMessagePosition = itemCount - 1
        if (lastMessagePosition < 0)
            return

        messagesRecycler.smoothScrollToPosition(lastMessagePosition)
    }

    /**
     * Read fresh from the field on each access, so it holds whatever is typed at the moment of
     * sending.
     */
    private val replyText: String
        get() = replyEditText.text.toString()

    private fun clearReplyField() {
        replyEditText.setText("")
    }
}
