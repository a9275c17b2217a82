// Stand-in for the pelleza account-link SDK (see com.pelleza.link.Plaid).
package com.pelleza.core.analytics.batch

import android.content.SharedPreferences
import com.pelleza.internal.LinkEventLogger
import com.pelleza.internal.a0
import com.pelleza.internal.u2
import org.json.JSONArray

/** Reads the link screens' stored events, each tagged with the install id; created by name. */
class AnalyticsBatchHandler : a0 {
    override fun a(storage: u2, preferences: SharedPreferences): JSONArray {
        val batch = JSONArray(preferences.getString(LinkEventLogger.BATCH, "[]"))
        for (i in 0 until batch.length()) batch.getJSONObject(i).put("anonymousId", storage.a())
        return batch
    }
}
