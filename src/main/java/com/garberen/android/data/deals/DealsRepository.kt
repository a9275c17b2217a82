/*
 * Declares the Retrofit GET call for the deals endpoint, whose response body carries the deal list
 * and the category list together.
 */
package com.garberen.android.data.deals

import com.garberen.android.api.ApiClient
import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.GET

/** The deals of the resident's building, with their categories. */
interface DealsRepository {
    @GET("deals")
    fun getDeals(): Call<DealsResponse>

    companion object {
        // Calls create on ApiClient's Retrofit instance each time this method is called.
        fun getInstance(): DealsRepository = ApiClient.retrofit().create(DealsRepository::class.java)
    }
}

data class DealsResponse(
    @SerializedName("deals") val deals: List<Deal>,
    @SerializedName("categories") val categories: List<Category>
)
