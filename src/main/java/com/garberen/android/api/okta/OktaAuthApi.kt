/*
 * Renews the resident's Okta tokens via Retrofit.
 */
package com.garberen.android.api.okta

import com.garberen.android.api.ApiClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The Okta token endpoint, on the app's endpoint, which renews the resident's Okta tokens.
 */
interface OktaAuthApi {

    /**
     * Sends the five values as a form-encoded body, not JSON.
     */
    @FormUrlEncoded
    @POST("oauth2/v1/token")
    suspend fun requestToken(
        @Field("grant_type") grant_type: String,
        @Field("redirect_uri") redirect_uri: String,
        @Field("scope") scope: String,
        @Field("refresh_token") refresh_token: String,
        @Field("client_id") client_id: String
    ): Response<ResponseBody>

    companion object {
        // Each call builds a new client on the current endpoint, so the token path resolves
        // against it. The raw ResponseBody must be parsed by the caller.
        fun getInstance(): OktaAuthApi = ApiClient.retrofit().create(OktaAuthApi::class.java)
    }
}
