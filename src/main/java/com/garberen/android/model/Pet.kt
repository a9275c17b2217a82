package com.garberen.android.model

import com.google.gson.annotations.SerializedName

/**
 * A pet registered to the resident's unit, as the backend sends it.
 */
data class Pet(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("species") val species: String,
    @SerializedName("breed") val breed: String?
)

/**
 * The fields of a pet that the resident may change.
 */
data class PetUpdate(
    @SerializedName("name") val name: String,
    @SerializedName("species") val species: String,
    @SerializedName("breed") val breed: String?
)

/**
 * A new pet with the resident's signature, which the backend requires to register it.
 */
data class PetRegistration(
    @SerializedName("name") val name: String,
    @SerializedName("species") val species: String,
    @SerializedName("breed") val breed: String?,
    @SerializedName("signature") val signature: String? = null
)
