// Stand-in for the account-link SDK's React Native package (see com.pelleza.link.Plaid): the native
// module that the React screens open the link flow through.
package com.pelleza

import android.app.Activity
import android.content.Intent
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.uimanager.ViewManager
import com.garberen.android.Application
import com.pelleza.link.Plaid
import com.pelleza.link.configuration.LinkConfiguration
import com.pelleza.link.internal.LinkActivity
import com.pelleza.link.internal.exceptions.PlaidNotInitializedException
import com.pelleza.link.result.PlaidLinkResultHandler
import org.json.JSONObject

class PlaidPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(PlaidModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}

/**
 * For JavaScript as "PlaidAndroid": opens the link flow with a configuration ({"token", and
 * optional "extraParams"}) against the app's endpoint, and resolves the flow's success or exit as
 * JSON.
 */
class PlaidModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    private var promise: Promise? = null
    private val resultHandler = PlaidLinkResultHandler(
        onSuccess = { promise?.resolve(JSONObject().put("publicToken", it.publicToken).put("metadata", JSONObject(it.metadata)).toString()) },
        onExit = { exit ->
            promise?.resolve(JSONObject()
                .put("error", exit.error?.let { JSONObject().put("errorCode", it.errorCode).put("errorMessage", it.errorMessage) })
                .put("metadata", JSONObject().put("status", exit.metadata.status).put("linkSessionId", exit.metadata.linkSessionId))
                .toString())
        })

    init {
        reactContext.addActivityEventListener(object : BaseActivityEventListener() {
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                // A result of the link flow that the handler leaves (Back gives no data) settles as a cancel.
                if (!resultHandler.onActivityResult(requestCode, resultCode, data) && requestCode == 3364)
                    resultHandler.onActivityResult(requestCode, Activity.RESULT_CANCELED, Intent())
            }
        })
    }

    override fun getName() = "PlaidAndroid"

    @ReactMethod
    fun startLinkActivityForResult(configuration: String, promise: Promise) {
        val activity = currentActivity ?: return promise.reject("error", "No activity to open the link flow from")
        Plaid.initialize(activity.application)
        if (!Plaid.isCreated.get()) return promise.reject("error", PlaidNotInitializedException.message)
        val json = JSONObject(configuration)
        val extraParams = json.optJSONObject("extraParams")
        val token = json.optString("token").ifEmpty { return promise.reject("error", "The link configuration has no token") }
        Plaid.component.linkSessionStore().start(LinkConfiguration(token, Application.getInstance().endpoint,
            extraParams?.keys()?.asSequence()?.associateWith { extraParams.get(it) }.orEmpty()))
        this.promise = promise
        activity.startActivityForResult(LinkActivity.newInstance(activity), 3364)
    }
}
