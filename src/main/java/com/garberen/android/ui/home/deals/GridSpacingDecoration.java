/*
 * Adds spacing around grid cells below a full-width header, splitting each gap between
 * neighbouring cells so every column gets the same total width; only left, right and bottom are
 * set.
 */
package com.garberen.android.ui.home.deals;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
  private final int spanCount;
  private final int spacing;

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int adapterPos = parent.getChildAdapterPosition(view);
    // Position 0 is the full-width header and gets no spacing.
    if (adapterPos == 0) {
      return;
    }

    // Subtracting 1 skips the header, so the first grid item is column 0.
    int columnIndex = (adapterPos - 1) % this.spanCount;
    // With 2 columns and spacing 16: position 1 gets left 16 and right 8, position 2 gets left 8
    // and right 16, so the outer edges get 16 and the middle gap is 8 plus 8.
    outRect.left = this.spacing - columnIndex * this.spacing / this.spanCount;
    outRect.right = (columnIndex + 1) * this.spacing / this.spanCount;
    outRect.bottom = this.spacing;
  }

  public GridSpacingDecoration(int spanCount, int spacing) {
    this.spanCount = spanCount;
    this.spacing = spacing;
  }
}
