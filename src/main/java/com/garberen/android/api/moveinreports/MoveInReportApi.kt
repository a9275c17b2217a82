/*
 * Fetches one move-in report via Retrofit.
 */
package com.garberen.android.api.moveinreports

import com.garberen.android.api.ApiClient
import com.garberen.android.data.SessionData
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/** The resident's move-in report. */
interface MoveInReportApi {
    /**
     * Returns a Call, not a suspend result, so the caller must enqueue or execute it.
     */
    @GET("move_in_reports/{id}")
    fun getMoveInReport(@Path("id") reportId: String): Call<MoveInReportResponse>

    /**
     * Gson reads only the answer's "session" object into SessionData.
     */
    data class MoveInReportResponse(@SerializedName("session") val session: SessionData)

    companion object {
        val instance: MoveInReportApi
            get() = ApiClient.retrofit().create(MoveInReportApi::class.java)
    }
}
