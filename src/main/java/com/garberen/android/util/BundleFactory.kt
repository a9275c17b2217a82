package com.garberen.android.util

import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.garberen.android.AppPreferences
import com.garberen.android.Application
import com.garberen.pollackshorescontainer.R

/**
 * The props each React screen starts with, from what the app has stored.
 */
class BundleFactory {
    companion object {
        /** The signed-in resident, for the Okta sign-in screen. */
        fun buildUserScreenProps(context: Context): Bundle = Bundle().apply {
            // With no signed-in user, userId and firstName go as null.
            val user = Application.getInstance().currentUser
            putString("userId", user?.id)
            putString("firstName", user?.firstName)
            putString("token", AppPreferences.authToken)
            putString("endpoint", Application.getInstance().endpoint)
        }

        /** The resident's residency and building, for the terms screen. */
        fun buildResidentProps(context: Context): Bundle = Bundle().apply {
            putString("residencyId", AppPreferences.residentAppResidencyId)
            putString("buildingId", AppPreferences.residentAppBuildingId)
            putString("buildingName", AppPreferences.residentAppBuildingName)
            putString("accountId", AppPreferences.residentAppAccountId)
            putString("accountName", AppPreferences.residentAppAccountName)
            putString("token", AppPreferences.authToken)
        }

        /** The building's colours, for the payment screen. */
        fun buildThemeProps(context: Context): Bundle = Bundle().apply {
            // The colour override when one is set, else the building's colour; null when neither
            // is known.
            putString("primaryColor", ThemeStore(context).primaryColor)
            // Masking off the alpha byte always leaves six hex digits; for example 0xFF1A2B3C
            // gives "#1A2B3C" and 0x00000000 gives "#000000".
            putString("accentColor", String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.colorHomeAccent)))
            putString("token", AppPreferences.authToken)
        }
    }
}
