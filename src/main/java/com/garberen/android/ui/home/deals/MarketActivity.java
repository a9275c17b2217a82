/*
 * Shows the market screen: a two-column deal grid whose first row is a header fed featured deals
 * and categories, backed by a DealsViewModel from the activity's ViewModelProvider. onCreate
 * builds the grid, wraps the deal adapter in the header adapter and subscribes to the model's
 * loading, error, deal, featured and category LiveData, each feeding one view or adapter. Tapping
 * a deal in either adapter opens DealActivity with that deal, and a category callback passed to
 * the header adapter sets the view model's selected category.
 */
package com.garberen.android.ui.home.deals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.garberen.android.ViewIds;
import com.garberen.android.model.Deal;
import com.garberen.android.ui.home.NavigationDrawerActivity;
import com.garberen.android.util.DateFormatter;
import com.garberen.android.util.ViewUtils;
import com.garberen.pollackshorescontainer.R;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class MarketActivity extends NavigationDrawerActivity {

  public static final Factory Companion = new Factory(null);

  private final String title = "Market";

  /**
   * Resolved on first use; the provider keeps one model per activity, so it survives configuration
   * changes and onCreate re-subscribes to the same data.
   */
  private final Lazy viewModel = LazyKt.lazy(new MarketViewModelProvider());
  private HashMap _$_viewCache;

  /**
   * Same id-keyed cache as in DealActivity; null results are looked up again on the next call.
   */
  @Override
  public View _$_findCachedViewById(int viewId) {
    if (this._$_viewCache == null)
      this._$_viewCache = new HashMap();
    View cacheView = (View)this._$_viewCache.get(viewId);
    if (cacheView == null) {
      View view = this.findViewById(viewId);
      this._$_viewCache.put(viewId, view);
      return view;
    }
    return cacheView;
  }

  public static final class Factory {
    private Factory() {
    }

    /**
     * The market screen needs no extras.
     */
    public final Intent createIntent(Context context) {
      return new Intent(context, MarketActivity.class);
    }

    public Factory(DefaultConstructorMarker marker) {
      this();
    }
  }

  @Override
  public String getScreenName() {
    return this.title;
  }

  @Override
  public ViewGroup getContainerView() {
    // The same coordinator layout also hosts the error snackbars.
    CoordinatorLayout container = (CoordinatorLayout)this._$_findCachedViewById(ViewIds.marketContainer);
    return container;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_market);
    // The 2 here must match HeaderSpanSizeLookup and GridSpacingDecoration, which both assume two
    // columns.
    GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
    layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup());
    RecyclerView dealsRecycler = (RecyclerView)this._$_findCachedViewById(ViewIds.dealsRecycler);
    dealsRecycler.setLayoutManager(layoutManager);
    // 16 dp converted to pixels for the current screen density, used as the gap between and around
    // cells.
    int spacing = DateFormatter.dpToPx(this, 16);
    GridSpacingDecoration gridDecorator = new GridSpacingDecoration(2, spacing);
    ((RecyclerView)this._$_findCachedViewById(ViewIds.dealsRecycler)).addItemDecoration(gridDecorator);
    DealAdapter dealAdapter = new DealAdapter(new DealClickHandler(this));
    // The header adapter takes the deal adapter plus its own click and category callbacks; the
    // category callback is bound to the same view model observed below.
    DealsHeaderAdapter headerAdapter = new DealsHeaderAdapter(dealAdapter, new DealClickForwarder(this), new CategoryFilterReference(this.getViewModel()));
    RecyclerView recycler = (RecyclerView)this._$_findCachedViewById(ViewIds.dealsRecycler);
    // Only the header adapter is attached to the recycler, with the deal adapter passed into it.
    recycler.setAdapter(headerAdapter);
    this.getViewModel().getLoading().observe(this, new Observer<Boolean>() {
      @Override
      public final void onChanged(Boolean isLoading) {
        ProgressBar progressBar = (ProgressBar)MarketActivity.this._$_findCachedViewById(ViewIds.dealsLoadingProgressBar);
        // A null value counts as not loading.
        boolean loading = Intrinsics.areEqual(isLoading, true);
        // Hidden as GONE, so the spinner takes no room.
        int visibility = View.VISIBLE;
        if (!loading) {
          visibility = View.GONE;
        }

        progressBar.setVisibility(visibility);
      }
    });
    this.getViewModel().getError().observe(this, new Observer<String>() {
      @Override
      public final void onChanged(String errorMessage) {
        CoordinatorLayout container = (CoordinatorLayout)MarketActivity.this._$_findCachedViewById(ViewIds.marketContainer);
        // Each emitted error message is shown as a snackbar in the market container.
        ViewUtils.showSnackbar(container, errorMessage);
      }
    });
    // Observers follow this activity's lifecycle: they receive values only while it is started and
    // are detached on destroy.
    this.getViewModel().getDeals().observe(this, new DealListObserver<>(dealAdapter));
    this.getViewModel().getFeaturedDeals().observe(this, new FeaturedListObserver<>(headerAdapter));
    this.getViewModel().getCategories().observe(this, new CategoryListObserver<>(headerAdapter));
    RecyclerView scrollingView = (RecyclerView)this._$_findCachedViewById(ViewIds.dealsRecycler);
    // setupScrollElevation is given the grid; the layout listener below sets the app bar's
    // starting elevation once the bar has a size.
    this.setupScrollElevation(scrollingView);
    AppBarLayout appBar = (AppBarLayout)this._$_findCachedViewById(ViewIds.marketAppBar);
    ViewTreeObserver treeObserver = appBar.getViewTreeObserver();
    treeObserver.addOnGlobalLayoutListener(new ElevationLayoutListener(appBar, this));
  }

  private final DealsViewModel getViewModel() {
    return (DealsViewModel)this.viewModel.getValue();
  }

  public static final float getAppBarElevation(MarketActivity activity) {
    return activity.getToolbarElevation();
  }

  /**
   * Static bridges let the nested click classes open the deal screen and read the toolbar
   * elevation.
   */
  public static final void onDealSelected(MarketActivity activity, Deal deal) {
    activity.startDealActivity(deal);
  }

  private final void startDealActivity(Deal deal) {
    // The intent carries the deal as a Parcelable extra; DealActivity finishes at once if it is
    // missing.
    Intent intent = DealActivity.Companion.createIntent(this, deal);
    this.startActivity(intent);
  }

  private final class MarketViewModelProvider extends Lambda<DealsViewModel> implements Function0<DealsViewModel> {
    @Override
    public final DealsViewModel invoke() {
      // Scoped to this activity, so repeated calls return the same model.
      ViewModel model = ViewModelProviders.of(MarketActivity.this).get(DealsViewModel.class);
      return (DealsViewModel)model;
    }

    MarketViewModelProvider() {
      super(0);
    }
  }

  /**
   * Function object for the deal adapter's row taps: invoke casts the argument to a Deal and opens
   * DealActivity from the bound activity.
   */
  private static final class DealClickHandler extends FunctionReferenceImpl implements Function1 {
    public final void onDealClick(Deal deal) {
      MarketActivity.onDealSelected((MarketActivity) receiver, deal);
    }

    @Override
    public Object invoke(Object o) {
      onDealClick((Deal) o);
      return Unit.INSTANCE;
    }

    DealClickHandler(MarketActivity activity) {
      super(1, activity, MarketActivity.class, "onDealClick",
          "onDealClick(Lcom/garberen/android/data/Deal;)V", 0);
    }
  }

  /**
   * Same behaviour, handed to the header adapter for its own deal taps.
   */
  private static final class DealClickForwarder extends FunctionReferenceImpl implements Function1 {
    public final void onDealClick(Deal deal) {
      MarketActivity.onDealSelected((MarketActivity) receiver, deal);
    }

    @Override
    public Object invoke(Object o) {
      onDealClick((Deal) o);
      return Unit.INSTANCE;
    }

    DealClickForwarder(MarketActivity activity) {
      super(1, activity, MarketActivity.class, "onDealClick",
          "onDealClick(Lcom/garberen/android/data/Deal;)V", 0);
    }
  }
}
