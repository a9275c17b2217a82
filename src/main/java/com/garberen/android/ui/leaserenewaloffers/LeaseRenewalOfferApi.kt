/*
 * Retrofit endpoints for one lease renewal offer: fetch it, then accept a chosen option or decline
 * it, with both answers parsed as the same reply type.
 */
package com.garberen.android.ui.leaserenewaloffers

import com.garberen.android.model.LeaseRenewalOffer
import com.garberen.android.model.LeaseRenewalOfferReply
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface LeaseRenewalOfferApi {
    /**
     * The offer arrives wrapped in a map, and the view model reads it under "lease_renewal_offer".
     */
    @GET("lease_renewal_offers/{id}")
    fun getOffer(@Path("id") id: String): Call<Map<String, LeaseRenewalOffer>>

    @POST("lease_renewal_offers/{id}/accept")
    fun accept(@Path("id") id: String, @Body body: Map<String, String>): Call<LeaseRenewalOfferReply>

    @POST("lease_renewal_offers/{id}/decline")
    fun decline(@Path("id") id: String): Call<LeaseRenewalOfferReply>
}
