/*
 * Wraps arguments into request bodies and calls AuthenticationApi. Each returns the raw Retrofit
 * Response, so callers must check isSuccessful and read the body themselves. Some wrappers are
 * extensions on the API; others take it as a parameter.
 */
package com.garberen.android.api.account

import com.garberen.android.model.UserLookupDetails
import okhttp3.ResponseBody
import retrofit2.Response


/**
 * OktaRegisterRequest takes the password first, then the username, the reverse of a usual login
 * order.
 */
suspend fun createOktaAccount(api: AuthenticationApi, password: String, username: String): Response<ResponseBody> =
    api.createOktaAccount(OktaRegisterRequest(password, username))

suspend fun AuthenticationApi.lookupByContactInfo(contactInfo: String): Response<UserLookupResponse> =
    lookupByContactInfo(UserLookupRequestPhoneEmail(contactInfo))

suspend fun AuthenticationApi.lookupUser(
    firstName: String, lastName: String, email: String, unitNumber: String, buildingId: String?, phoneNumber: String
): Response<UserLookupResponse> {
    // A null buildingId is passed through unchanged into the lookup details.
    val userLookup = UserLookupDetails(firstName, lastName, email, unitNumber, buildingId, phoneNumber)
    return lookupUser(UserLookupRequest(userLookup))
}

suspend fun linkPaymentsAccount(api: AuthenticationApi, token: String): Response<ResponseBody> =
    api.linkPaymentsAccount(LinkAccountRequest(token))

suspend fun linkOktaAccount(api: AuthenticationApi, token: String): Response<ResponseBody> =
    api.linkOktaAccount(LinkAccountRequest(token))

suspend fun changeOktaPassword(api: AuthenticationApi, password: String, username: String): Response<ResponseBody> =
    api.changeOktaPassword(OktaRegisterRequest(password, username))

/**
 * userId and userRequestId may be null; verified is sent as given.
 */
suspend fun AuthenticationApi.checkActivationPin(
    activationCode: String, userId: String?, userRequestId: String?, verified: Boolean
): Response<ResponseBody> =
    checkActivationPin(CheckActivationCodeRequestBody(activationCode, userId, userRequestId, verified))
