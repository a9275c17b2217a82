package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/** What the home screen's cards show of the resident, as the backend sends it with the user. */

data class SurveyCardData(@SerializedName("user_survey_id") val id: String, @SerializedName("title") val title: String)

/**
 * The due date stays the backend's string; nothing here parses it.
 */
data class LeaseRenewalOfferCardData(@SerializedName("id") val id: String, @SerializedName("due_by_date") val dueByDate: String)

/**
 * Keyed by history_id, not id, unlike the other cards.
 */
data class MaintenanceReview(@SerializedName("history_id") val historyId: String, @SerializedName("description") val description: String)

/**
 * The amount is kept as text as sent, so no rounding or currency handling happens here.
 */
data class RentCardData(@SerializedName("amount_due") val amountDue: String, @SerializedName("due_date") val dueDate: String)

data class Visitor(@SerializedName("id") val id: String, @SerializedName("name") val name: String, @SerializedName("date") val date: String)

data class AuthorizedEntrant(@SerializedName("id") val id: String, @SerializedName("name") val name: String)

data class UserReservation(@SerializedName("id") val id: String, @SerializedName("space_name") val spaceName: String, @SerializedName("date_text") val dateText: String)

data class UserRentable(@SerializedName("id") val id: String, @SerializedName("name") val name: String)

/**
 * arrived_at is kept as the backend's string.
 */
data class Package(@SerializedName("id") val id: String, @SerializedName("description") val description: String, @SerializedName("arrived_at") val arrivedAt: String)

/**
 * Carries the calendar id as well as the event id, as Event and Messagable do.
 */
data class Rsvp(
    @SerializedName("event_id") val eventId: String,
    @SerializedName("event_calendar_id") val eventCalendarId: String,
    @SerializedName("title") val title: String,
    @SerializedName("date_text") val dateText: String
)

/** The resident's building: its payment portal and its tiles. */
data class Building(
    @SerializedName("payment_portal_url") val paymentPortalUrl: String = "",
    @SerializedName("building_tiles") val buildingTiles: List<BuildingTile> = emptyList()
)

/** A tile of building content: a web page, HTML or a script, with its title and image. */
data class BuildingTile(
    @SerializedName("title") val title: String,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("type") val type: String,
    @SerializedName("content") val content: String
)
