/*
 * Feeds a RecyclerView with building tiles. setItems swaps in a new list and redraws every row,
 * and onCreateViewHolder inflates one row_building_tile layout per holder. onBindViewHolder then
 * fills that row's title, subtitle and image from the tile at the given position, and makes the
 * whole row open the tile through a TileClickListener. The list starts empty, so no rows appear
 * until setItems is called.
 */
package com.garberen.android.ui.home.myunit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garberen.android.ViewIds;
import com.garberen.android.model.BuildingTile;
import com.garberen.android.util.ImageLoader;
import com.garberen.android.util.TileClickListener;
import com.garberen.android.util.ViewUtils;
import com.garberen.pollackshorescontainer.R;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class BuildingTileAdapter extends RecyclerView.Adapter<BuildingTileAdapter.BuildingTileViewHolder> {

    /**
     * Holds the view of a single building tile.
     */
    public static final class BuildingTileViewHolder extends RecyclerView.ViewHolder {

        /**
         * @param itemView layout view containing all the elements in a building tile.
         */
        public BuildingTileViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only ever replaced as a whole by setItems, never edited in place; getItemCount and
     * onBindViewHolder both read it, so it must not change without a notify call.
     */
    private List<BuildingTile> items;

    public BuildingTileAdapter() {
        this.items = CollectionsKt.emptyList();
    }

    /**
     * The list is stored as given, not copied, and notifyDataSetChanged rebinds every visible row
     * because no per-item difference is worked out.
     */
    public void setItems(List<BuildingTile> value) {
        this.items = value;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BuildingTileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BuildingTileViewHolder(ViewUtils.inflate(viewGroup, R.layout.row_building_tile));
    }

    @Override
    public void onBindViewHolder(BuildingTileViewHolder holder, int position) {
        // position always lies within the range reported by getItemCount, so this get stays in
        // bounds as long as items is swapped only through setItems.
        BuildingTile tile = items.get(position);
        View v = holder.itemView;

        Context context = v.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        // A fresh listener is set on every bind because recycled rows are reused for other tiles;
        // keeping an old listener would open the previous tile.
        v.setOnClickListener(new TileClickListener(context, tile));

        TextView textView = v.findViewById(ViewIds.buildingTileTitle);
        Intrinsics.checkNotNullExpressionValue(textView, "buildingTileTitle");
        textView.setText(tile.getTitle());

        textView = v.findViewById(ViewIds.buildingTileSubtitle);
        Intrinsics.checkNotNullExpressionValue(textView, "buildingTileSubtitle");
        textView.setText(tile.getSubtitle());

        ImageView tileImage = v.findViewById(ViewIds.buildingTileImage);
        Intrinsics.checkNotNullExpressionValue(tileImage, "buildingTileImage");
        ImageLoader.load(tileImage, tile.getImageUrl());
    }
}
