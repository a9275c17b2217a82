/*
 * Posts the typed text as a new message thread, optionally tied to a lease renewal offer passed in
 * the intent, then opens that thread and closes itself. The send button is disabled while the
 * request runs and is re-enabled only on error.
 */
package com.garberen.android.ui.messages

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garberen.android.api.ApiRequest
import com.garberen.android.data.MessageThread
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.ViewUtils
import com.garberen.pollackshorescontainer.R
import kotlinx.android.synthetic.main.activity_new_message.*
import org.json.JSONObject

/**
 * Starts a new conversation with the management, about a lease renewal offer when one is given,
 * then opens it.
 */
class NewMessageActivity : BaseActivity() {

    companion object {
        private const val EXTRA_LEASE_RENEWAL_OFFER_ID = "EXTRA_LEASE_RENEWAL_OFFER_ID"

        /**
         * JvmOverloads gives Java callers a one-argument form, and without an offer the extra is
         * stored as null.
         */
        @JvmOverloads
        fun createIntent(context: Context, leaseRenewalOfferId: String? = null): Intent =
            Intent(context, NewMessageActivity::class.java).putExtra(EXTRA_LEASE_RENEWAL_OFFER_ID, leaseRenewalOfferId)
    }

    override val screenName = "New Message"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_message)
        setTitle(R.string.title_activity_message_thread_new_message)
        newMessageSend.setOnClickListener { send(newMessageBody.text.toString().trim()) }
    }

    private fun send(body: String) {
        // Blank or whitespace-only text sends nothing.
        if (body.isEmpty()) return
        newMessageSend.isEnabled = false
        // The anonymous ApiRequest subclass lets its init block fill params before execute sends
        // them.
        object : ApiRequest("message_threads.json", HttpMethod.POST, object : ApiRequestListener {
            override fun onError(code: Int?, message: String?, request: ApiRequest, json: JSONObject?) {
                newMessageSend.isEnabled = true
                ViewUtils.showToast(this@NewMessageActivity, message)
            }

            override fun onSuccess(jsonResult: JSONObject) {
                val thread = MessageThread(jsonResult.getJSONObject("message_thread"))
                startActivity(MessageThreadActivity.createThreadIntent(this@NewMessageActivity, thread))
                // Finishing here means that going back from the thread skips this form.
                finish()
            }
        }) {
            init {
                // The second put chains on whatever params.put returns, so the offer id sits
                // beside "message" rather than inside it.
                params.put("message", JSONObject().put("body", body))
                    .put("lease_renewal_offer_id", intent.getStringExtra(EXTRA_LEASE_RENEWAL_OFFER_ID))
            }
        }.execute()
    }
}
