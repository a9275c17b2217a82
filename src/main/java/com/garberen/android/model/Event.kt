package com.garberen.android.model

import com.garberen.android.model.messaging.Messagable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** An event of a building calendar, and the resident's RSVP to it. */
data class Event(
    @SerializedName("id") val id: String,
    @SerializedName("event_calendar_id") override val eventCalendarId: String?,
    @SerializedName("title") val title: String,
    @SerializedName("date_text") val dateText: String,
    @SerializedName("instructor") val instructor: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("purchase_options") val purchaseOptions: List<PurchaseOption>,
    @SerializedName("guest_options") val guestOptions: List<GuestOption>,
    @SerializedName("rsvp_guest_additional_text") val rsvpGuestAdditionalText: String?,
    @SerializedName("nonmember_payment_required") val isNonmemberPaymentRequired: Boolean,
    @SerializedName("nonmember_payment_url") val nonmemberPaymentUrl: String?,
    @SerializedName("rsvped") val isRsvped: Boolean
) : Messagable, Serializable {
    /**
     * The event's own id serves as its messagable id, and the eventCalendarId property above
     * fulfils Messagable's calendar id, which is null when the backend sends none. Computed on
     * each read, so it always matches id.
     */
    override val messagableId: String
        get() = id
}

/** A building calendar: weekly classes, or dated events with a featured one. */
data class EventCalendar(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("weekly") val isWeekly: Boolean,
    @SerializedName("has_featured") val hasFeatured: Boolean?,
    @SerializedName("featured_event") val featuredEvent: Event?,
    @SerializedName("events") val events: List<Event>
)

/** Who comes along to an event: the resident alone, or with guests. */
data class GuestOption(
    @SerializedName("id") val id: String,
    @SerializedName("label") val label: String
) : Serializable
