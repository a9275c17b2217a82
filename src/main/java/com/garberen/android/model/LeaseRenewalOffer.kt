package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * An offer to renew the resident's lease, with the terms to choose from.
 */
data class LeaseRenewalOffer(
    @SerializedName("id") val id: String,
    @SerializedName("unit_number") val unitNo: String,
    @SerializedName("due_by_date") val dueByDate: String,
    @SerializedName("days_notice") val daysNotice: Int,
    @SerializedName("current_residency") val currentResidency: String,
    @SerializedName("current_rate") val currentRate: String,
    @SerializedName("lease_ends_date") val leaseEndsDate: String,
    @SerializedName("options") val options: List<LeaseRenewalOfferOption>
)

/**
 * One term to choose: its length in months and its rate as the backend formats it, kept as text.
 * An offer's options list holds these.
 */
data class LeaseRenewalOfferOption(
    @SerializedName("id") val id: String,
    @SerializedName("rate") val rate: String,
    @SerializedName("months") val months: Int
)

/** The backend's answer to accepting or declining an offer; a survey id asks for the survey next. */
data class LeaseRenewalOfferReply(
    @SerializedName("message") val message: String?,
    @SerializedName("survey_id") val surveyId: String?
)
