/*
 * Lists deals in a RecyclerView through ListAdapter, which diffs each submitted list against the
 * previous one with DIFF_CALLBACK and rebinds only the rows that changed. Every row holder is
 * inflated from the row layout and receives the same click callback.
 */
package com.garberen.android.ui.home.deals;

import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.garberen.android.model.Deal;
import com.garberen.android.util.ViewUtils;
import com.garberen.pollackshorescontainer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DealAdapter extends ListAdapter<Deal, DealViewHolder> {
  private static final DiffUtil.ItemCallback<Deal> DIFF_CALLBACK;
  private final Function1<Deal, Unit> onDealClick;
  private static final class DiffUtilImpl extends DiffUtil.ItemCallback<Deal> {
    /**
     * A deal with the same id but unequal contents, for example a changed subtitle, is rebound in
     * place rather than removed and reinserted.
     */
    @Override
    public boolean areContentsTheSame(Deal oldItem, Deal newItem) {
      return Intrinsics.areEqual(oldItem, newItem);
    }

    @Override
    public boolean areItemsTheSame(Deal oldItem, Deal newItem) {
      // Identity is the deal id alone; Intrinsics.areEqual also treats two null ids as equal.
      return Intrinsics.areEqual(oldItem.getId(), newItem.getId());
    }
  }

  static {
    DIFF_CALLBACK = new DiffUtilImpl();
  }

  @Override
  public void onBindViewHolder(DealViewHolder holder, int position) {
    Object item = this.getItem(position);
    holder.bind((Deal)item);
  }

  @Override
  public DealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new DealViewHolder(ViewUtils.inflate(parent, R.layout.row_deal), this.onDealClick);
  }

  public DealAdapter(Function1<? super Deal, Unit> onDealClick) {
    super(DIFF_CALLBACK);
    this.onDealClick = (Function1<Deal, Unit>) onDealClick;
  }
}
