/*
 * Sends pet registrations to the backend's pets endpoint as a suspending Retrofit call.
 * registerPet wraps the registration in the outer object that the endpoint takes.
 */
package com.garberen.android.data.pets

import com.garberen.android.api.ApiClient
import com.garberen.android.model.PetRegistration
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Registers new pets with the backend.
 */
interface PetRegistrationRepository {

    @POST("pets")
    suspend fun postPet(@Body body: Map<String, PetRegistration>): Response<Unit>

    companion object {
        fun create(): PetRegistrationRepository = ApiClient.retrofit().create(PetRegistrationRepository::class.java)
    }
}

/** The backend takes the registration under "pet". */
suspend fun PetRegistrationRepository.registerPet(registration: PetRegistration): Response<Unit> =
    postPet(mapOf("pet" to registration))
