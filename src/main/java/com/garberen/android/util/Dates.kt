package com.garberen.android.util

import java.util.Calendar

/** Each day from this one up to the day before [end]. */
fun Calendar.getDatesBetween(end: Calendar): List<Calendar> {
    val days = mutableListOf<Calendar>()
    // Works on a copy, so this calendar is left unchanged.
    val day = clone() as Calendar
    // Stops on end's day whatever its time; an end before this day gives an empty list.
    while (!day.isSameDay(end) && day.before(end)) {
        days.add(day.clone() as Calendar)
        day.add(Calendar.DAY_OF_YEAR, 1)
    }
    return days
}

/** Each day from this one through [end]. */
fun Calendar.getDatesBetweenInclusive(end: Calendar): List<Calendar> = getDatesBetween(end) + (end.clone() as Calendar)

fun Calendar.isSameDay(other: Calendar): Boolean =
    this[Calendar.YEAR] == other[Calendar.YEAR] && this[Calendar.DAY_OF_YEAR] == other[Calendar.DAY_OF_YEAR]
