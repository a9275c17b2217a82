package com.garberen.android.analytics.events

import com.garberen.android.model.Deal
import com.garberen.android.util.Logger

/** What the resident does with deals, for the app's log. */
object DealTracker {
    /**
     * The log is keyed by deal id only.
     */
    @JvmStatic
    fun trackDealView(deal: Deal) = Logger.log("Deal viewed", extras = mapOf("deal_id" to deal.id))

    /**
     * The url is logged with the id, so the log shows which link opened.
     */
    @JvmStatic
    fun trackWebDealOpen(deal: Deal) = Logger.log("Web deal opened", extras = mapOf("deal_id" to deal.id, "url" to deal.url))
}
