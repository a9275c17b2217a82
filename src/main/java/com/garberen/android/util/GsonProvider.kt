package com.garberen.android.util

import com.google.gson.Gson

/**
 * The one Gson of the app, for the API models.
 */
object GsonProvider {
    val gson: Gson = Gson()
}
