/*
 * Opens the payment URL passed in the intent in a full-screen WebView with JavaScript enabled.
 */
package com.garberen.android.ui.payments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.garberen.android.util.BaseActivity

/** The rent payment page the resident was given, inside the app. */
class ClickPayActivity : BaseActivity() {
    override val screenName = "Payments"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = screenName
        setContentView(WebView(this).apply {
            // A plain WebViewClient keeps followed links inside this view instead of handing them
            // to a browser.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
        })
    }

    companion object {
        private const val EXTRA_URL = "extra_url"

        /**
         * JvmStatic makes createIntent callable from Java as a static method.
         */
        @JvmStatic
        fun createIntent(context: Context, url: String) = Intent(context, ClickPayActivity::class.java).putExtra(EXTRA_URL, url)
    }
}
