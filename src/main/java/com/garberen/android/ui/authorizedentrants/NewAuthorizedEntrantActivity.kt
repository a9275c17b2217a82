package com.garberen.android.ui.authorizedentrants

import android.content.Context
import android.content.Intent
import com.garberen.android.util.TitledActivity

/** The New Authorized Entrant screen, which the home and I-want-to screens open. */
class NewAuthorizedEntrantActivity : TitledActivity() {
    override val screenName = "New Authorized Entrant"

    companion object {
        /**
         * Static for Java, so Java callers write
         * NewAuthorizedEntrantActivity.createIntent(context) without Companion.
         */
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, NewAuthorizedEntrantActivity::class.java)
    }
}
