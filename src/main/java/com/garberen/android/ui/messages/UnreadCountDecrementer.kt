/*
 * Callback that lowers the current user's unread message count by one each time it is invoked.
 */
package com.garberen.android.ui.messages

import com.garberen.android.Application

internal object UnreadCountDecrementer : () -> Unit {

    override fun invoke() {
        val user = Application.getInstance().currentUser
        user.unreadMessageCount = user.unreadMessageCount - 1
    }
}
