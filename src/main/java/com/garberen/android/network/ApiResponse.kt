package com.garberen.android.network

import com.garberen.android.util.GsonProvider
import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody

/** The backend's plain answer: whether it worked, and what it says. */
data class ApiResponse(
    @SerializedName("success") val success: Boolean?,
    @SerializedName("message") val message: String?
) {
    class Converter {
        /**
         * Reads the body as JSON. Fields the answer leaves out stay null, so callers must allow
         * for both.
         */
        fun convert(body: ResponseBody): ApiResponse = GsonProvider.gson.fromJson(body.charStream(), ApiResponse::class.java)

        companion object {
            fun create() = Converter()
        }
    }
}
