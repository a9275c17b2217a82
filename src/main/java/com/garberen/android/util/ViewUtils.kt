package com.garberen.android.util

import org.json.JSONObject
import retrofit2.Response

object ViewUtils {

    /** The backend's message in a failed answer, else the HTTP status text. */
    @JvmStatic
    fun getErrorMessage(response: Response<*>): String? {
        val body = response.errorBody()?.string()
        val message = try {
            body?.let { JSONObject(it).optString("message") }
        } catch (e: Exception) {
            null
        }
        return if (message.isNullOrEmpty()) response.message() else message
    }
}
