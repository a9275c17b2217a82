/*
 * Fetches one space's reservations, parses the raw JSON body into Reservation objects and passes
 * the list to a callback. An unsuccessful answer, an empty body or a network failure shows a
 * snackbar on the supplied view instead, and the callback is not called.
 */
package com.garberen.android.network.reservations

import android.view.ViewGroup
import com.garberen.android.model.ReservableSpace
import com.garberen.android.model.Reservation
import com.garberen.android.util.ViewUtils
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Loads the reservations of a space; a failure is shown on the given view.
 */
object ReservationLoader {
    /**
     * Reads only up to the minutes. SimpleDateFormat.parse(String) ignores trailing text, so a
     * value ending in T18:30:45Z is read as 18:30 in the device's default zone.
     */
    private val TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US)

    fun load(space: ReservableSpace, view: ViewGroup, onLoaded: (List<Reservation>) -> Unit) {
        ReservationApi.create().reservations(space.id).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body = response.body()
                if (!response.isSuccessful || body == null) return ViewUtils.showSnackbar(view, ViewUtils.getErrorMessage(response))
                // Every array element needs user_id, starts_at and ends_at. getJSONArray and
                // getString throw JSONException when a key is missing.
                val items = JSONObject(body.string()).getJSONArray("reservations")
                onLoaded((0 until items.length()).map { i ->
                    val item = items.getJSONObject(i)
                    Reservation(space, item.getString("user_id"), calendar(item.getString("starts_at")), calendar(item.getString("ends_at")))
                })
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) = ViewUtils.showSnackbar(view, t.message)
        })
    }

    private fun calendar(time: String) = Calendar.getInstance().apply { this.time = TIME_FORMAT.parse(time)!! }
}
