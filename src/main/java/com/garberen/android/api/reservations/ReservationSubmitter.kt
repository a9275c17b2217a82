/*
 * Posts a reservation through an anonymous ApiRequest subclass. The reservation is filled into
 * params before execute, and the answer is routed to the caller's two lambdas.
 */
package com.garberen.android.api.reservations

import com.garberen.android.api.ApiRequest
import com.garberen.android.model.PurchaseOption
import com.garberen.android.model.Reservation
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

/** Books an hourly reservation, paid with the purchase option when the space needs payment. */
object ReservationSubmitter {
    /**
     * Minute precision with no zone, so a start at 14:30 formats as "...T14:30".
     */
    private val TIME_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US)

    /** onError gets the backend's reasons as an ApiRequest listener does: code, message, request and answer. */
    fun submit(reservation: Reservation, purchaseOption: PurchaseOption?, onSuccess: () -> Unit,
               onError: (Int?, String?, ApiRequest?, JSONObject?) -> Unit) {
        // The path "reservations" is a POST, so the answer is never cached.
        object : ApiRequest("reservations", HttpMethod.POST, object : ApiRequestListener {
            override fun onError(code: Int?, message: String?, request: ApiRequest, json: JSONObject?) =
                onError(code, message, request, json)

            /**
             * A successful HTTP answer without "success": true still goes to onError, with a null
             * code and request, the answer's message and the answer itself.
             */
            override fun onSuccess(jsonResult: JSONObject) =
                if (jsonResult.optBoolean("success")) onSuccess() else onError(null, jsonResult.optString("message"), null, jsonResult)
        }) {
            init {
                // org.json drops a key put with a null value, so a missing space or purchase
                // option leaves that field out.
                params.put("reservation", JSONObject().put("reservable_space_id", reservation.space?.id)
                    .put("starts_at", TIME_FORMAT.format(reservation.startsAt.time))
                    .put("ends_at", TIME_FORMAT.format(reservation.endsAt.time))
                    .put("purchase_option_id", purchaseOption?.id))
            }
        }.execute()
    }
}
