/*
 * Fetches the reservable spaces from the reservation API each time the screen is created and adds
 * one two-line row per space. Each row shows the space's name and whether it is booked overnight
 * or by the hour. A tap on a row opens the overnight or the hourly booking screen, picked by the
 * same flag. Any failure only shows a toast and leaves the list empty.
 */
package com.garberen.android.ui.reservations

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.garberen.android.model.ReservableSpace
import com.garberen.android.network.reservations.ReservationApi
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.ViewUtils
import com.garberen.pollackshorescontainer.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The building's reservable spaces; each opens its hourly or overnight booking. */
class ReservableSpacesActivity : BaseActivity() {
    override val screenName = "Reservable Spaces"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservable_spaces)
        setTitle(R.string.title_activity_reservable_spaces)
        val list = findViewById<LinearLayout>(R.id.reservableSpacesList)
        ReservationApi.create().spaces().enqueue(object : Callback<Map<String, List<ReservableSpace>>> {
            override fun onResponse(call: Call<Map<String, List<ReservableSpace>>>, response: Response<Map<String, List<ReservableSpace>>>) {
                // A missing body, or a body without "reservable_spaces", ends here with the
                // backend's message as a toast; an empty list shows no rows and no message.
                val spaces = response.body()?.get("reservable_spaces")
                    ?: return ViewUtils.showToast(this@ReservableSpacesActivity, ViewUtils.getErrorMessage(response))
                spaces.forEach { space ->
                    val row = layoutInflater.inflate(android.R.layout.simple_list_item_2, list, false)
                    row.findViewById<TextView>(android.R.id.text1).text = space.name
                    row.findViewById<TextView>(android.R.id.text2).setText(
                        if (space.isOvernight) R.string.reservable_space_overnight else R.string.reservable_space_hourly)
                    row.setOnClickListener { open(space) }
                    list.addView(row)
                }
            }

            override fun onFailure(call: Call<Map<String, List<ReservableSpace>>>, t: Throwable) =
                ViewUtils.showToast(this@ReservableSpacesActivity, t.message)
        })
    }

    private fun open(space: ReservableSpace) = startActivity(
        if (space.isOvernight) OvernightReservationActivity.createIntent(this, space) else ReservationActivity.newIntent(this, space))

    companion object {
        // Lets Java callers reach createIntent without going through Companion.
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, ReservableSpacesActivity::class.java)
    }
}
