// Stand-in for the pelleza account-link SDK (see com.pelleza.link.Plaid).
package com.pelleza.core.analytics.batch

import android.content.SharedPreferences
import com.pelleza.internal.LinkEventLogger
import com.pelleza.internal.AnalyticsBatchReader
import com.pelleza.internal.SecureStorage
import org.json.JSONArray

/** Reads the link screens' stored events, each tagged with the install id; created by name. */
class AnalyticsBatchHandler : AnalyticsBatchReader {
    override fun readBatch(storage: SecureStorage, preferences: SharedPreferences): JSONArray {
        val batch = JSONArray(preferences.getString(LinkEventLogger.BATCH, "[]"))
        for (i in 0 until batch.length()) batch.getJSONObject(i).put("anonymousId", storage.installId())
        return batch
    }
}
