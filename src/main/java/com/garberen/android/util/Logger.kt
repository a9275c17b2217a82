/*
 * Writes each message to Logcat under one tag, with the priority chosen from the level string; any
 * level other than error or warn goes out as info.
 */
package com.garberen.android.util

import android.util.Log

/**
 * The app's log: a message, its level ("info", "warn", "error") and extra values.
 */
object Logger {
    private const val TAG = "PollackShores"

    @JvmStatic
    @JvmOverloads
    fun log(message: String, level: String = "info", extras: Map<String, Any?>? = null) {
        // Non-empty extras are appended in map form, as message {key=value}.
        val text = if (extras.isNullOrEmpty()) message else "$message $extras"
        when (level) {
            "error" -> Log.e(TAG, text)
            "warn" -> Log.w(TAG, text)
            else -> Log.i(TAG, text)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun logError(message: String, throwable: Throwable? = null, extras: Map<String, Any?>? = null) {
        log(if (throwable == null) message else "$message: $throwable", "error", extras)
    }
}
