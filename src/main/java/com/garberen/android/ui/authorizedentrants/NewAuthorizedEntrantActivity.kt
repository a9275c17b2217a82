package com.garberen.android.ui.authorizedentrants

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.garberen.android.util.BaseActivity
import com.garberen.pollackshorescontainer.R

/** The New Authorized Entrant screen, which the home and I-want-to screens open. */
class NewAuthorizedEntrantActivity : BaseActivity() {
    override val screenName = "New Authorized Entrant"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_titled)
        title = screenName
        findViewById<TextView>(R.id.titledScreenText).text = screenName
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, NewAuthorizedEntrantActivity::class.java)
    }
}
