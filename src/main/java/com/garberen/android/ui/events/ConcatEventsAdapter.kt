/*
 * Puts one header row ahead of the event rows of an EventListAdapter, which the base class wraps.
 * The header shows a back control, the optional featured event and a heading. setFeaturedEvent
 * stores both values and asks for a rebind, and onBindHeaderViewHolder draws whatever is stored at
 * that moment.
 */
package com.garberen.android.ui.events

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Event
import com.garberen.android.util.EmptyHeaderAdapter
import com.garberen.android.util.ViewUtils
import com.garberen.pollackshorescontainer.R

/**
 * The list's header (a back action, the featured event and the list's heading) followed by the
 * event rows of the wrapped list adapter.
 */
class ConcatEventsAdapter(
    events: EventListAdapter,
    private val onBack: () -> Unit,
    private val onFeaturedEventClick: (Event) -> Unit
) : EmptyHeaderAdapter<ConcatEventsAdapter.HeaderViewHolder>() {
    private var featuredEvent: Event? = null
    private var header: String? = null

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    init {
        setWrappedAdapter(events)
    }

    /**
     * Position 0 is rebound so the header picks up the new values, while the wrapped event rows
     * are left as they are.
     */
    fun setFeaturedEvent(event: Event?, header: String) {
        featuredEvent = event
        this.header = header
        notifyItemChanged(0)
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int) =
        HeaderViewHolder(ViewUtils.inflate(parent, R.layout.row_events_header))

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int, payloads: MutableList<Any>) {
        holder.itemView.findViewById<View>(R.id.eventsHeaderBack).setOnClickListener { onBack() }
        holder.itemView.findViewById<TextView>(R.id.eventsHeaderText).text = header
        val featured = holder.itemView.findViewById<TextView>(R.id.eventsFeaturedTitle)
        // With no featured event the title is hidden. Its click handler reads featuredEvent at tap
        // time, so a null value does nothing.
        featured.visibility = if (featuredEvent == null) View.GONE else View.VISIBLE
        featured.text = featuredEvent?.title
        featured.setOnClickListener { featuredEvent?.let(onFeaturedEventClick) }
    }
}
