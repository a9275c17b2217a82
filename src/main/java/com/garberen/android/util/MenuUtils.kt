package com.garberen.android.util

import android.view.Menu
import androidx.core.graphics.drawable.DrawableCompat

object MenuUtils {
    /** Tints the icon of each item in the menu. */
    @JvmStatic
    fun tintMenuIcons(menu: Menu, color: Int) {
        for (i in 0 until menu.size())
            // The icon is wrapped and mutated so the tint does not spread to other users of the
            // same drawable.
            menu.getItem(i).icon?.let { menu.getItem(i).icon = DrawableCompat.wrap(it).mutate().apply { DrawableCompat.setTint(this, color) } }
    }
}
