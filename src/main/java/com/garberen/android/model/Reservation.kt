package com.garberen.android.model

import java.util.Calendar

/**
 * A reservation of a space: by the hour from startsAt to endsAt, or overnight from the first night
 * (startDate) to the checkout day (endDate).
 */
class Reservation(val space: ReservableSpace?, val userId: String, val startsAt: Calendar, val endsAt: Calendar) {
    /**
     * Overnight aliases returning the same Calendar objects as startsAt and endsAt, not copies.
     */
    val startDate: Calendar
        get() = startsAt
    val endDate: Calendar
        get() = endsAt

    /** The start as decimal hours of its day, 14:30 being 14.5. */
    val startHour: Double?
        get() = startsAt[Calendar.HOUR_OF_DAY] + startsAt[Calendar.MINUTE] / 60.0
    /**
     * 09:45 gives 9.75.
     */
    val endHour: Double?
        get() = endsAt[Calendar.HOUR_OF_DAY] + endsAt[Calendar.MINUTE] / 60.0
}
