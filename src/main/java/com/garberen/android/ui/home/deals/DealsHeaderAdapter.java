/*
 * Feeds a single header row, shown above a wrapped DealAdapter, with the current deals and
 * categories. The owner pushes new lists through setDeals and setCategories. Each change is stored
 * and position 0 is rebound. Binding hands both stored lists to a DealsHeaderViewHolder, which was
 * built with the two click callbacks.
 */
package com.garberen.android.ui.home.deals;

import android.view.ViewGroup;

import com.garberen.android.model.Category;
import com.garberen.android.model.Deal;
import com.garberen.android.util.EmptyHeaderAdapter;
import com.garberen.android.util.ViewUtils;
import com.garberen.pollackshorescontainer.R;

import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class DealsHeaderAdapter extends EmptyHeaderAdapter<DealsHeaderViewHolder> {
    /**
     * Both lists start empty, so a bind before any setter call passes empty lists, never null.
     */
    private List<Deal> deals = CollectionsKt.emptyList();
    private List<Category> categories = CollectionsKt.emptyList();
    private final Function1<Deal, Unit> onDealClick;
    private final Function1<Category, Unit> onCategoryClick;

    public DealsHeaderAdapter(DealAdapter dealsAdapter, Function1<? super Deal, Unit> onDealClick, Function1<? super Category, Unit> onCategorySelected) {
        this.onDealClick = (Function1<Deal, Unit>) onDealClick;
        onCategoryClick = (Function1<Category, Unit>) onCategorySelected;
        setWrappedAdapter(dealsAdapter);
    }

    @Override
    public void onBindHeaderViewHolder(DealsHeaderViewHolder holder, int position, List<Object> payloads) {
        holder.bind(deals, categories);
    }

    @Override
    public DealsHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new DealsHeaderViewHolder(ViewUtils.inflate(parent, R.layout.row_deals_header), onDealClick, onCategoryClick);
    }

    public final void setCategories(List<Category> categories) {
        // A null list is ignored, and an equal list (same elements in the same order, by List
        // equality) causes no rebind, so repeated identical updates cost nothing.
        if (!Objects.equals(this.categories, categories) && categories != null) {
            this.categories = categories;
            notifyItemChanged(0);
        }
    }

    public final void setDeals(List<Deal> deals) {
        if (!Objects.equals(this.deals, deals) && deals != null) {
            this.deals = deals;
            notifyItemChanged(0);
        }
    }
}
