/*
 * Waits for the app bar to be laid out with a nonzero size, then sets its elevation to the
 * activity's toolbar elevation and unregisters itself, so it takes effect once.
 */
package com.garberen.android.ui.home.deals;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.appbar.AppBarLayout;

public final class ElevationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final View view;
  final MarketActivity activity;

  @Override
  public void onGlobalLayout() {
    // Wait until the app bar has been measured before applying the elevation.
    if (this.view.getMeasuredWidth() > 0 && this.view.getMeasuredHeight() > 0) {
      // Removing itself stops later layout passes from reapplying the elevation; the view must be
      // an AppBarLayout for the cast below.
      this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      ((AppBarLayout)this.view).setElevation(MarketActivity.getAppBarElevation(this.activity));
    }

  }

  public ElevationLayoutListener(View view, MarketActivity activity) {
    this.view = view;
    this.activity = activity;
  }
}
