/*
 * Loads event calendars and sends RSVPs for the events screens. Each calendar id gets one cached
 * LiveData. The first loadEventCalendar call creates it and fetches, later calls return it, and a
 * successful RSVP refetches the event's calendar into it. The loading flag and errorMessage are
 * shared by all requests, and purchaseCompleted fires only for paid RSVPs.
 */
package com.garberen.android.ui.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garberen.android.api.ApiClient
import com.garberen.android.model.Event
import com.garberen.android.model.EventCalendar
import com.garberen.android.model.GuestOption
import com.garberen.android.model.PurchaseOption
import com.garberen.android.util.SingleEventLiveData
import com.garberen.android.util.apiCallback
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The calendars of the events screens, shared by the activity and its fragments, and the
 * resident's RSVPs, paid or not.
 */
class EventsViewModel : ViewModel() {

    interface EventsApi {
        @GET("event_calendars/{id}")
        fun getEventCalendar(@Path("id") id: String): Call<Map<String, EventCalendar>>

        @POST("events/{id}/rsvps")
        fun rsvp(@Path("id") eventId: String, @Body body: Map<String, String?>): Call<ResponseBody>
    }

    val loading = MutableLiveData<Boolean>()
    val errorMessage = SingleEventLiveData<String>()
    val purchaseCompleted = SingleEventLiveData<Any>()
    private val calendars = HashMap<String, MutableLiveData<EventCalendar>>()
    private val api by lazy { ApiClient.retrofit().create(EventsApi::class.java) }

    /** The calendar, loaded on the first call and again after each RSVP. */
    fun loadEventCalendar(id: String): LiveData<EventCalendar> =
        calendars[id] ?: MutableLiveData<EventCalendar>().also { calendars[id] = it; refresh(id) }

    private fun refresh(id: String) {
        loading.value = true
        // A body without the event_calendar key sets the LiveData's value to null.
        api.getEventCalendar(id).enqueue(callback { body -> calendars[id]?.value = body["event_calendar"] })
    }

    fun rsvp(event: Event, guestOption: GuestOption?) = send(event, guestOption, null)

    fun purchaseEvent(event: Event, guestOption: GuestOption?, purchaseOption: PurchaseOption) =
        send(event, guestOption, purchaseOption)

    private fun send(event: Event, guestOption: GuestOption?, purchaseOption: PurchaseOption?) {
        loading.value = true
        // Both keys are always sent, and an id is null when no guest or purchase option was
        // chosen.
        val body = mapOf("guest_option_id" to guestOption?.id, "purchase_option_id" to purchaseOption?.id)
        api.rsvp(event.id, body).enqueue(callback {
            // Only a paid RSVP signals purchaseCompleted; a free one only refreshes.
            if (purchaseOption != null) purchaseCompleted.value = Unit
            // The calendar is refreshed only when the event names one. In refresh,
            // calendars[id]?.value drops the answer when this id was never loaded through
            // loadEventCalendar.
            event.eventCalendarId?.let { refresh(it) }
        })
    }

    /** Loading ends with the answer; a failure goes to errorMessage. */
    private fun <T> callback(onSuccess: (T) -> Unit) =
        apiCallback<T>({ loading.value = false; errorMessage.value = it }) { loading.value = false; onSuccess(it) }
}
