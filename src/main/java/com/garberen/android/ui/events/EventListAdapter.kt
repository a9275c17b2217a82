/*
 * Feeds a RecyclerView one row per event, showing its title and date text and reporting taps to
 * the click callback given at construction. setEvents replaces the whole list and redraws every
 * row.
 */
package com.garberen.android.ui.events

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Event
import com.garberen.pollackshorescontainer.R

/** The events of a calendar, a row each: title and when. */
class EventListAdapter(private val onEventClick: (Event) -> Unit) : RecyclerView.Adapter<EventListAdapter.EventViewHolder>() {
    private var events = listOf<Event>()

    class EventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(event: Event, onEventClick: (Event) -> Unit) {
            itemView.findViewById<TextView>(R.id.eventRowTitle).text = event.title
            itemView.findViewById<TextView>(R.id.eventRowDate).text = event.dateText
            // Set on every bind because holders are recycled. The listener captures the event
            // bound now, not the one the holder first showed.
            itemView.setOnClickListener { onEventClick(event) }
        }
    }

    fun setEvents(events: List<Event>) {
        this.events = events
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        EventViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_event, parent, false))

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) = holder.bind(events[position], onEventClick)

    override fun getItemCount() = events.size
}
