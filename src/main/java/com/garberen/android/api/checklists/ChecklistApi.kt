/*
 * Dismisses a pre move-in checklist through Retrofit.
 */
package com.garberen.android.api.checklists

import com.garberen.android.api.ApiClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.POST
import retrofit2.http.Path

/** The pre move-in checklist of a future resident. */
interface ChecklistApi {
    @POST("pre_move_in_checklists/{id}/dismiss")
    suspend fun dismiss(@Path("id") checklistId: String): Response<ResponseBody>

    companion object {
        // Builds a new Retrofit on each access, so an endpoint change applies at once.
        val instance: ChecklistApi
            get() = ApiClient.retrofit().create(ChecklistApi::class.java)
    }
}
