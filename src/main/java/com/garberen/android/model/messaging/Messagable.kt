package com.garberen.android.model.messaging

/**
 * Something a message or a card can point at, such as an event: its id, and the calendar it
 * belongs to when it is an event.
 */
interface Messagable {
    val messagableId: String
    /**
     * Nullable; Event passes through the backend's event_calendar_id, which may be absent.
     */
    val eventCalendarId: String?
}
