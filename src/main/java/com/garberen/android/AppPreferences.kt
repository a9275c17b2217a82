/*
 * Keeps the resident's tokens, chosen residency and activity flags in a private SharedPreferences
 * file, "app_preferences", reading or writing it on every property access. The String and Boolean
 * properties use two delegates keyed by the Kotlin property name, so renaming a property loses its
 * stored value. The rating counter, the rating start and page visits use keys written out here.
 * Every access needs Application.getInstance(), which Application.onCreate sets.
 */
package com.garberen.android

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * What the app remembers about the resident between starts: the tokens, the chosen residency, and
 * what the resident has done (for the rating prompt).
 */
object AppPreferences {
    /**
     * Looked up on each access, not cached; Android returns the same instance for the same name.
     */
    private val prefs: SharedPreferences
        get() = Application.getInstance().getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    /**
     * Stored under the key "authToken"; ApiConfig sends it as the token header when not null.
     */
    var authToken: String? by StringPreference()
    var oktaToken: String? by StringPreference()
    var oktaRefreshToken: String? by StringPreference()
    var residentUuid: String? by StringPreference()
    var residentAppBuildingId: String? by StringPreference()
    var residentAppResidencyId: String? by StringPreference()
    var residentAppBuildingName: String? by StringPreference()
    var residentAppAccountId: String? by StringPreference()
    var residentAppAccountName: String? by StringPreference()

    /**
     * Activity flags default to false until first set; Analytics sets
     * residentRepliedCommunityPost.
     */
    var residentAuthorizedEntrant: Boolean by BooleanPreference()
    var residentBulletinPost: Boolean by BooleanPreference()
    var residentMadeReservation: Boolean by BooleanPreference()
    var residentMessagedMgt: Boolean by BooleanPreference()
    var residentRepliedMessage: Boolean by BooleanPreference()
    var residentRepliedCommunityPost: Boolean by BooleanPreference()
    var residentRsvpedEvent: Boolean by BooleanPreference()

    var appRatingPopupShownOrCancel: Int
        get() = prefs.getInt("appRatingPopupShownOrCancel", 0)
        set(value) = prefs.edit().putInt("appRatingPopupShownOrCancel", value).apply()

    var ratingPeriodStart: Long
        get() = prefs.getLong("ratingPeriodStart", 0L)
        set(value) = prefs.edit().putLong("ratingPeriodStart", value).apply()

    /**
     * Keys are "visited_" plus the page, so page "deals" is stored as "visited_deals".
     */
    fun isPageVisited(page: String): Boolean = prefs.getBoolean("visited_$page", false)

    fun markPageVisited(page: String) = prefs.edit().putBoolean("visited_$page", true).apply()

    private class StringPreference : ReadWriteProperty<AppPreferences, String?> {
        override fun getValue(thisRef: AppPreferences, property: KProperty<*>): String? =
            thisRef.prefs.getString(property.name, null)

        // apply() updates memory at once and writes to disk later; a null value removes the key,
        // so reads give null again.
        override fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: String?) =
            thisRef.prefs.edit().putString(property.name, value).apply()
    }

    private class BooleanPreference : ReadWriteProperty<AppPreferences, Boolean> {
        override fun getValue(thisRef: AppPreferences, property: KProperty<*>): Boolean =
            thisRef.prefs.getBoolean(property.name, false)

        override fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: Boolean) =
            thisRef.prefs.edit().putBoolean(property.name, value).apply()
    }
}
