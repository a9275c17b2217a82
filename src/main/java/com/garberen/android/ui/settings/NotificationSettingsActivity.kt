package com.garberen.android.ui.settings

import android.os.Bundle
import com.garberen.android.api.account.UpdateCurrentUserRequest
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.ViewUtils
import com.garberen.pollackshorescontainer.R
import kotlinx.android.synthetic.main.activity_notification_settings.*

/** How the resident is told of news: push, email or not at all. */
class NotificationSettingsActivity : BaseActivity() {
    override val screenName = "Notification Settings"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        notificationPreferences.setOnCheckedChangeListener { _, checkedId ->
            val preference = when (checkedId) {
                R.id.notificationPush -> "push"
                R.id.notificationEmail -> "email"
                else -> "none"
            }
            UpdateCurrentUserRequest(preference, settingsListener {
                ViewUtils.showToast(this, getString(R.string.notification_settings_saved))
            }).execute()
        }
    }
}
