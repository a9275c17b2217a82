/*
 * Wraps the backend's pets endpoints in a Retrofit interface. The two reads go through load, which
 * enqueues the call and returns a new LiveData. That LiveData starts as loading and is set once,
 * to success or error. Update and delete are suspend calls that hand the raw Response to the
 * caller. Nothing is cached, so each read starts its own request.
 */
package com.garberen.android.ui.pets

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garberen.android.api.ApiClient
import com.garberen.android.model.Pet
import com.garberen.android.model.PetUpdate
import com.garberen.android.util.ViewUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The resident's pets on the backend.
 */
class PetsRepository(private val api: PetsApi = ApiClient.retrofit().create(PetsApi::class.java)) {

    /**
     * Answers arrive wrapped in a one-key map, "pets" for the list and "pet" for one pet, and an
     * update sends its body under "pet" as well.
     */
    interface PetsApi {
        @GET("pets")
        fun getPets(): Call<Map<String, List<Pet>>>

        @GET("pets/{id}")
        fun getPet(@Path("id") petId: String): Call<Map<String, Pet>>

        @PUT("pets/{id}")
        suspend fun updatePet(@Path("id") petId: String, @Body body: Map<String, PetUpdate>): Response<Unit>

        @DELETE("pets/{id}")
        suspend fun deletePet(@Path("id") petId: String): Response<Unit>
    }

    fun getPets(): LiveData<Resource<List<Pet>>> = load(api.getPets()) { it["pets"] }

    fun getPet(petId: String): LiveData<Resource<Pet?>> = load(api.getPet(petId)) { it["pet"] }

    suspend fun updatePet(petId: String, petUpdate: PetUpdate): Response<Unit> =
        api.updatePet(petId, mapOf("pet" to petUpdate))

    suspend fun deletePet(petId: String): Response<Unit> = api.deletePet(petId)

    /** Loading at once, then the part of the answer that [data] picks, or the failure's message. */
    private fun <A, T> load(call: Call<A>, data: (A) -> T?): LiveData<Resource<T>> {
        val resource = MutableLiveData<Resource<T>>(Resource.loading())
        call.enqueue(object : Callback<A> {
            override fun onResponse(call: Call<A>, response: Response<A>) {
                val body = response.body()
                // A 2xx answer with no body counts as an error, while a body without the expected
                // key still counts as success with null data.
                resource.value = if (response.isSuccessful && body != null) Resource.success(data(body))
                else Resource.error(ViewUtils.getErrorMessage(response))
            }

            override fun onFailure(call: Call<A>, t: Throwable) {
                resource.value = Resource.error(t.message)
            }
        })
        return resource
    }
}
