package com.garberen.android.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens links outside the app: the browser, or the mail app for mailto: links. */
object LinkOpener {
    @JvmStatic
    fun openUrl(url: String, context: Context) = context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    @JvmStatic
    fun openCustomTab(url: String, context: Context) = openUrl(url, context)

    @JvmStatic
    fun openMailto(url: String, context: Context) = context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(url)))
}
