/*
 * Retrofit endpoints for reservable spaces: the list of spaces, one space's reservations as a raw
 * body, and a new reservation posted as JSON. The calls are only described here. create() builds
 * the service, and callers enqueue or execute the returned Call.
 */
package com.garberen.android.network.reservations

import com.garberen.android.api.ApiClient
import com.garberen.android.model.ReservableSpace
import com.google.gson.annotations.SerializedName
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import java.util.Date

interface ReservationApi {

    @GET("reservable_spaces")
    fun spaces(): Call<Map<String, List<ReservableSpace>>>

    @GET("reservable_spaces/{id}/reservations")
    fun reservations(@Path("id") spaceId: String): Call<ResponseBody>

    /**
     * The request is sent wrapped, so the JSON body is an object whose single reservation key
     * holds the ReservationRequest.
     */
    @POST("reservations")
    fun reserve(@Body reservation: ReservationCall): Call<ResponseBody>

    /** One date per night of an overnight stay, or the start and end of an hourly one. */
    data class ReservationRequest(
        @SerializedName("reservable_space_id") val spaceId: String,
        @SerializedName("dates") val dates: List<Date>?,
        @SerializedName("purchase_option_id") val purchaseOptionId: String?,
        @SerializedName("starts_at") val startsAt: String? = null,
        @SerializedName("ends_at") val endsAt: String? = null
    )

    data class ReservationCall(@SerializedName("reservation") val reservation: ReservationRequest)

    companion object {
        // Builds a new service from ApiClient's Retrofit instance on every call.
        fun create(): ReservationApi = ApiClient.retrofit().create(ReservationApi::class.java)
    }
}
