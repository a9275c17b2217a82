package com.garberen.android.util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Key

/** Loads images from the web into views. */
object ImageLoader {
    @JvmStatic
    fun load(view: ImageView, url: String?) {
        Glide.with(view).load(url).into(view)
    }

    /** Loads the image again only when the signature changes, whatever the cache holds. */
    @JvmStatic
    fun loadWithSignature(view: ImageView, url: String?, scaleType: ImageView.ScaleType, signature: Key, onLoaded: (() -> Unit)?) {
        view.scaleType = scaleType
        // The signature is part of the cache key, so a new signature forces a fresh load.
        Glide.with(view).load(url).signature(signature).into(view)
        // Runs as soon as the request is started, not when the image arrives.
        onLoaded?.invoke()
    }
}
