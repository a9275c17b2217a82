/*
 * Forwards each category list emitted by the observed LiveData to the header adapter's
 * setCategories, casting the untyped value to a list first.
 */
package com.garberen.android.ui.home.deals;

import androidx.lifecycle.Observer;

import com.garberen.android.model.Category;

import java.util.List;

final class CategoryListObserver<T> implements Observer {
  final DealsHeaderAdapter headerAdapter;

  @Override
  public void onChanged(Object o) {
    onCategoriesChanged((List) o);
  }

  public final void onCategoriesChanged(List<Category> categories) {
    this.headerAdapter.setCategories(categories);
  }

  CategoryListObserver(DealsHeaderAdapter headerAdapter) {
    this.headerAdapter = headerAdapter;
  }
}
