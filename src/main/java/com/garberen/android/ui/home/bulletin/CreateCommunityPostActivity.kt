package com.garberen.android.ui.home.bulletin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.garberen.android.util.BaseActivity
import com.garberen.pollackshorescontainer.R

/** The New Community Post screen, which the home and I-want-to screens open. */
class CreateCommunityPostActivity : BaseActivity() {
    override val screenName = "New Community Post"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_titled)
        title = screenName
        findViewById<TextView>(R.id.titledScreenText).text = screenName
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, CreateCommunityPostActivity::class.java)
    }
}
