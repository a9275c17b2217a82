/*
 * Links the signed-in user to a payments account once and stores the returned resident id in
 * AppPreferences, so later calls return early. If the first attempt gets a 401, refreshToken
 * exchanges the stored Okta refresh token once and writes the new access and refresh tokens back
 * to AppPreferences. The link call is then retried a single time with the new token.
 */
package com.garberen.android.util

import com.garberen.android.AppPreferences
import com.garberen.android.api.account.AuthenticationApi
import com.garberen.android.api.account.linkPaymentsAccount
import com.garberen.android.api.okta.OktaAuthApi
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

suspend fun linkPaymentsAccount() {
    val authToken = AppPreferences.authToken;
    val oktaToken = AppPreferences.oktaToken;
    val residentUuid = AppPreferences.residentUuid;

    // Nothing is sent when either token is missing or when a resident id is already stored.
    if (authToken == null || oktaToken == null || residentUuid != null) return;

    val authApi = AuthenticationApi.getInstance();
    var response: Response<ResponseBody> = linkPaymentsAccount(authApi, AppPreferences.oktaToken!!);
    if (response.isSuccessful) {
        val json = JSONObject(response.body()?.string());
        val id = json.getString("resident_id");
        // An empty id is not stored, so the next call tries to link again.
        if (!id.isNullOrEmpty()) AppPreferences.residentUuid = id;
        return;
    } 
    
    // Only an unauthorized response leads to a refresh; any other failure ends quietly, with no
    // retry and no error.
    if (response.code() == 401) {
        val refreshSuccessful = refreshToken();
        if (refreshSuccessful) {
            response = linkPaymentsAccount(authApi, AppPreferences.oktaToken!!);
            if (response.isSuccessful) {
                val json = JSONObject(response.body()?.string());
                val id = json.getString("resident_id");
                if (!id.isNullOrEmpty()) AppPreferences.residentUuid = id;
            }
        }
    }
}

/**
 * Returns false and leaves the stored tokens untouched when the token endpoint answers with an
 * error.
 */
private suspend fun refreshToken(): Boolean {
    val authApi = OktaAuthApi.getInstance();
    val refreshToken = AppPreferences.oktaRefreshToken!!;

    val response: Response<ResponseBody> = authApi.requestToken(
        grant_type = "refresh_token",
        redirect_uri = "com.sampleapplication:/",
        scope = "offline_access openid",
        refresh_token = refreshToken,
        client_id = "YOUR_OKTA_CLIENT_ID"
    )
    if (response.isSuccessful) {
        val json = JSONObject(response.body()?.string());
        val newAccess = json.getString("access_token");
        val newRefresh = json.getString("refresh_token");

        AppPreferences.oktaToken = newAccess;
        AppPreferences.oktaRefreshToken = newRefresh;
    }
    return response.isSuccessful;
}
