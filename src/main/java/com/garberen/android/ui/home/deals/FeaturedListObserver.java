/*
 * Passes each featured deal list emitted by the observed LiveData to the header adapter's
 * setDeals, casting the untyped value to a list of deals.
 */
package com.garberen.android.ui.home.deals;

import androidx.lifecycle.Observer;

import com.garberen.android.model.Deal;

import java.util.List;

final class FeaturedListObserver<T> implements Observer {
  final DealsHeaderAdapter headerAdapter;

  @Override
  public void onChanged(Object o) {
    onFeaturedChanged((List) o);
  }

  public final void onFeaturedChanged(List<Deal> featured) {
    this.headerAdapter.setDeals(featured);
  }

  FeaturedListObserver(DealsHeaderAdapter headerAdapter) {
    this.headerAdapter = headerAdapter;
  }
}
