/*
 * Hosts the Link flow. On create it makes sure Plaid is initialized, then follows the session
 * store to either close the screen when no configuration exists or set the status bar color from
 * it. The base class asks for a router, which is built from the dependency fragment's args. Resume
 * and pause log analytics events tagged with the session id, and resume first exits when offline.
 * Initialization failure, no network and redirect errors all leave through returnExit, which hands
 * result code 102 and a LinkExit to Plaid.
 */
package com.pelleza.link.internal

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelleza.internal.AnalyticsEvent
import com.pelleza.internal.AnalyticsEventType
import com.pelleza.internal.BaseActivity
import com.pelleza.internal.DaggerLinkComponent
import com.pelleza.internal.DependencyFragment
import com.pelleza.internal.LinkRootBuilder
import com.pelleza.internal.LinkRootModule
import com.pelleza.internal.LinkRouter
import com.pelleza.internal.LinkSessionInfo
import com.pelleza.internal.Logger
import com.pelleza.internal.NetworkUtils
import com.pelleza.internal.ObservableTransformers
import com.pelleza.internal.link.root.LinkRootView
import com.pelleza.link.Plaid
import com.pelleza.link.R
import com.pelleza.link.configuration.LinkConfiguration
import com.pelleza.link.internal.exceptions.PlaidNoNetworkException
import com.pelleza.link.internal.exceptions.PlaidNotInitializedException
import com.pelleza.link.result.LinkError
import com.pelleza.link.result.LinkExit
import com.uber.autodispose.autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers

internal class LinkActivity :
    BaseActivity<DependencyFragment, LinkRouter>() {

    override fun getTag(): String {
        return "Link Activity"
    }

    override fun createDependencyFragment() = DependencyFragment()

    // Builds the root Dagger component and the router for the inflated root view.
    override fun createRouter(parentViewGroup: ViewGroup): LinkRouter? {
        // Without the dependency fragment's args no builder or router can be made, so a missing
        // fragment or missing args throws here rather than returning null.
        val args = getDependencyFragment()?.args ?: throw NullPointerException()

        val builder = LinkRootBuilder(args)

        val rootModule = LinkRootModule()
        // The view is inflated without attaching it to parentViewGroup, and the same instance goes
        // to both the component module and the router.
        val rootView = LayoutInflater.from(builder.dependency.context())
            .inflate(R.layout.link_root_view, parentViewGroup, false) as LinkRootView

        val component = DaggerLinkComponent.builder()
            .module(LinkRootBuilder.Module(rootModule, rootView))
            .parentComponent(builder.dependency)
            .build()

        return LinkRouter(
            view = rootView,
            component = component,
            rootModule = rootModule,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If Plaid was never created, one initialization attempt is made. Only when it fails does
        // the activity return before subscribing.
        if (!Plaid.isCreated.get()) {
            Plaid.initialize(application)
            if (!Plaid.isCreated.get()) {
                returnExit(LinkError.fromException(PlaidNotInitializedException))
                return
            }
        }

        // The subscription is tied to this activity through autoDisposable. An empty Optional
        // finishes the activity, a present one applies its configuration's status bar color, and
        // errors are only logged.
        Plaid.component.linkSessionStore().sessionObservable().observeOn(
            AndroidSchedulers.mainThread()
        ).autoDisposable(
            this
        ).subscribe({ args ->
            if (!args.isPresent) {
                finish()
                Logger.logMessage("LinkConfiguration was null.")
            } else {
                maybeSetStatusBarColor(args.get().configuration)
            }
        }) { e -> Logger.log(Log.ASSERT, e, null) }

        actionBar?.hide()
    }

    public override fun onResume() {
        super.onResume()
        // The network check comes first, so an offline resume exits with PlaidNoNetworkException
        // and logs no resumed event.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            returnExit(LinkError.fromException(PlaidNoNetworkException))
            return
        }
        // When the fragment or its args are null, nothing is logged.
        getDependencyFragment()?.args?.let { args ->
            Plaid.component.linkSessionStore().sessionObservable()
                .compose(ObservableTransformers.defaultTransformer<LinkSessionInfo>())
                .autoDisposable(this)
                .subscribe({ session ->
                    args.linkEventLogger.logEvent(
                        AnalyticsEvent(
                            AnalyticsEventType.TRACK, session.id,
                            "link_activity_resumed"
                        )
                    )
                }) { e ->
                    Logger.log(Log.ASSERT, e, null)
                }
        }
    }

    public override fun onPause() {
        super.onPause()
        // This matches onResume with the "link_activity_paused" event, but it has no network
        // check.
        getDependencyFragment()?.args?.let { args ->
            Plaid.component.linkSessionStore().sessionObservable()
                .compose(ObservableTransformers.defaultTransformer<LinkSessionInfo>())
                .autoDisposable(this)
                .subscribe({ session ->
                    args.linkEventLogger.logEvent(
                        AnalyticsEvent(
                            AnalyticsEventType.TRACK, session.id,
                            "link_activity_paused"
                        )
                    )
                }) { e ->
                    Logger.log(Log.ASSERT, e, null)
                }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        if (intent != null) {
            // A redirect error ends the flow; any other intent replaces the current one
            if (intent.getBooleanExtra("redirect_error", false)) {
                // A redirect error that carries no exception extra is reported as an
                // IllegalStateException.
                val err = if (intent.hasExtra("redirect_error_exception")) {
                    intent.getSerializableExtra("redirect_error_exception") as Exception?
                } else {
                    IllegalStateException("Unknown redirect state")
                }
                returnExit(LinkError.fromException(err))
                return
            } else {
                // After setIntent, later getIntent calls return this new intent instead of the
                // launching one.
                setIntent(intent)
            }
        }
        super.onNewIntent(intent)
    }

    private fun maybeSetStatusBarColor(configuration: LinkConfiguration) {
        // For example, "#FF0000" sets a red status bar. A missing key, a null value or an empty
        // string leaves the bar unchanged. A value such as "#12", or one that is not a String,
        // throws and is caught below.
        if (!configuration.extraParams.containsKey("status_bar_hex_color")) {
            return
        }
        try {
            val hexColor = configuration.extraParams["status_bar_hex_color"] as String?
            if (hexColor == null || hexColor.isEmpty()) {
                return
            }
            window.statusBarColor = Color.parseColor(hexColor)
        } catch (e: Exception) {
            Logger.log(Log.DEBUG, e, "Expecting status_bar_hex_color to have the format #RRGGBB")
            Logger.exception(e, "Can't set custom status_bar_hex_color to " +
                    configuration.extraParams["status_bar_hex_color"])
        }
    }

    private fun returnExit(e: LinkError) {
        // Result code 102 is the value PlaidLinkResultHandler routes to onExit.
        Plaid.setLinkResultAndFinish(
            this, 102,
            LinkExit(e)
        )
    }

    internal companion object {
        fun newInstance(context: Context): Intent {
            val intent = Intent(context, LinkActivity::class.java)
            // With CLEAR_TOP, launching again while an instance is already in the task clears the
            // activities above it instead of stacking another Link screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }
}
