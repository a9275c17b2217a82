package com.garberen.android.api.packages

import com.garberen.android.api.ApiClient
import com.garberen.android.api.SuccessResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/** The resident's packages at the front desk. */
interface PackagesApi {
    /** Checks a package out, signed for with the resident's signature (an image body). */
    @POST("packages/{id}/checkout")
    fun checkOut(@Path("id") packageId: String, @Body signature: RequestBody): Call<SuccessResponse>

    /**
     * Each access builds a Retrofit on the current endpoint, and the shared client still adds the
     * token.
     */
    companion object {
        val instance: PackagesApi
            get() = ApiClient.retrofit().create(PackagesApi::class.java)
    }
}
