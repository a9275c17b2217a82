// Stand-in for the pelleza account-link SDK (see com.pelleza.link.Plaid).
// The collaborators of AnalyticsBatchUploadWorker, under the names it calls: reading the stored
// batch, the link server's Retrofit, the install id, and uploading the batch.
package com.pelleza.internal

import android.content.Context
import android.content.SharedPreferences
import androidx.work.ListenableWorker
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.UUID
import java.util.concurrent.Callable

/** Reads the analytics batch that is waiting to be uploaded. */
interface AnalyticsBatchReader {
    fun readBatch(storage: SecureStorage, preferences: SharedPreferences): JSONArray
}

/** The clock that stamps a batch as it is sent. */
class Clock {
    fun now(): Long = System.currentTimeMillis()
}

/** Retrofit on the link server of the last session. */
object LinkRetrofit {
    fun create(context: Context, shouldSendMetrics: Boolean): Retrofit {
        val serverUrl = context.getSharedPreferences(LinkSessionStore.LINK_PREFERENCES, Context.MODE_PRIVATE)
            .getString(LinkSessionStore.SERVER_URL, null) ?: throw IllegalStateException("No link session has run yet")
        return Retrofit.Builder().baseUrl(serverUrl).build()
    }
}

/** The SDK's own storage: the install id that tags uploaded events. */
class SecureStorage(private val preferences: SharedPreferences) {
    fun installId(): String = preferences.getString(INSTALL_ID, null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString(INSTALL_ID, it).apply() }

    companion object {
        private const val INSTALL_ID = "install_id"

        fun create(context: Context) = SecureStorage(context.getSharedPreferences("pelleza_storage", Context.MODE_PRIVATE))
    }
}

/**
 * The analytics upload: a batch, with the write key and the library that sends it. Its simple name
 * is the value that the upload work's "analyticsApiClass" input names.
 */
class v(
    retrofit: Retrofit,
    private val context: Context,
    private val clock: Clock,
    private val writeKey: String,
    private val libraryName: String?,
    private val libraryVersion: String?
) {
    interface Api {
        @POST("analytics/batch")
        fun upload(@Body body: RequestBody): Call<ResponseBody>
    }

    private val api = retrofit.create(Api::class.java)

    fun upload(batch: JSONArray): Observable<Response<ResponseBody>> = Observable.fromCallable {
        val body = JSONObject().put("writeKey", writeKey).put("batch", batch).put("sentAt", clock.now()).put("context", JSONObject()
            .put("app", context.packageName)
            .put("library", JSONObject().put("name", libraryName).put("version", libraryVersion)))
        api.upload(body.toString().toRequestBody("application/json".toMediaType())).execute()
    }
}

/** Reads the batch through the handler. */
class BatchReadCallable(private val reader: AnalyticsBatchReader, private val storage: SecureStorage, private val preferences: SharedPreferences) : Callable<JSONArray> {
    override fun call() = reader.readBatch(storage, preferences)
}

/** Uploads a batch; an empty one is not sent. */
class BatchUploadFunction(private val api: v) : Function<JSONArray, ObservableSource<Response<ResponseBody>>> {
    override fun apply(batch: JSONArray): ObservableSource<Response<ResponseBody>> =
        if (batch.length() == 0) Observable.empty() else api.upload(batch)
}

/** Whether the upload was taken; a taken batch is removed from the store. */
class BatchTakenPredicate(private val preferences: SharedPreferences) : Predicate<Response<ResponseBody>> {
    override fun test(response: Response<ResponseBody>): Boolean {
        if (response.isSuccessful) preferences.edit().remove(LinkEventLogger.BATCH).apply()
        return response.isSuccessful
    }
}

/** The work's result: done once every batch was taken, else tried again later. */
object WorkResults {
    @JvmField
    val fromBatchTaken = Function<Boolean, ListenableWorker.Result> { taken ->
        if (taken) ListenableWorker.Result.success() else ListenableWorker.Result.retry()
    }
}
