package com.garberen.android.util

import android.content.Context

/**
 * The branding every screen of the app themes itself with.
 */
class ThemeStore(private val context: Context) : Branding(context) {
    /**
     * Kept in a file separate from the branding, so clearBranding leaves the override in place.
     */
    private val overrides = context.getSharedPreferences("theme_overrides", Context.MODE_PRIVATE)

    /**
     * The companion's tier holds which of these applies.
     */
    enum class Tier { STANDARD, PRO }

    /** Changes with the building's logo, so a cached logo is not shown after it changed. */
    val logoSignature: String?
        get() = logoUrl

    /** The override when one is set, else the building's primary colour. */
    override val primaryColor: String?
        get() = overrides.getString(COLOR_OVERRIDE, null)?.ifEmpty { null } ?: super.primaryColor

    /** A colour (#RRGGBB) that replaces the building's primary colour; empty for none. */
    fun setColorOverride(color: String) = overrides.edit().putString(COLOR_OVERRIDE, color).apply()

    /** The theme tool of the management (not part of this app): only logged here. */
    fun launchShapeshifter() = Logger.log("Theme tool requested", extras = mapOf("app" to context.packageName))

    /**
     * tier is shared by every instance and never stored, so each process starts on STANDARD.
     */
    companion object {
        // An empty value counts as no override, so setting "" brings back the building's colour.
        private const val COLOR_OVERRIDE = "color_override"

        /** The management's plan; the PRO tier shows the management's logo beside the building's. */
        @JvmStatic
        var tier = Tier.STANDARD
    }
}
