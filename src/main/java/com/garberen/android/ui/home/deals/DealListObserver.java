/*
 * Hands each deal list emitted by the observed LiveData to the adapter's submitList, which diffs
 * it against the current list and updates the rows.
 */
package com.garberen.android.ui.home.deals;

import androidx.lifecycle.Observer;

import com.garberen.android.model.Deal;

import java.util.List;

final class DealListObserver<T> implements Observer {
  final DealAdapter adapter;

  @Override
  public void onChanged(Object o) {
    onDealsChanged((List) o);
  }

  public final void onDealsChanged(List<Deal> deals) {
    this.adapter.submitList(deals);
  }

  DealListObserver(DealAdapter adapter) {
    this.adapter = adapter;
  }
}
