/*
 * Shows the bulletin screen: community posts under two tabs, the user's own posts at position 0
 * and all community posts at position 1. Each load builds a request whose callback fills the
 * BulletinAdapter and stops the swipe spinner. The same callback shows the empty layout when the
 * result is empty or the request fails. Loads run on resume, on tab selection and on
 * pull-to-refresh, and only the pull-to-refresh path asks for fresh data. Tapping a post opens
 * MessageThreadActivity on a community thread. The toolbar's add item opens
 * CreateCommunityPostActivity.
 */
package com.garberen.android.ui.home.bulletin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.garberen.android.analytics.Analytics
import com.garberen.android.api.ApiRequest
import com.garberen.android.api.ApiSuccessCallback
import com.garberen.android.api.requests.CommunityPostsRequest
import com.garberen.android.api.requests.MyPostsRequest
import com.garberen.android.data.MessageThread
import com.garberen.android.data.messagable.CommunityPost
import com.garberen.android.ui.home.NavigationDrawerActivity
import com.garberen.android.ui.messages.MessageThreadActivity
import com.garberen.android.util.ViewUtils
import com.garberen.pollackshorescontainer.R
import kotlinx.android.synthetic.main.activity_bulletin.*
import org.json.JSONObject

class BulletinActivity : NavigationDrawerActivity() {
  companion object {
    @JvmStatic
    fun createIntent(context: Context, snackbarStringResource: Int? = null): Intent {
      val intent = Intent(context, BulletinActivity::class.java)
      // The string is resolved here, so the extra carries text rather than a resource id, and with
      // no resource the extra is left out.
      snackbarStringResource?.let {
        intent.putExtra("md.extras.snackbar_message", context.getString(snackbarStringResource))
      }
      return intent
    }
  }

  private val title = "Bulletin"

  /**
   * Built lazily on its first use in onCreate; the method references send the adapter's reply and
   * conversation taps back to this activity.
   */
  val adapter: BulletinAdapter by lazy { BulletinAdapter(::onReplyClick, ::onConversationClick) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_bulletin)

    toolbar.inflateMenu(R.menu.menu_bulletin)
    toolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
      override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.bulletinMenuAdd) {
          startActivity(CreateCommunityPostActivity.createIntent(this@BulletinActivity))
          return true
        }
        return false
      }
    })

    bulletinRecycler.adapter = adapter
    bulletinSwipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
      override fun onRefresh() {
        // Only the tab currently shown is reloaded, with true so each loader takes its refresh
        // path.
        when (navDrawerTabLayout.selectedTabPosition) {
          0 -> loadMyPosts(true)
          1 -> loadCommunityPosts(true)
        }
      }
    })
    bulletinSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright)

    ViewUtils.setVisible(navDrawerTabLayout, true)
    navDrawerTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabReselected(tab: TabLayout.Tab) {
      }

      override fun onTabUnselected(tab: TabLayout.Tab) {
      }

      // Loads the tab's posts without forcing a refresh and sets the matching empty-state message;
      // the other two callbacks do nothing.
      override fun onTabSelected(tab: TabLayout.Tab) {
        when (tab.position) {
          0 -> { loadMyPosts(false)
                 bulletinEmptyText.setText(R.string.no_my_community_posts_message) }
          1 -> { loadCommunityPosts(false)
                 bulletinEmptyText.setText(R.string.no_community_posts_message) }
        }
      }
    })

    setupScrollElevation(bulletinRecycler)

    // set the appbar elevation as soon as it's laid out
    appBarLayout.viewTreeObserver.addOnGlobalLayoutListener(ElevationLayoutListener(appBarLayout))

    // remove the right margin of the toolbar logo
    navDrawerToolbarLogo.apply {
      val layoutParams = this.layoutParams as ViewGroup.MarginLayoutParams
      layoutParams.rightMargin = 0
      this.layoutParams = layoutParams
    }
  }

  /**
   * Waits for the first layout pass that gives a nonzero width and height, then removes itself so
   * the elevation is set once.
   */
  inner class ElevationLayoutListener(private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
      if (view.measuredWidth > 0 && view.measuredHeight > 0) {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // The cast holds because onCreate attaches this listener to appBarLayout; toolbarElevation
        // is not declared in this class.
        view.apply { (this as AppBarLayout).elevation = toolbarElevation }
      }
    }
  }

  override fun onResume() {
    super.onResume()

    // Runs on every resume, including the first one and returns from the post or thread screens;
    // if no tab is selected the position is -1 and nothing loads.
    when (navDrawerTabLayout.selectedTabPosition) {
      0 -> loadMyPosts(false)
      1 -> loadCommunityPosts(false)
    }
  }

  private fun submitPosts(posts: List<CommunityPost>) {
    adapter.setPosts(posts)
  }

  private fun loadMyPosts(refresh: Boolean) {
    // ApiSuccessCallback gets the recycler and the error string; the overrides add spinner and
    // empty-state handling on top of it.
    val request: ApiRequest = MyPostsRequest(object : ApiSuccessCallback(bulletinRecycler, R.string.error_refreshing_community_posts) {
      override fun onSuccess(jsonResult: JSONObject) {
        val posts = CommunityPost.fromJsonList(jsonResult)
        submitPosts(posts)

        bulletinSwipeLayout.isRefreshing = false
        // Example: an empty JSON post list gives size 0, so the empty layout shows; one or more
        // posts hide it.
        ViewUtils.setVisible(bulletinNoPostsLayout, posts.size == 0)
      }

      override fun onFailure(code: Int?, error: String?, failedRequest: ApiRequest, result: JSONObject?) {
        // The base handling runs first. The empty layout is then shown even though the adapter
        // still holds the previous posts.
        super.onFailure(code, error, failedRequest, result)

        bulletinSwipeLayout.isRefreshing = false
        ViewUtils.setVisible(bulletinNoPostsLayout, true)
      }
    })
    // refresh() must come before execute() to affect this request.
    if (refresh)
      request.refresh()
    request.execute()
  }

  private fun loadCommunityPosts(refresh: Boolean) {
    val request: ApiRequest = CommunityPostsRequest(object : ApiSuccessCallback(bulletinRecycler, R.string.error_refreshing_community_posts) {
      override fun onSuccess(jsonResult: JSONObject) {
        val posts = CommunityPost.fromJsonList(jsonResult)
        submitPosts(posts)

        bulletinSwipeLayout.isRefreshing = false
        ViewUtils.setVisible(bulletinNoPostsLayout, posts.size == 0)
      }

      override fun onFailure(code: Int?, error: String?, failedRequest: ApiRequest, result: JSONObject?) {
        super.onFailure(code, error, failedRequest, result)

        bulletinSwipeLayout.isRefreshing = false
        ViewUtils.setVisible(bulletinNoPostsLayout, true)
      }
    })

    // A pull-to-refresh skips the cache, as refresh() does on the my-posts path.
    request.setUseCache(!refresh)
    request.execute()
  }

  /**
   * The conversation tap also sets the thread subject to the post title; the reply tap below
   * leaves it unset and logs an analytics event instead.
   */
  private fun onConversationClick(post: CommunityPost) {
    val thread = MessageThread(post)
    thread.isCommunityThread = true
    thread.subject = post.title
    startActivity(MessageThreadActivity.createThreadIntent(this, thread))
  }

  private fun onReplyClick(post: CommunityPost) {
    Analytics.trackBulletinPostReply(post.id)

    val thread = MessageThread(post)
    thread.isCommunityThread = true
    startActivity(MessageThreadActivity.createThreadIntent(this, thread))
  }

  /**
   * These two overrides are required by NavigationDrawerActivity, and screenName always returns
   * the fixed title.
   */
  override val screenName get() = title

  override val containerView: ViewGroup get() = bulletinContainer
}
