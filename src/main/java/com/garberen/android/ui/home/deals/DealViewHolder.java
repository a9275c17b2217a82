/*
 * Holds one deal row: bind stores the deal and fills the background image and the category,
 * company and subtitle texts. The click listener set in the constructor reads the bound deal at
 * click time, so a recycled holder always reports its latest deal to the callback.
 */
package com.garberen.android.ui.home.deals;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garberen.android.ViewIds;
import com.garberen.android.model.Deal;
import com.garberen.android.util.ImageLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class DealViewHolder extends RecyclerView.ViewHolder {
  private final Function1<Deal, Unit> onDealClick;
  /**
   * Null until the first bind; replaced on every rebind as the holder is recycled.
   */
  private Deal deal;

  public final void bind(Deal deal) {
    this.deal = deal;
    View root = this.itemView;
    ImageView background = (ImageView)root.findViewById(ViewIds.dealBackground);
    ImageLoader.load(background, deal.getImageUrl());
    root = this.itemView;
    TextView textView = (TextView)root.findViewById(ViewIds.dealCategory);
    textView.setText(deal.getCategory());
    root = this.itemView;
    textView = (TextView)root.findViewById(ViewIds.dealCompany);
    textView.setText(deal.getCompany());
    root = this.itemView;
    textView = (TextView)root.findViewById(ViewIds.dealSubtitle);
    textView.setText(deal.getSubtitle());
  }

  public DealViewHolder(View itemView, Function1<? super Deal, Unit> onDealClick) {
    super(itemView);
    this.onDealClick = (Function1<Deal, Unit>) onDealClick;
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        Deal boundDeal = DealViewHolder.getDeal(DealViewHolder.this);
        // Taps before any bind are ignored instead of passing null to the callback.
        if (boundDeal != null) {
          DealViewHolder.getOnDealClick(DealViewHolder.this).invoke(boundDeal);
        }

      }
    });
  }

  /**
   * Static accessors let the anonymous click listener read the holder's private fields.
   */
  public static final Deal getDeal(DealViewHolder holder) {
    return holder.deal;
  }

  public static final Function1 getOnDealClick(DealViewHolder holder) {
    return holder.onDealClick;
  }
}
