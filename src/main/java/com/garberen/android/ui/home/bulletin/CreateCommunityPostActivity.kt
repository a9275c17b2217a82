package com.garberen.android.ui.home.bulletin

import android.content.Context
import android.content.Intent
import com.garberen.android.util.TitledActivity

/** The New Community Post screen, which the home and I-want-to screens open. */
class CreateCommunityPostActivity : TitledActivity() {
    override val screenName = "New Community Post"

    companion object {
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, CreateCommunityPostActivity::class.java)
    }
}
