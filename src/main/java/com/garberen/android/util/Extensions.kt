/*
 * Short helpers for views and screens, each handing off to a platform service, Glide, Logger or
 * DebouncedClickListener. The toast variants differ only in taking text or a resource id and in
 * the default length, and showToastMessage keeps its text on screen for the long duration.
 */
package com.garberen.android.util

import android.content.Context
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.StringRes
import androidx.core.view.children
import com.bumptech.glide.Glide

fun Context.showToast(message: String?, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Context.showResourceToast(@StringRes message: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

/**
 * The window token ties the request to this view's window, so the keyboard is hidden only when
 * that window holds it.
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}

fun ViewGroup.childViews(): List<View> = children.toList()

fun ImageView.loadImage(url: String, scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP) {
    // Set before the load, because Glide reads the view's scale type when into is called to pick
    // its default crop or fit.
    this.scaleType = scaleType
    Glide.with(this).load(url).into(this)
}

/**
 * Logs at error level, with no throwable and no extras.
 */
fun logError(message: String) = Logger.logError(message)

/** Pixels of this many density-independent pixels on this context's screen. */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

fun Context.showToast(@StringRes message: Int) = showResourceToast(message)

fun Context.showToastMessage(message: String) = showToast(message, Toast.LENGTH_LONG)

/** The colour a theme attribute of this context resolves to. */
fun getThemeColor(context: Context, @AttrRes attr: Int): Int =
    TypedValue().also { context.theme.resolveAttribute(attr, it, true) }.data

fun Menu.setMenuEnabled(enabled: Boolean) = children.forEach { it.isEnabled = enabled }

/** A click listener that ignores clicks within intervalMillis of the last one it passed on. */
fun View.setOnDebouncedClickListener(delayMillis: Long, intervalMillis: Long, action: () -> Unit) =
    setOnClickListener(object : DebouncedClickListener(intervalMillis) {
        // Each call makes a new listener, so the interval starts over whenever this is set again.
        override fun onDebouncedClick(v: View) = action()
    })
