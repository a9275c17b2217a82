package com.garberen.android.ui.maintenancerequests

import android.content.Context
import android.content.Intent
import com.garberen.android.util.TitledActivity

/** The New Maintenance Request screen, which the home and I-want-to screens open. */
class MaintenanceRequestActivity : TitledActivity() {
    override val screenName = "New Maintenance Request"

    companion object {
        /**
         * JvmStatic lets Java callers write MaintenanceRequestActivity.createIntent(context). The
         * intent carries no extras.
         */
        @JvmStatic
        fun createIntent(context: Context) = Intent(context, MaintenanceRequestActivity::class.java)
    }
}
