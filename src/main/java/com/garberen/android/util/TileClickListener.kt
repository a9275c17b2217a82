/*
 * Starts the tile item screen with the tile's type, content and title on each click.
 */
package com.garberen.android.util

import android.content.Context
import android.view.View
import com.garberen.android.model.BuildingTile
import com.garberen.android.ui.home.myunit.buildingtiles.TileItemActivity

/** Opens a building tile's content. */
class TileClickListener(private val context: Context, private val tile: BuildingTile) : View.OnClickListener {
    /**
     * Uses the context given at construction, not the clicked view's.
     */
    override fun onClick(v: View?) =
        context.startActivity(TileItemActivity.createIntent(context, tile.type, tile.content, tile.title))
}
