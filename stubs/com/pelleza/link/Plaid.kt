// Stand-in for the parts of the pelleza account-link SDK that the tree does not hold (written from
// their callers: LinkActivity, PlaidLinkResultHandler, AnalyticsBatchUploadWorker and the React
// screens). The link server is the backend stand-in (stubs/backend/LinkRoutes.java).
package com.pelleza.link

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcelable
import com.pelleza.internal.LinkComponent
import java.util.concurrent.atomic.AtomicBoolean

/** The SDK's entry: initialised once per process, it holds the link session store. */
object Plaid {
    val isCreated = AtomicBoolean(false)
    lateinit var component: LinkComponent
        private set

    /** The SDK talks to the link server, so it starts only where the app may use the network. */
    fun initialize(application: Application) {
        if (isCreated.get() ||
            application.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
        ) return
        component = LinkComponent(application)
        isCreated.set(true)
    }

    /** Ends the link activity with its result under "link_result". */
    fun setLinkResultAndFinish(activity: Activity, resultCode: Int, result: Parcelable) {
        activity.setResult(resultCode, Intent().putExtra("link_result", result))
        activity.finish()
    }
}
