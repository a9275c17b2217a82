/*
 * Exposes Okta account calls to React Native. The package registers one native module, and each of
 * that module's three methods runs a suspend request on the main scope and settles the JavaScript
 * promise from the response. Linking also stores the given tokens, but only after the backend
 * accepts the link.
 */
package com.garberen.android.ui.login

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.ViewManager
import com.garberen.android.AppPreferences
import com.garberen.android.api.account.AuthenticationApi
import com.garberen.android.util.ViewUtils
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response
import com.garberen.android.api.account.changeOktaPassword as requestPasswordChange
import com.garberen.android.api.account.createOktaAccount as requestOktaAccount
import com.garberen.android.api.account.linkOktaAccount as requestOktaLink

/**
 * The sign-in screens' native module for the React screens.
 */
class LoginReactPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(LoginModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}

/**
 * The resident's Okta account, for JavaScript as "LoginModule": create it, link it to the resident
 * (keeping its tokens for the payments link), change its password. Each promise resolves with the
 * backend's answer or rejects with its message.
 */
class LoginModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Coroutines start on the main dispatcher, so settling promises and writing preferences happen
     * there.
     */
    private val scope = MainScope()

    override fun getName() = "LoginModule"

    @ReactMethod
    fun createOktaAccount(password: String, username: String, promise: Promise) =
        answer(promise) { requestOktaAccount(AuthenticationApi.getInstance(), password, username) }

    /**
     * The tokens are written to preferences only after a successful response, so a failed link
     * leaves the earlier tokens in place.
     */
    @ReactMethod
    fun linkOktaAccount(token: String, refreshToken: String, promise: Promise) = answer(promise, {
        AppPreferences.oktaToken = token
        AppPreferences.oktaRefreshToken = refreshToken
    }) { requestOktaLink(AuthenticationApi.getInstance(), token) }

    @ReactMethod
    fun changeOktaPassword(password: String, username: String, promise: Promise) =
        answer(promise) { requestPasswordChange(AuthenticationApi.getInstance(), password, username) }

    /**
     * On success, onSuccess runs before the promise resolves. An unsuccessful status rejects with
     * the error message drawn from the response, and a thrown exception rejects with its own
     * message.
     */
    private fun answer(promise: Promise, onSuccess: () -> Unit = {}, call: suspend () -> Response<ResponseBody>) {
        scope.launch {
            try {
                val response = call()
                if (response.isSuccessful) {
                    onSuccess()
                    // Resolves with the raw body text, or with null when there is no body.
                    promise.resolve(response.body()?.string())
                } else {
                    promise.reject("error", ViewUtils.getErrorMessage(response))
                }
            } catch (e: Exception) {
                // A thrown failure still settles the promise through this rejection.
                promise.reject("error", e.message)
            }
        }
    }
}
