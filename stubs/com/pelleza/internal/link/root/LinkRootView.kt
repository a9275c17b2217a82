// Stand-in for the pelleza account-link SDK (see com.pelleza.link.Plaid).
package com.pelleza.internal.link.root

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.pelleza.internal.LinkArgs
import com.pelleza.internal.LinkSessionInfo
import com.pelleza.internal.ObservableTransformers
import com.pelleza.link.Plaid
import com.pelleza.link.R
import com.pelleza.link.result.LinkError
import com.pelleza.link.result.LinkExit
import com.pelleza.link.result.LinkExitMetadata
import com.pelleza.link.result.LinkSuccess
import io.reactivex.disposables.Disposable
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * The link session's page from the link server: the institutions to link, or leaving. The
 * server's answer ends the activity with a success or an exit.
 */
class LinkRootView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())
    private var subscription: Disposable? = null

    fun start(args: LinkArgs) {
        subscription = args.linkSessionStore.sessionObservable()
            .compose(ObservableTransformers.defaultTransformer<LinkSessionInfo>())
            .subscribe { session -> load(session) }
    }

    fun stop() {
        subscription?.dispose()
    }

    private fun load(session: LinkSessionInfo) = call(session, "", null) { page ->
        findViewById<TextView>(R.id.linkTitle).text = page.getString("title")
        val institutions = findViewById<LinearLayout>(R.id.linkInstitutions)
        val list = page.getJSONArray("institutions")
        for (i in 0 until list.length()) {
            val institution = list.getJSONObject(i)
            institutions.addView(Button(context).apply {
                text = institution.getString("name")
                setOnClickListener {
                    call(session, "/complete", JSONObject().put("institution_id", institution.getString("id"))) {
                        finish(100, LinkSuccess(it.getString("public_token"), it.getJSONObject("metadata").toString()))
                    }
                }
            })
        }
        findViewById<Button>(R.id.linkExitButton).setOnClickListener {
            call(session, "/exit", JSONObject()) {
                val metadata = it.getJSONObject("metadata")
                finish(102, LinkExit(null, LinkExitMetadata(metadata.optString("status"), metadata.optString("link_session_id"))))
            }
        }
    }

    private fun finish(resultCode: Int, result: android.os.Parcelable) {
        val activity = context as Activity
        if (!activity.isFinishing) Plaid.setLinkResultAndFinish(activity, resultCode, result)
    }

    /** Calls the session's page on the link server; a failure ends the session with its error. */
    private fun call(session: LinkSessionInfo, path: String, body: JSONObject?, onAnswer: (JSONObject) -> Unit) {
        val configuration = session.configuration
        val request = Request.Builder().url(configuration.serverUrl + "link/sessions/" + configuration.token + path)
            .apply { if (body != null) post(body.toString().toRequestBody("application/json".toMediaType())) }.build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { finish(102, LinkExit(LinkError.fromException(e))) }
            }

            override fun onResponse(call: Call, response: Response) {
                val answer = JSONObject(response.body!!.string())
                main.post {
                    if (response.isSuccessful) onAnswer(answer)
                    else finish(102, LinkExit(LinkError(answer.optString("error_code"), answer.optString("message"))))
                }
            }
        })
    }
}
