package com.garberen.android.ui.sharedcomponents

import androidx.annotation.StringRes
import com.garberen.android.model.PurchaseOption
import java.io.Serializable

/**
 * What the purchase sheet shows: the options with their price line, what is bought, and the
 * button's text.
 */
data class PurchaseOptionsParams(
    val purchaseOptions: List<PurchaseOption>,
    val screenName: String,
    @StringRes val priceDisplay: Int,
    val title: String,
    val subtitle: String?,
    val extra: String?,
    val description: String?,
    @StringRes val buttonText: Int
) : Serializable
