/*
 * Shows one header row at position 0 and a wrapped adapter's rows after it, so outer position p
 * maps to wrapped position p - 1. setWrappedAdapter must run before the list asks for any row past
 * the header, since those calls reach the wrapped adapter through !!; until then the count is 1
 * and only the header shows. The observer registered there re-announces each wrapped change one
 * row lower.
 */
package com.garberen.android.util

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A header at position 0 above the items of a wrapped adapter, whose changes it passes on shifted
 * by one.
 */
abstract class EmptyHeaderAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @Suppress("UNCHECKED_CAST")
    private var wrapped: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    abstract fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun onBindHeaderViewHolder(holder: VH, position: Int, payloads: MutableList<Any>)

    @Suppress("UNCHECKED_CAST")
    fun setWrappedAdapter(adapter: RecyclerView.Adapter<*>) {
        wrapped = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            @SuppressLint("NotifyDataSetChanged")
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start + 1, count)
            override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start + 1, count)
            override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start + 1, count)
            // A move from wrapped 2 to 5 is announced as 3 to 6.
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) = notifyItemMoved(from + 1, to + 1)
        })
    }

    override fun getItemViewType(position: Int) = if (position == 0) HEADER else wrapped!!.getItemViewType(position - 1)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == HEADER) onCreateHeaderViewHolder(parent, viewType) else wrapped!!.onCreateViewHolder(parent, viewType)

    /**
     * Goes through the payload version with an empty list, so header and items are routed the same
     * way on both paths.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = onBindViewHolder(holder, position, mutableListOf())

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) =
        if (position == 0) onBindHeaderViewHolder(holder as VH, position, payloads)
        else wrapped!!.onBindViewHolder(holder, position - 1, payloads)

    override fun getItemCount() = (wrapped?.itemCount ?: 0) + 1

    private companion object {
        /**
         * Int.MIN_VALUE marks the header's view type, so the wrapped adapter's own types must not
         * use it.
         */
        const val HEADER = Int.MIN_VALUE
    }
}
