package com.garberen.android.ui.settings

import android.app.Activity
import com.garberen.android.Application
import com.garberen.android.api.ApiRequest
import com.garberen.android.util.ViewUtils
import org.json.JSONObject

/**
 * Listens to a settings request: the backend's answer, else its message as a toast. A user in the
 * answer becomes the app's current user.
 */
internal fun Activity.settingsListener(onSuccess: (JSONObject) -> Unit) = object : ApiRequest.ApiRequestListener {
    // An error only toasts its message; the caller's onSuccess never runs for it.
    override fun onError(code: Int?, message: String?, request: ApiRequest, json: JSONObject?) =
        ViewUtils.showToast(this@settingsListener, message)

    override fun onSuccess(jsonResult: JSONObject) {
        // The current user is replaced before onSuccess runs, so a callback that finishes the
        // screen still leaves the new user in place.
        jsonResult.optJSONObject("user")?.let { Application.getInstance().updateCurrentUser(it) }
        onSuccess(jsonResult)
    }
}
