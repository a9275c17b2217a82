package com.garberen.android.ui.authorizedentrants

import android.content.Context
import android.content.Intent
import com.garberen.android.util.TitledActivity

/** The New Visitor screen, which the home and I-want-to screens open. */
class NewVisitorActivity : TitledActivity() {
    override val screenName = "New Visitor"

    companion object {
        /**
         * Static for Java, so Java callers can skip Companion when building this intent.
         */
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, NewVisitorActivity::class.java)
    }
}
