package com.garberen.android.util

import android.graphics.Color
import androidx.core.graphics.ColorUtils as AndroidColorUtils

/**
 * Luminance runs from 0 to 1; exactly 0.5 still gets white.
 */
object ColorUtils {
    /** Black or white, whichever reads better on this colour. */
    @JvmStatic
    fun contrastingColor(color: Int): Int = if (AndroidColorUtils.calculateLuminance(color) > 0.5) Color.BLACK else Color.WHITE
}
