package com.garberen.android.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The one Gson of the app, for the API models.
 */
object GsonProvider {
    /** Dates go as the backend's date format (Application.serverDateFormat). */
    val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd").create()
}
