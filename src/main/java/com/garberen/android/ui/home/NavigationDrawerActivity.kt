package com.garberen.android.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.Application
import com.garberen.android.model.User
import com.garberen.android.ui.home.bulletin.BulletinActivity
import com.garberen.android.ui.home.deals.MarketActivity
import com.garberen.android.ui.home.iwantto.IWantToActivity
import com.garberen.android.ui.home.myunit.HomeScreenActivity
import com.garberen.android.ui.home.settings.SettingsActivity
import com.garberen.android.util.BaseActivity
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.garberen.pollackshorescontainer.R

/**
 * The main screens (Home, Market, Bulletin, Settings) inside a navigation drawer that moves
 * between them. Each screen's layout goes into the drawer's content, with its own app bar and a
 * toolbar (id toolbar) that opens the drawer.
 */
abstract class NavigationDrawerActivity : BaseActivity() {

    /** The view that the screen's snackbars show in. */
    open val containerView: ViewGroup
        get() = findViewById(R.id.navDrawerContent)

    /** The app bar's elevation once the content scrolls under it. */
    val toolbarElevation: Float
        get() = 4 * resources.displayMetrics.density

    /**
     * Looked up on every use, so it works only after setContentView.
     */
    private val drawer: DrawerLayout
        get() = findViewById(R.id.navDrawerLayout)

    override fun setContentView(layoutResID: Int) {
        // Every screen's layout goes inside the drawer frame. Without this, the subclass layout
        // would replace the drawer.
        super.setContentView(R.layout.activity_navigation_drawer)
        layoutInflater.inflate(layoutResID, findViewById(R.id.navDrawerContent), true)
        // Screens with no view of id toolbar get no drawer button.
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setNavigationIcon(android.R.drawable.ic_menu_sort_by_size)
            setNavigationContentDescription(R.string.nav_drawer_open)
            setNavigationOnClickListener { drawer.openDrawer(GravityCompat.START) }
        }
        findViewById<NavigationView>(R.id.navDrawerNavigationView).setNavigationItemSelectedListener { item ->
            drawer.closeDrawer(GravityCompat.START)
            val screen = when (item.itemId) {
                R.id.navDrawerHome -> HomeScreenActivity.newIntent(this)
                R.id.navDrawerMarket -> MarketActivity.Companion.createIntent(this)
                R.id.navDrawerBulletin -> BulletinActivity.createIntent(this)
                else -> SettingsActivity.createIntent(this, null)
            }
            // Choosing the screen already shown only closes the drawer.
            if (screen.component?.className != javaClass.name) {
                startActivity(screen)
                // Home stays under the other screens on the back stack. The others close, so
                // switching doesn't pile them up.
                if (this !is HomeScreenActivity) finish()
            }
            true
        }
        findViewById<View>(R.id.iWantToFAB)?.setOnClickListener { startActivity(IWantToActivity.Companion.createIntent(this)) }
        // With no signed-in resident, the header keeps the layout's own text.
        Application.getInstance().currentUser?.let { updateNavigationDrawer(it) }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate, so the subclass has set its content and containerView exists.
        showMessage(intent)
    }

    /** A screen brought back (CLEAR_TOP with SINGLE_TOP) shows the message of the intent that brought it. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showMessage(intent)
    }

    private fun showMessage(intent: Intent) =
        intent.getStringExtra(EXTRA_SNACKBAR_MESSAGE)?.let { Snackbar.make(containerView, it, Snackbar.LENGTH_LONG).show() }

    override fun onBackPressed() {
        // Back closes an open drawer before leaving the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START) else super.onBackPressed()
    }

    /** The view with this id; Market and Settings keep their own cache of these. */
    open fun `_$_findCachedViewById`(viewId: Int): View? = findViewById(viewId)

    /** The drawer's header shows the signed-in resident. */
    fun updateNavigationDrawer(user: User) {
        val header = findViewById<NavigationView>(R.id.navDrawerNavigationView).getHeaderView(0)
        header.findViewById<TextView>(R.id.navDrawerHeaderName).text = user.firstName
        header.findViewById<TextView>(R.id.navDrawerHeaderUnit).text = user.unitNumber
    }

    /** The app bar gets its elevation while the list is scrolled away from the top. */
    fun setupScrollElevation(scrollingView: RecyclerView) {
        scrollingView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(-1) is true when the list isn't at the top. With density 2.0
                // the elevation is 4 × 2.0 = 8 px; at the top it is 0.
                appBar(containerView)?.elevation = if (recyclerView.canScrollVertically(-1)) toolbarElevation else 0f
            }
        })
    }

    /**
     * Depth-first search returning the first AppBarLayout in the tree, or null if there is none.
     */
    private fun appBar(view: View): AppBarLayout? = when (view) {
        is AppBarLayout -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { appBar(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** The I-want-to button shows its text near the top and shrinks to its icon further down. */
    fun setFabExtended(extended: Boolean) {
        // Screens without the button ignore this.
        findViewById<ExtendedFloatingActionButton>(R.id.iWantToFAB)?.let { if (extended) it.extend() else it.shrink() }
    }

    fun setStatusBarColor(color: Int) {
        window.statusBarColor = color
    }

    companion object {
        const val EXTRA_SNACKBAR_MESSAGE = "md.extras.snackbar_message"
    }
}
