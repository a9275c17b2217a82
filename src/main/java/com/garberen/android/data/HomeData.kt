package com.garberen.android.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The checklist a future resident works through before moving in. */
data class PreMoveInChecklist(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String
)

/** A move-in report session: the rooms to go through, and whether it was submitted. */
data class SessionData(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("submitted") val isSubmitted: Boolean,
    @SerializedName("rooms") val rooms: List<String>
) : Serializable

/** A maintenance request of the resident, with its conversation once management answered. */
data class MaintenanceRequest(
    @SerializedName("id") val id: String,
    @SerializedName("description") val description: String,
    @SerializedName("status") val status: String,
    @SerializedName("message_thread_uuid") val messageThreadUuid: String?
)
