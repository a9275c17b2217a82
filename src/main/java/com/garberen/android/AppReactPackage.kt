package com.garberen.android

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.ViewManager
import com.garberen.android.util.linkPaymentsAccount
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The app's native module for the React screens.
 */
class AppReactPackage : ReactPackage {
    /**
     * Each React context gets its own AppModule.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(AppModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}

/**
 * For JavaScript as "AppModule": links the resident's payments account with the stored Okta token
 * and resolves with the resident id it gives (null while unlinked).
 */
class AppModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * Coroutines launched here run on the main thread.
     */
    private val scope = MainScope()

    override fun getName() = "AppModule"

    @ReactMethod
    fun linkPaymentsAccount(promise: Promise) {
        // The bridge call returns at once; the promise settles only when the coroutine ends.
        scope.launch {
            try {
                linkPaymentsAccount()
                // The stored id is read after linking, so a link that stored none resolves with
                // null.
                promise.resolve(AppPreferences.residentUuid)
            } catch (e: Exception) {
                // Any exception rejects with code "error". The message may be null.
                promise.reject("error", e.message)
            }
        }
    }
}
