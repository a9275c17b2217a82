// Stand-in for the pelleza account-link SDK (see com.pelleza.link.Plaid).
package com.pelleza.internal

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.pelleza.internal.link.root.LinkRootView
import com.pelleza.link.Plaid
import com.pelleza.link.configuration.LinkConfiguration
import com.uber.autodispose.ScopeProvider
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.CompletableSubject
import org.json.JSONArray
import org.json.JSONObject
import java.util.Optional
import java.util.UUID

/** The SDK's process-wide parts: the session store and the analytics event log. */
class LinkComponent(application: Application) {
    private val sessionStore = LinkSessionStore(application)
    val eventLogger = LinkEventLogger(application)

    fun linkSessionStore() = sessionStore
}

class LinkSessionInfo(val id: String, val configuration: LinkConfiguration)

/** The current link session, if one was configured. */
class LinkSessionStore(private val context: Context) {
    private val session = BehaviorSubject.createDefault(Optional.empty<LinkSessionInfo>())

    fun sessionObservable(): Observable<Optional<LinkSessionInfo>> = session

    /** Starts a session with this configuration; the analytics upload keeps its server. */
    fun start(configuration: LinkConfiguration): LinkSessionInfo {
        context.getSharedPreferences(LINK_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(SERVER_URL, configuration.serverUrl).apply()
        return LinkSessionInfo(UUID.randomUUID().toString(), configuration).also { session.onNext(Optional.of(it)) }
    }

    companion object {
        const val LINK_PREFERENCES = "pelleza_link"
        const val SERVER_URL = "server_url"
    }
}

enum class AnalyticsEventType { TRACK }

class AnalyticsEvent(val type: AnalyticsEventType, val sessionId: String, val name: String) {
    fun toJson(): JSONObject = JSONObject().put("type", type.name.lowercase()).put("event", name)
        .put("properties", JSONObject().put("link_session_id", sessionId)).put("timestamp", System.currentTimeMillis())
}

/** Keeps analytics events in the batch that AnalyticsBatchUploadWorker uploads. */
class LinkEventLogger(private val context: Context) {
    @Synchronized
    fun logEvent(event: AnalyticsEvent) {
        val prefs = context.getSharedPreferences(ANALYTICS_PREFERENCES, Context.MODE_PRIVATE)
        val batch = JSONArray(prefs.getString(BATCH, "[]")).put(event.toJson())
        prefs.edit().putString(BATCH, batch.toString()).apply()
    }

    companion object {
        const val ANALYTICS_PREFERENCES = "pelleza_analytics"
        const val BATCH = "batch"
    }
}

/** What the link screens depend on. */
class LinkArgs(private val context: Context, component: LinkComponent) {
    val linkEventLogger = component.eventLogger
    val linkSessionStore = component.linkSessionStore()

    fun context() = context
}

/** Holds the screen's dependencies; there are none until the SDK is initialised. */
class DependencyFragment : Fragment() {
    val args: LinkArgs?
        get() = if (Plaid.isCreated.get()) activity?.let { LinkArgs(it, Plaid.component) } else null
}

/**
 * A link screen: its dependencies in a fragment, its content from the router it creates once
 * created, and a scope that ends when it is destroyed.
 */
abstract class BaseActivity<F : Fragment, R : LinkRouter> : FragmentActivity(), ScopeProvider {
    private val destroyed = CompletableSubject.create()
    private lateinit var container: FrameLayout
    private var router: R? = null

    abstract fun getTag(): String

    abstract fun createDependencyFragment(): F

    abstract fun createRouter(parentViewGroup: ViewGroup): R?

    @Suppress("UNCHECKED_CAST")
    fun getDependencyFragment(): F? = supportFragmentManager.findFragmentByTag(DEPENDENCIES) as F?

    override fun requestScope(): CompletableSource = destroyed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getDependencyFragment() == null)
            supportFragmentManager.beginTransaction().add(createDependencyFragment(), DEPENDENCIES).commitNow()
        container = FrameLayout(this)
        setContentView(container)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (!isFinishing) router = createRouter(container)?.also { it.attach(container) }
    }

    override fun onDestroy() {
        router?.detach()
        destroyed.onComplete()
        super.onDestroy()
    }

    private companion object {
        const val DEPENDENCIES = "dependencies"
    }
}

class LinkRootModule

class LinkRootBuilder(val dependency: LinkArgs) {
    class Module(rootModule: LinkRootModule, view: LinkRootView)
}

/** The root screen's component, built from its module on the dependencies it keeps. */
class DaggerLinkComponent private constructor(module: LinkRootBuilder.Module, val parent: LinkArgs) {
    class Builder {
        private var module: LinkRootBuilder.Module? = null
        private var parent: LinkArgs? = null

        fun module(module: LinkRootBuilder.Module) = apply { this.module = module }
        fun parentComponent(parent: LinkArgs) = apply { this.parent = parent }
        fun build() = DaggerLinkComponent(module!!, parent!!)
    }

    companion object {
        fun builder() = Builder()
    }
}

/** Shows the root view, which runs the session. */
class LinkRouter(val view: LinkRootView, val component: DaggerLinkComponent, rootModule: LinkRootModule) {
    fun attach(parent: ViewGroup) {
        parent.addView(view)
        view.start(component.parent)
    }

    fun detach() = view.stop()
}

object Logger {
    private const val TAG = "Link"

    fun logMessage(message: String) = log(Log.INFO, null, message)

    fun log(priority: Int, throwable: Throwable?, message: String?) {
        Log.println(priority, TAG, listOfNotNull(message, throwable?.let { Log.getStackTraceString(it) }).joinToString("\n"))
    }

    fun exception(throwable: Throwable, message: String) = log(Log.ERROR, throwable, message)
}

object NetworkUtils {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}

object ObservableTransformers {
    /** The present value, once, on the main thread. */
    fun <T> defaultTransformer(): ObservableTransformer<Optional<T>, T> = ObservableTransformer { upstream ->
        upstream.filter { it.isPresent }.map { it.get() }.take(1).observeOn(AndroidSchedulers.mainThread())
    }
}
