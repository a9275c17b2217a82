package com.garberen.android.ui.home.deals

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garberen.android.model.Category
import com.garberen.android.model.Deal
import com.garberen.pollackshorescontainer.R

/** The market's header: the featured deals to page through, and the category filter. */
class DealsHeaderViewHolder(view: View, private val onDealClick: (Deal) -> Unit, private val onCategoryClick: (Category) -> Unit) :
    RecyclerView.ViewHolder(view) {

    fun bind(deals: List<Deal>, categories: List<Category>) {
        val pager = itemView.findViewById<ViewPager>(R.id.featuredDealsPager)
        pager.adapter = FeaturedDealsPagerAdapter(deals, onDealClick)
        pager.visibility = if (deals.isEmpty()) View.GONE else View.VISIBLE
        val filter = itemView.findViewById<LinearLayout>(R.id.dealsCategoryFilter)
        filter.removeAllViews()
        (listOf(Category.getAll()) + categories).forEach { category ->
            filter.addView(Button(itemView.context).apply {
                text = category.name
                setOnClickListener { onCategoryClick(category) }
            })
        }
    }
}
