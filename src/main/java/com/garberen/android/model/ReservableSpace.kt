package com.garberen.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A shared space of the building that residents reserve by the hour or, when overnight, by the
 * night.
 */
data class ReservableSpace(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("overnight") val isOvernight: Boolean,
    @SerializedName("opening_hour") val openingHour: Int,
    @SerializedName("closing_hour") val closingHour: Int,
    /** Decimal hours one reservation may last; null for no limit. */
    @SerializedName("max_duration") val maxDuration: Double?,
    /** Nights one stay may last. */
    @SerializedName("max_days") val maxDays: Int,
    @SerializedName("allows_future_residents") val allowsFutureResidents: Boolean,
    @SerializedName("requires_payment") val requiresPayment: Boolean,
    @SerializedName("payment_enabled") val paymentEnabled: Boolean,
    @SerializedName("purchase_options") val purchaseOptions: List<PurchaseOption>,
    @SerializedName("description") val description: String?,
    @SerializedName("checkin_hour") val checkinHour: String?,
    @SerializedName("checkout_hour") val checkoutHour: String?
) : Serializable

/** A way to pay for a reservation or an event, with its price as shown. */
data class PurchaseOption(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("price") val price: String
) : Serializable
