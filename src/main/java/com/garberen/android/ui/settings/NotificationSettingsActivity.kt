package com.garberen.android.ui.settings

import android.os.Bundle
import com.garberen.android.Application
import com.garberen.android.api.account.UpdateCurrentUserRequest
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.ViewUtils
import com.garberen.pollackshorescontainer.R
import kotlinx.android.synthetic.main.activity_notification_settings.*

/** How the resident is told of news: push, email or not at all. */
class NotificationSettingsActivity : BaseActivity() {
    override val screenName = "Notification Settings"
    // Maps each radio button to the preference value the backend stores.
    private val preferences = mapOf(R.id.notificationPush to "push", R.id.notificationEmail to "email", R.id.notificationNone to "none")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        // The current choice is ticked before the listener is set, so it is not sent again.
        preferences.entries.find { it.value == Application.getInstance().currentUser?.notificationPreference }
            ?.let { notificationPreferences.check(it.key) }
        // Every change of choice is saved at once, and the toast confirms only on success.
        notificationPreferences.setOnCheckedChangeListener { _, checkedId ->
            UpdateCurrentUserRequest(preferences[checkedId], settingsListener {
                ViewUtils.showToast(this, getString(R.string.notification_settings_saved))
            }).execute()
        }
    }
}
