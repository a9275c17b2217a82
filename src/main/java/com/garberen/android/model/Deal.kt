/*
 * Carries deals and their categories. Deal can also travel between Android components as a
 * Parcelable, written field by field.
 */
package com.garberen.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A deal of a local business for the residents; redeemed on the web or by instructions. */
data class Deal(
    @SerializedName("id") val id: String,
    @SerializedName("company") val company: String,
    @SerializedName("subtitle") val subtitle: String?,
    @SerializedName("details") val details: String,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("category") val category: String?,
    @SerializedName("featured") val isFeatured: Boolean,
    @SerializedName("redemption_type") val redemptionType: String,
    @SerializedName("url") val url: String?
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // All ten fields are written as strings in constructor order, with the boolean as "true"
        // or "false". createFromParcel reads them back in that same order, so changing the order
        // or count on one side alone shifts every later field.
        listOf(id, company, subtitle, details, imageUrl, categoryId, category, isFeatured.toString(), redemptionType, url)
            .forEach { dest.writeString(it) }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Deal> {
        /**
         * The !! reads match the non-null fields. featured comes back through toBoolean, so "true"
         * gives true and any other text gives false.
         */
        override fun createFromParcel(source: Parcel) = Deal(source.readString()!!, source.readString()!!, source.readString(),
            source.readString()!!, source.readString(), source.readString(), source.readString(), source.readString()!!.toBoolean(),
            source.readString()!!, source.readString())

        override fun newArray(size: Int) = arrayOfNulls<Deal>(size)
    }
}

/** A kind of deal; "All" stands for no filter. */
data class Category(@SerializedName("id") val id: String, @SerializedName("name") val name: String) {
    companion object {
        /**
         * getAll returns this one shared instance, whose id is "all".
         */
        private val ALL = Category("all", "All")

        fun getAll() = ALL
    }
}
