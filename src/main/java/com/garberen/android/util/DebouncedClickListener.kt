package com.garberen.android.util

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores clicks coming within intervalMillis of the last one it passed on.
 */
abstract class DebouncedClickListener(private val intervalMillis: Long) : View.OnClickListener {
    private var lastClickMillis: Long? = null

    abstract fun onDebouncedClick(v: View)

    override fun onClick(v: View) {
        // Uses a monotonic clock, so changing the wall clock has no effect on which clicks pass.
        val now = SystemClock.elapsedRealtime()
        // Ignored clicks do not restart the window; with 500 ms, clicks at 0, 300 and 500 pass at
        // 0 and 500.
        if (lastClickMillis.let { it == null || now - it >= intervalMillis }) {
            lastClickMillis = now
            onDebouncedClick(v)
        }
    }
}
