package com.garberen.android.ui.events

import com.garberen.android.model.Event

/** The host of the event lists, which opens an event. */
interface OnEventClickListener {
    /**
     * The host activity implements this. A fragment whose host doesn't implement it ignores taps.
     */
    fun onEventClick(event: Event)
}
