/*
 * Each tap of send posts the typed text as feedback. Success shows a sent toast and closes the
 * screen, and a backend error shows its message as a toast through settingsListener.
 */
package com.garberen.android.ui.settings

import android.os.Bundle
import com.garberen.android.api.account.FeedbackRequest
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.ViewUtils
import com.garberen.pollackshorescontainer.R
import kotlinx.android.synthetic.main.activity_create_feedback.*

/** Feedback about the app, for the management. */
class CreateFeedbackActivity : BaseActivity() {
    override val screenName = "Create Feedback"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_feedback)
        feedbackSend.setOnClickListener {
            FeedbackRequest(feedbackInput.text.toString(), settingsListener {
                ViewUtils.showToast(this, getString(R.string.feedback_sent))
                finish()
            }).execute()
        }
    }
}
