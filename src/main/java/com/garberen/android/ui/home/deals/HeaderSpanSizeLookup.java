/*
 * Tells the grid layout how many columns each adapter position occupies; the 2 returned for the
 * header must equal the GridLayoutManager span count set in MarketActivity.
 */
package com.garberen.android.ui.home.deals;

import androidx.recyclerview.widget.GridLayoutManager;

public final class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
  // The header row spans both columns.
  @Override
  public int getSpanSize(int position) {
    if (position == 0) {
      return 2;
    } else {
      return 1;
    }
  }

  HeaderSpanSizeLookup() {
  }
}
