/*
 * Wraps the deals view model's category setter as a one-argument Kotlin function, so a category
 * chosen in the header is stored on the view model bound at construction.
 */
package com.garberen.android.ui.home.deals;

import com.garberen.android.model.Category;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class CategoryFilterReference extends FunctionReferenceImpl implements Function1 {
  @Override
  public Object invoke(Object o) {
    this.filterByCategory((Category)o);
    return Unit.INSTANCE;
  }

  public final void filterByCategory(Category category) {
    ((DealsViewModel)this.receiver).setSelectedCategory(category);
  }

  CategoryFilterReference(DealsViewModel viewModel) {
    // Arity 1 and the view model as bound receiver; filterByCategory reads that receiver back and
    // casts it to DealsViewModel.
    super(1, viewModel, DealsViewModel.class, "setFilteringCategory",
        "setFilteringCategory(Lcom/garberen/android/data/Category;)V", 0);
  }
}
