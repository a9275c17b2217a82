package com.garberen.android.api.messages

import com.garberen.android.api.ApiRequest
import org.json.JSONObject

/**
 * Message threads on the backend.
 */
object MessageRepository {

    /** Tells the backend the resident has read the thread; onRead runs once it agrees. */
    fun markThreadRead(threadId: String, onRead: () -> Unit) {
        // The subclass is anonymous because ApiRequest is abstract.
        object : ApiRequest("message_threads/$threadId/mark_read.json", HttpMethod.POST, object : ApiRequestListener {
            /**
             * Failures are ignored: onRead does not run and nothing is shown.
             */
            override fun onError(code: Int?, message: String?, request: ApiRequest, json: JSONObject?) {
            }

            override fun onSuccess(jsonResult: JSONObject) = onRead()
        }) {}.execute()
    }
}
