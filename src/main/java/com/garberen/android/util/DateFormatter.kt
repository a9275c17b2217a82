/*
 * Gives Java callers the dpToPx extension as a static call.
 */
package com.garberen.android.util

import android.content.Context

object DateFormatter {
    @JvmStatic
    fun dpToPx(context: Context, dp: Int) = context.dpToPx(dp)
}
