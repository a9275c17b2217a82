/*
 * Holds the building's branding in memory, first read at construction from a private preference
 * file and decoded with the shared Gson. setBranding changes only the held value, and saveBranding
 * must follow for it to survive a restart; clearBranding drops both copies.
 */
package com.garberen.android.util

import android.content.Context
import com.garberen.android.model.Branding as BuildingBranding

/**
 * The branding of the resident's building: set when the backend sends it, kept across starts once
 * saved.
 */
open class Branding(context: Context) {
    private val prefs = context.getSharedPreferences("branding", Context.MODE_PRIVATE)
    private var branding: BuildingBranding? =
        prefs.getString(KEY, null)?.let { GsonProvider.gson.fromJson(it, BuildingBranding::class.java) }

    val logoUrl: String?
        get() = branding?.logoUrl

    val imageUrl: String?
        get() = branding?.imageUrl

    /**
     * Open so that a subclass can return another colour first.
     */
    open val primaryColor: String?
        get() = branding?.primaryColor

    fun setBranding(branding: BuildingBranding?) {
        this.branding = branding
    }

    fun saveBranding() {
        prefs.edit().putString(KEY, GsonProvider.gson.toJson(branding)).apply()
    }

    fun clearBranding() {
        branding = null
        prefs.edit().remove(KEY).apply()
    }

    private companion object {
        const val KEY = "branding"
    }
}
