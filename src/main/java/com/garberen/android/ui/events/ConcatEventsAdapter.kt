package com.garberen.android.ui.events

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.model.Event
import com.garberen.pollackshorescontainer.R

/**
 * The list's header (a back action, the featured event and the list's heading) followed by the
 * event rows of [events].
 */
class ConcatEventsAdapter(
    private val events: EventListAdapter,
    private val onBack: () -> Unit,
    private val onFeaturedEventClick: (Event) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var featuredEvent: Event? = null
    private var header: String? = null

    private class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    init {
        events.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            @SuppressLint("NotifyDataSetChanged")
            override fun onChanged() = notifyDataSetChanged()
        })
    }

    fun setFeaturedEvent(event: Event?, header: String) {
        featuredEvent = event
        this.header = header
        notifyItemChanged(0)
    }

    override fun getItemViewType(position: Int) = if (position == 0) HEADER else ROW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == HEADER) HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_events_header, parent, false))
        else events.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is HeaderViewHolder) return events.onBindViewHolder(holder as EventListAdapter.EventViewHolder, position - 1)
        holder.itemView.findViewById<View>(R.id.eventsHeaderBack).setOnClickListener { onBack() }
        holder.itemView.findViewById<TextView>(R.id.eventsHeaderText).text = header
        val featured = holder.itemView.findViewById<TextView>(R.id.eventsFeaturedTitle)
        featured.visibility = if (featuredEvent == null) View.GONE else View.VISIBLE
        featured.text = featuredEvent?.title
        featured.setOnClickListener { featuredEvent?.let(onFeaturedEventClick) }
    }

    override fun getItemCount() = events.itemCount + 1

    private companion object {
        const val HEADER = 0
        const val ROW = 1
    }
}
