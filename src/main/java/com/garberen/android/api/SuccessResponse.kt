package com.garberen.android.api

import com.google.gson.annotations.SerializedName

/** The backend's answer that only says whether it worked. */
data class SuccessResponse(@SerializedName("success") val success: Boolean)
