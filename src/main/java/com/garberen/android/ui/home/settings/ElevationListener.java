/*
 * A one-shot global layout callback that SettingsActivity.onCreate registers on its app bar; it
 * reads the elevation through the activity's static access$getToolbarElevation$p.
 */
package com.garberen.android.ui.home.settings;

import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.material.appbar.AppBarLayout;

// Applies the toolbar elevation to the app bar once it has been measured.
public final class ElevationListener implements ViewTreeObserver.OnGlobalLayoutListener {
  final View view;
  final SettingsActivity activity;

  @Override
  public void onGlobalLayout() {
    View target = this.view;
    // Layout passes that still report a zero width or height are skipped, and the listener stays
    // registered until a pass with a real size arrives.
    if(target.getMeasuredWidth() > 0 && target.getMeasuredHeight() > 0) {
      target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      // The cast assumes the constructor was given an AppBarLayout; any other view throws
      // ClassCastException here.
      AppBarLayout appBar = (AppBarLayout)target;
      appBar.setElevation(SettingsActivity.access$getToolbarElevation$p(this.activity));
    }

  }

  public ElevationListener(View view, SettingsActivity activity) {
    this.view = view;
    this.activity = activity;
  }
}
