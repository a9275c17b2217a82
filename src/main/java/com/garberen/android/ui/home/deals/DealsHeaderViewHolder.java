/*
 * Binds the market's header row: a pager of featured deals, hidden when there are none, and a row
 * of category buttons. Each bind replaces the pager adapter and rebuilds the buttons, so it can be
 * called again with new lists.
 */
package com.garberen.android.ui.home.deals;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garberen.android.model.Category;
import com.garberen.android.model.Deal;
import com.garberen.pollackshorescontainer.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The market's header: the featured deals to page through, and the category filter.
 */
public final class DealsHeaderViewHolder extends RecyclerView.ViewHolder {
    private final Function1<Deal, Unit> onDealClick;
    private final Function1<Category, Unit> onCategoryClick;

    public DealsHeaderViewHolder(View view, Function1<Deal, Unit> onDealClick, Function1<Category, Unit> onCategoryClick) {
        super(view);
        this.onDealClick = onDealClick;
        this.onCategoryClick = onCategoryClick;
    }

    public final void bind(List<Deal> deals, List<Category> categories) {
        ViewPager pager = itemView.findViewById(R.id.featuredDealsPager);
        pager.setAdapter(new FeaturedDealsPagerAdapter(deals, onDealClick));
        pager.setVisibility(deals.isEmpty() ? View.GONE : View.VISIBLE);
        LinearLayout filter = itemView.findViewById(R.id.dealsCategoryFilter);
        // Clearing first keeps a rebind from adding a second set of buttons.
        filter.removeAllViews();
        List<Category> all = new ArrayList<>();
        // The entry from Category.Companion.getAll() always comes first, so two categories give
        // three buttons.
        all.add(Category.Companion.getAll());
        all.addAll(categories);
        for (Category category : all) {
            Button button = new Button(itemView.getContext());
            button.setText(category.getName());
            // Each lambda captures the loop's own category, so a button reports the category it
            // was made for.
            button.setOnClickListener(view -> onCategoryClick.invoke(category));
            filter.addView(button);
        }
    }
}
