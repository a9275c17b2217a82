/*
 * Drives the resident home screen. It opens with an intro animation that moves the property logo
 * from a full-screen splash into the toolbar, then shows a scrolling list of feature cards built
 * from the current user. HomeViewModel feeds the screen: each view state sets the refresh spinner,
 * handles logout and theme prompts and shows errors, and when a user is present renderCards
 * rebuilds the cards. Card actions either open other activities or call APIs for package checkout,
 * checklist dismissal and move-in reports. Ratings and feedback typed into maintenance review
 * cards are saved to maintenanceReviews before each rebuild or pause and written back afterwards,
 * because a rebuild throws the card views away.
 */
package com.garberen.android.ui.home.myunit

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.signature.ObjectKey
import com.google.android.material.animation.MatrixEvaluator
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.garberen.android.AppPreferences
import com.garberen.android.Application
import com.garberen.android.api.SuccessResponse
import com.garberen.android.api.account.CurrentUserApi
import com.garberen.android.api.checklists.ChecklistApi
import com.garberen.android.api.moveinreports.MoveInReportApi
import com.garberen.android.api.packages.PackagesApi
import com.garberen.android.data.MaintenanceRequest
import com.garberen.android.data.MessageThread
import com.garberen.android.data.PreMoveInChecklist
import com.garberen.android.data.SessionData
import com.garberen.android.model.User
import com.garberen.android.data.messagable.MaintenanceRequestMessagable
import com.garberen.android.ui.ReactNativeActivity
import com.garberen.android.ui.authorizedentrants.NewAuthorizedEntrantActivity
import com.garberen.android.ui.authorizedentrants.NewVisitorActivity
import com.garberen.android.ui.home.NavigationDrawerActivity
import com.garberen.android.ui.home.myunit.cards.AuthorizedEntrantsCard
import com.garberen.android.ui.home.myunit.cards.EventsCard
import com.garberen.android.ui.home.myunit.cards.LeaseRenewalOfferCard
import com.garberen.android.ui.home.myunit.cards.MaintenanceRequestsCard
import com.garberen.android.ui.home.myunit.cards.MaintenanceReviewCard
import com.garberen.android.ui.home.myunit.cards.MoveInReportCard
import com.garberen.android.ui.home.myunit.cards.NativePaymentsCard
import com.garberen.android.ui.home.myunit.cards.PackagesCard
import com.garberen.android.ui.home.myunit.cards.PreMoveInChecklistCard
import com.garberen.android.ui.home.myunit.cards.RentCard
import com.garberen.android.ui.home.myunit.cards.ReservationsCard
import com.garberen.android.ui.home.myunit.cards.SurveyCard
import com.garberen.android.ui.home.myunit.cards.VisitorsCard
import com.garberen.android.ui.leaserenewaloffers.LeaseRenewalOfferActivity
import com.garberen.android.ui.maintenancerequests.MaintenanceRequestActivity
import com.garberen.android.ui.messages.MessageThreadActivity
import com.garberen.android.ui.moveinreport.MoveInReportRoomActivity
import com.garberen.android.ui.moveinreport.summary.MoveInReportSummaryActivity
import com.garberen.android.ui.payments.ClickPayActivity
import com.garberen.android.ui.reservations.ReservableSpacesActivity
import com.garberen.android.ui.sharedcomponents.SignAndSubmitDialogFragment
import com.garberen.android.ui.survey.SurveyActivity
import com.garberen.android.util.toRequestBody
import com.garberen.android.util.ClipboardUtils
import com.garberen.android.util.ImageLoader
import com.garberen.android.util.Logger
import com.garberen.android.util.ThemeStore
import com.garberen.android.util.TileClickListener
import com.garberen.android.util.VersionUtils
import com.garberen.android.util.ViewUtils
import com.garberen.pollackshorescontainer.R
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.coroutines.launch
import org.threeten.bp.Year
import org.threeten.bp.format.DateTimeFormatter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Implements SignAndSubmitDialogFragment.Listener so that a signed package checkout can report
 * back through checkoutPackage.
 */
class HomeScreenActivity : NavigationDrawerActivity(), SignAndSubmitDialogFragment.Listener {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun newIntent(context: Context, @StringRes messageRes: Int? = null): Intent {
            val intent = Intent(context, HomeScreenActivity::class.java)
            // CLEAR_TOP with SINGLE_TOP reuses a home screen already in the task and drops any
            // activities above it, so there is never a second home screen on the stack.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

            // The string resource is resolved here, so the extra holds the final text and not the
            // resource id.
            messageRes?.let {
                intent.putExtra("md.extras.snackbar_message", context.getString(it))
            }
            return intent
        }
    }

    /**
     * Used only by checkoutPackage.
     */
    private val api = PackagesApi.instance

    /**
     * Built lazily on first use and not cancelable, so the user cannot close it while a checkout
     * request is still running.
     */
    private val loadingDialog: MaterialDialog by lazy {
        MaterialDialog(this).apply {
            message(R.string.dialog_content_saving)
            cancelable(false)
        }
    }

    override val screenName = "My Unit"

    /**
     * Points at the root home layout. onRentCardAddClick uses it as the snackbar anchor.
     */
    override val containerView: ViewGroup get() = homeContainer

    /**
     * Attached to the recycler in onCreate. Its items are set again on every renderCards call that
     * does not take the single-tile path.
     */
    private val buildingTilesAdapter = BuildingTileAdapter()
    private lateinit var viewModel: HomeViewModel
    /**
     * Saved maintenance review input, keyed by history id. It stays null until
     * collectMaintenanceReviews first runs, and each collect replaces the whole map.
     */
    private var maintenanceReviews: Map<String, MaintenanceReviewInput>? = null

    /**
     * Keeps identifyUser to one successful call per activity instance, even though onResume runs
     * many times.
     */
    private var userLoaded = false

    /**
     * Holds a maintenance review card's unsaved rating and comment so they can be restored after
     * the card views are rebuilt. The id repeats the map key it is stored under.
     */
    data class MaintenanceReviewInput(
        val id: String,
        val rating: Float,
        val additionalFeedback: String
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        homeCopyright.text =
            getString(R.string.my_unit_md_logo_copyright, Year.now().format(DateTimeFormatter.ofPattern("yyyy")))

        /**
         * Only when an update is required is a view model fetched early so it can run
         * checkForUpdate. The provider returns the same HomeViewModel instance again at the end of
         * onCreate.
         */
        if (VersionUtils.isUpdateRequired(this)) {
            createViewModel()
        }

        /**
         * When the activity is already finishing, the splash and intro are skipped.
         */
        if (!isFinishing) {
            showPropertyLogo()
            val container = homeContainer
            // The intro reads view bounds when it starts, so it must wait for layout. If layout is
            // not done yet, a one-time listener starts it after the first layout pass.
            if (ViewCompat.isLaidOut(container) && !container.isLayoutRequested) {
                startIntroAnimation()
            } else {
                container.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // The listener removes itself first, so later layout changes cannot start
                        // the intro again.
                        v.removeOnLayoutChangeListener(this)
                        startIntroAnimation()
                    }
                })
            }
        }

        val buildingTileRecyclerView = buildingTilesRecycler
        buildingTileRecyclerView.adapter = buildingTilesAdapter
        /**
         * PagerSnapHelper below makes the tile row stop on one tile at a time, like a pager. The
         * fixed size and a cache of 10 tile views cut the work of rebinding while swiping.
         */
        buildingTileRecyclerView.setHasFixedSize(true)
        buildingTileRecyclerView.setItemViewCacheSize(10)
        PagerSnapHelper().attachToRecyclerView(buildingTileRecyclerView)

        /**
         * The listener reads viewModel only when a refresh happens, which is after onCreate has
         * assigned it.
         */
        homeSwipeRefreshLayout.setOnRefreshListener {
            viewModel.refreshUserData()
        }

        homeScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            val extendFab = (scrollY < 1500 || scrollY < oldScrollY)
            setFabExtended(extendFab)

            // The app bar gets elevation only when the content can still scroll up, meaning it is
            // not at the top.
            if (homeScrollView.canScrollVertically(-1)) {
                navDrawerAppBarLayout.elevation = toolbarElevation
            } else {
                navDrawerAppBarLayout.elevation = 0f
            }
        })

        shapeshifterPromptButton.setOnClickListener {
            themeStore.launchShapeshifter()
        }

        /**
         * The factory supplies the current-user API and the theme store. The view model must be
         * assigned before the observer can emit, because the state handler and onResume both use
         * it.
         */
        val vm = ViewModelProviders.of(this, HomeViewModelFactory(CurrentUserApi.getInstance(), themeStore)).get(HomeViewModel::class.java)
        viewModel = vm
        observeViewModel(vm)
    }

    override fun onDestroy() {
        // The saving dialog is dismissed here if the activity goes while a checkout still runs.
        super.onDestroy()
        // Accessing the lazy dialog here creates it if it was never shown. It is dismissed only
        // when visible.
        if (loadingDialog.isShowing) loadingDialog.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Saves what the user typed into review cards before leaving, so onResume can restore it.
        collectMaintenanceReviews()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume. Then onResume restores the saved review input onto the cards
        // that are currently shown; the refreshed state restores it again when it re-renders them.
        viewModel.refreshUserData()
        try {
            // A failure in identification is only printed, and userLoaded stays false, so the next
            // resume tries again.
            if (Application.getInstance().currentUser != null && !userLoaded) {
                viewModel.identifyUser(this, Application.getInstance().currentUser.id)
                userLoaded = true
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        applyMaintenanceReviews()
    }

    override fun checkoutPackage(bitmap: Bitmap, packageId: String) {
        // Shows the saving dialog, then uploads the signature bitmap as the request body for this
        // package.
        loadingDialog.show()
        api.checkOut(packageId, toRequestBody(bitmap))
            .enqueue(object : Callback<SuccessResponse> {
                // On a network failure, the dialog closes and a retry toast is shown.
                override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
                    loadingDialog.dismiss()
                    t.printStackTrace()
                    ViewUtils.showToast(this@HomeScreenActivity, "We couldn't check out your package. Please try again later.")
                }

                override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
                    // The dialog closes on every response. Only a successful response whose body
                    // has success set to true leads to the toast, the back navigation and the user
                    // refresh.
                    loadingDialog.dismiss()
                    if (response.isSuccessful) {
                        response.body()?.let {
                            if (it.success) {
                                ViewUtils.showToast(this@HomeScreenActivity, "Package successfully checked out.")
                                this@HomeScreenActivity.onBackPressed()
                                viewModel.refreshUserData()
                            }
                        }
                    }
                }
            })
    }

    private fun createViewModel() {
        // Fetches the activity's HomeViewModel only to start the update check. The reference is
        // not kept; onCreate fetches the same instance later.
        val vm = ViewModelProviders.of(this, HomeViewModelFactory(CurrentUserApi.getInstance(), themeStore)).get(HomeViewModel::class.java)
        vm.checkForUpdate(this)
    }

    private fun observeViewModel(homeViewModel: HomeViewModel) {
        // Observation is tied to this activity's lifecycle, so states arrive only while the
        // activity is started.
        homeViewModel.viewState.observe(this, Observer { vs ->
            homeSwipeRefreshLayout.isRefreshing = vs.isLoading

            // After logout the activity finishes, but the rest of this state is still processed in
            // this callback.
            if (vs.shouldLogout) {
                Application.getInstance().logout()
                finish()
            }

            if (vs.shouldPromptShapeshifter) {
                when {
                    // On API 29 and above the prompt is shown as a card that the user taps. Below
                    // that, shapeshifter launches directly.
                    Build.VERSION.SDK_INT >= 29 -> {
                        shapeshifterPromptCard.visibility = View.VISIBLE
                    }
                    else -> {
                        themeStore.launchShapeshifter()
                    }
                }
            } else {
                shapeshifterPromptCard.visibility = View.GONE
            }

            vs.error?.let { error ->
                when (error) {
                    is HomeViewState.HomeError.MessageError -> {
                        ViewUtils.showSnackbar(homeContainer, error.message)
                    }
                }
            }

            // The order is required: collect saves the current review input, renderCards destroys
            // and rebuilds every card, apply writes the saved input back, and then the drawer is
            // updated with the same user.
            if (vs.user != null) {
                collectMaintenanceReviews()
                renderCards(vs.user!!)
                applyMaintenanceReviews()
                updateNavigationDrawer(vs.user!!)
            }
        })
    }

    private fun showPropertyLogo() {
        // Hides all of the screen's chrome and goes immersive full screen, so only the splash
        // logos show until the intro ends.
        iWantToFAB.visibility = View.GONE
        navDrawerAppBarLayout.visibility = View.INVISIBLE
        navDrawerToolbarLogo.visibility = View.INVISIBLE
        homeSwipeRefreshLayout.visibility = View.INVISIBLE
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // Only show property logo if we have a building logo to show
        val logoSignature = themeStore.logoSignature
        // The logo signature is used as Glide's cache key, so a new signature makes the logo load
        // again instead of coming from the cache.
        if (logoSignature != null) {
            val signature = ObjectKey(logoSignature)
            ImageLoader.loadWithSignature(
                homeAnimPropertyLogo,
                themeStore.logoUrl,
                ImageView.ScaleType.FIT_CENTER,
                signature,
                null
            )
        } else {
            // Without a signature, the bundled color logo is shown in the splash.
            homeAnimPropertyLogo.setImageResource(R.drawable.color_logo)
        }
    }

    private fun startIntroAnimation() {
        // First stage: after 400 ms, both splash logos fade in linearly over 200 ms.
        val animator1 = ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = 400L
            duration = 200L
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                homeAnimPropertyLogo.alpha = value
                homeAnimPropertyManagementLogo.alpha = value
            }
        }

        // Second stage: a 0 to 1 value over 400 ms drives the logo move, the fade of the
        // management logo and the content slide. LogoAnimationUpdateListener maps it to times in
        // milliseconds.
        val animator2 = ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = 1200L
            duration = 400L
            // The bounds are captured now, which is why the intro waits for layout. Without that
            // wait, both rects would be empty.
            val start = Rect(homeAnimPropertyLogo.left, homeAnimPropertyLogo.top, homeAnimPropertyLogo.right, homeAnimPropertyLogo.bottom)
            val end = Rect(navDrawerToolbarLogo.left, navDrawerToolbarLogo.top, navDrawerToolbarLogo.right, navDrawerToolbarLogo.bottom)
            val trajectory = Rect()
            // The evaluator writes every result into trajectory, and that same Rect is passed to
            // the listener as its current bounds.
            val evaluator = RectEvaluator(trajectory)
            val startMatrix = homeAnimPropertyLogo.imageMatrix
            val endMatrix = navDrawerToolbarLogo.imageMatrix
            val logoMatrixEvaluator = MatrixEvaluator()
            addUpdateListener(LogoAnimationUpdateListener(this, evaluator, start, end, logoMatrixEvaluator, startMatrix, endMatrix, trajectory, this@HomeScreenActivity))
        }

        val animatorSet = AnimatorSet()
        // The second stage's 1200 ms delay counts from the end of the first stage. The move
        // therefore runs from about 1800 ms to 2200 ms after start.
        animatorSet.playSequentially(animator1, animator2)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Both logos start transparent, and the management logo appears only for the PRO
                // tier.
                homeAnimPropertyLogo.alpha = 0f
                homeAnimPropertyManagementLogo.alpha = 0f
                homeAnimPropertyLogo.visibility = View.VISIBLE
                if (ThemeStore.tier == ThemeStore.Tier.PRO) homeAnimPropertyManagementLogo.visibility = View.VISIBLE
                setStatusBarColor(-1)
                // The content is pushed down by its own height so that it starts off screen and
                // slides up during the second stage.
                homeSwipeRefreshLayout.translationY = homeSwipeRefreshLayout.height.toFloat()
                homeSwipeRefreshLayout.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        // A separate listener handles the end of the set. Both listeners receive all callbacks but
        // use only one of them each.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator) {
                // The toolbar logo appears first, and the splash logo is removed 100 ms later with
                // a transition, so the logo does not vanish on screen.
                navDrawerToolbarLogo.visibility = View.VISIBLE
                homeAnimPropertyLogo.postDelayed({
                    TransitionManager.beginDelayedTransition(homeContainer)
                    homeAnimPropertyLogo.visibility = View.GONE
                }, 100)
                // Brings the status bar back to the theme's primary color and drops the hide,
                // fullscreen and immersive flags. The layout flags stay, so the content does not
                // jump.
                setStatusBarColor(ViewUtils.getThemeColor(this@HomeScreenActivity, R.attr.colorPrimary))
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                // The FAB slides in from the right and fades in, while the app bar fades in. All
                // of this lasts 100 ms.
                val transitionSet = TransitionSet().apply {
                    duration = 100
                    addTransition(Slide(Gravity.RIGHT).addTarget(iWantToFAB))
                    addTransition(Fade().addTarget(iWantToFAB))
                    addTransition(Fade().addTarget(navDrawerAppBarLayout))
                }
                TransitionManager.beginDelayedTransition(homeContainer, transitionSet)
                navDrawerAppBarLayout.visibility = View.VISIBLE
                iWantToFAB.visibility = View.VISIBLE
                homeAnimPropertyManagementLogo.visibility = View.INVISIBLE
                // The review check runs only at the end of the intro.
                requestAppReviewIfNeeded()
            }

            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        animatorSet.start()
    }

    /**
     * Maps the second stage's 0 to 1 value onto three effects on a timeline in milliseconds across
     * the animator's duration. That duration is 400 ms when built in startIntroAnimation.
     */
    private class LogoAnimationUpdateListener(
        private val animator: ValueAnimator,
        private val rectEvaluator: RectEvaluator,
        private val startBounds: Rect,
        private val endBounds: Rect,
        private val logoMatrixEvaluator: MatrixEvaluator,
        private val startMatrix: Matrix,
        private val endMatrix: Matrix,
        private val currentBounds: Rect,
        private val activity: HomeScreenActivity
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val fraction = animation.animatedValue as Float
            // Turns the fraction into elapsed milliseconds. For example, a fraction of 0.5 on a
            // 400 ms animator gives 200.
            val totalDuration = animator.duration * fraction
            val fadeOutDuration = 100f
            if (totalDuration <= fadeOutDuration) {
                // The management logo fades out over the first 100 ms. At 25 ms its alpha is (100
                // - 25) / 100 = 0.75, and at 100 ms it is 0.
                val fadingImageOpacity = (fadeOutDuration - totalDuration) / fadeOutDuration
                activity.homeAnimPropertyManagementLogo.alpha = fadingImageOpacity
            }
            // The content slides up in step with the whole fraction. At 0.25 it sits at 75% of its
            // height below its final position.
            val extendedFabYTranslation = (1f - fraction) * activity.homeSwipeRefreshLayout.height
            activity.homeSwipeRefreshLayout.translationY = extendedFabYTranslation

            val logoTransitionDelay = (fadeOutDuration + 140f) // 240
            val logoTransitionDuration = 160f

            // The logo moves during the last 160 ms, from 240 to 400. At 320 ms the transition
            // fraction is (320 - 240) / 160 = 0.5. With a duration other than 400, the fraction
            // would not end at exactly 1.
            if (totalDuration >= logoTransitionDelay) {
                val transitionFraction = (totalDuration - logoTransitionDelay) / logoTransitionDuration
                // The result is not used directly, because RectEvaluator writes into its reuse
                // Rect, which is currentBounds.
                rectEvaluator.evaluate(transitionFraction, startBounds, endBounds)
                val matrix = logoMatrixEvaluator.evaluate(transitionFraction, startMatrix, endMatrix)

                activity.homeAnimPropertyLogo.apply {
                    // The splash logo's edges are set directly to the interpolated bounds, and its
                    // image matrix is blended toward the toolbar logo's matrix.
                    left = currentBounds.left
                    top = currentBounds.top
                    right = currentBounds.right
                    bottom = currentBounds.bottom
                    imageMatrix = matrix
                }
            }
        }
    }

    // Asks for a store review once the resident has used at least two features during the current prompt period.
    private fun requestAppReviewIfNeeded() {
        // Counts how many times the review popup has already been handled.
        val promptCount = AppPreferences.appRatingPopupShownOrCancel
        val now = Calendar.getInstance().timeInMillis
        var periodStart = AppPreferences.ratingPeriodStart
        // The first call starts the period at the current time, so no prompt can come before 7
        // days have passed.
        if (periodStart == 0L) {
            AppPreferences.ratingPeriodStart = now
            periodStart = now
        }
        // Whole days since the period started. The absolute value keeps the result positive if the
        // stored time is later than now.
        val daysElapsed = TimeUnit.MILLISECONDS.toDays(abs(periodStart - now))
        // Up to three prompts are handled with more than 7 days elapsed, and after that more than
        // 120 days are required. For example, 10 days with a count of 2 qualifies, while 10 days
        // with a count of 4 does not.
        if ((daysElapsed > 7 && promptCount <= 3) || (daysElapsed > 120 && promptCount > 3)) {
            // Each recorded resident activity adds one point. For example, a reservation plus an
            // event RSVP gives 2.
            var engagementCount = if (AppPreferences.residentAuthorizedEntrant) 1 else 0
            if (AppPreferences.residentBulletinPost) engagementCount++
            if (AppPreferences.residentMadeReservation) engagementCount++
            if (AppPreferences.residentMessagedMgt) engagementCount++
            if (AppPreferences.residentRepliedMessage) engagementCount++
            if (AppPreferences.residentRepliedCommunityPost) engagementCount++
            if (AppPreferences.residentRsvpedEvent) engagementCount++
            if (engagementCount >= 2) {
                // Play's review flow runs in two steps: request the ReviewInfo, then launch with
                // it. If the request fails, nothing is launched.
                val manager = ReviewManagerFactory.create(this)
                var reviewInfo: ReviewInfo? = null
                manager.requestReviewFlow().addOnCompleteListener { request ->
                    reviewInfo = if (request.isSuccessful) request.result else null
                    reviewInfo?.let { info ->
                        val flow = manager.launchReviewFlow(this, info)
                        flow.addOnSuccessListener {
                            // After a successful flow, the prompt count goes up and every activity
                            // flag is cleared, so two new activities are needed before the next
                            // prompt.
                            AppPreferences.appRatingPopupShownOrCancel++
                            AppPreferences.residentAuthorizedEntrant = false
                            AppPreferences.residentBulletinPost = false
                            AppPreferences.residentMadeReservation = false
                            AppPreferences.residentMessagedMgt = false
                            AppPreferences.residentRepliedMessage = false
                            AppPreferences.residentRepliedCommunityPost = false
                            AppPreferences.residentRsvpedEvent = false
                        }
                        flow.addOnFailureListener { }
                        flow.addOnCompleteListener { }
                    }
                }
            }
        }
    }

    private fun renderCards(currentUser: User) {
        // Both sections are emptied first, so each state emission rebuilds the cards without
        // duplicating them. Cards then appear in the order of the calls below.
        activeCardsLayout.removeAllViews()
        inactiveCardsLayout.removeAllViews()

        // Cards above the visitors card always go into the active section. Cards from visitors
        // onward are placed by selectCardsLayout.
        if (currentUser.hasFeature("native_payments")) {
            NativePaymentsCard.render(activeCardsLayout, ::onNativePaymentsClick)
        }

        currentUser.preMoveInChecklist?.let {
            PreMoveInChecklistCard.render(it, activeCardsLayout)
            { openChecklistDialog(it) }
        }

        if (currentUser.hasFeature("surveys")) {
            currentUser.surveyCardData?.let { surveyCardData ->
                SurveyCard.render(surveyCardData, activeCardsLayout, ::onSurveyStartClick)
            }
        }

        if (currentUser.hasFeature("lease_renewal")) {
            currentUser.leaseRenewalOfferCardData?.let { leaseRenewalOfferCardData ->
                LeaseRenewalOfferCard.render(leaseRenewalOfferCardData, activeCardsLayout, ::onLeaseRenewalOfferClick)
            }
        }

        if (currentUser.hasFeature("move_in_reports")) {
            currentUser.moveInReport?.let { moveInReport ->
                MoveInReportCard.render(moveInReport, activeCardsLayout) { openMoveInReport(moveInReport) }
            }
        }

        if (currentUser.hasFeature("maintenance")) {
            // Adds one review card for each maintenance review. collectMaintenanceReviews and
            // applyMaintenanceReviews later look these cards up by their tag.
            currentUser.maintenanceReviews.forEach { maintenanceReview ->
                MaintenanceReviewCard.render(maintenanceReview, activeCardsLayout)
            }
        }

        currentUser.rentCardData?.let { rentCardData ->
            val hasPaymentsPortal =
                currentUser.hasFeature("payments_portal") && Application.getInstance().currentBuilding.paymentPortalUrl.isNotBlank()
            val hasNativePayments =
                currentUser.hasFeature("payments") && currentUser.clickpayRedirectUrl.isNotBlank()
            val showPaymentsButton = hasPaymentsPortal || hasNativePayments

            RentCard.render(rentCardData, activeCardsLayout, showPaymentsButton, ::onRentCardAddClick)
        }

        if (currentUser.hasFeature("visitors")) {
            val visitors = currentUser.visitors
            VisitorsCard.render(visitors, selectCardsLayout(currentUser.visitors), ::onGuestAddClick)
        }

        if (currentUser.hasFeature("authorized_entrants")) {
            val entrants = currentUser.authorizedEntrants
            AuthorizedEntrantsCard.render(entrants, selectCardsLayout(currentUser.authorizedEntrants), ::onAuthorizedEntrantAddClick)
        }

        if (currentUser.hasFeature("reservable_spaces")) {
            val reservations = currentUser.reservations
            val userRentables = currentUser.userRentables
            // The reservations card counts as active if there are reservations or rentables; only
            // when both lists are empty does it go to the inactive section.
            ReservationsCard.render(reservations, userRentables, selectCardsLayout(currentUser.reservations, currentUser.userRentables), ::onReservationAddClick)
        }

        if (currentUser.hasFeature("maintenance")) {
            val requests = currentUser.maintenanceRequests
            MaintenanceRequestsCard.render(requests, selectCardsLayout(currentUser.maintenanceRequests), ::onMaintenanceRequestAddClick, ::onMaintenanceRequestClick)
        }

        if (currentUser.hasFeature("packages")) {
            val packages = currentUser.packages
            PackagesCard.render(packages, selectCardsLayout(currentUser.packages), this)
        }

        val buildingTiles = Application.getInstance().currentBuilding.buildingTiles
        // The explore heading is hidden when there are no tiles. In that case the recycler still
        // shows, but with no items.
        exploreText.visibility = if (buildingTiles.size > 0) View.VISIBLE else View.GONE

        // A lone tile gets a full-width view. Zero or several tiles go into the snapping recycler.
        if (buildingTiles.size == 1) {
            singleBuildingTileView.visibility = View.VISIBLE
            buildingTilesRecycler.visibility = View.GONE
            buildingTiles.first().let { buildingTile ->
                singleBuildingTileView.setOnClickListener(TileClickListener(this, buildingTile))
                singleBuildingTileTitle.text = buildingTile.title
                singleBuildingTileSubtitle.text = buildingTile.subtitle
                ImageLoader.load(
                    singleBuildingTileImage,
                    buildingTile.imageUrl
                )
            }
        } else {
            singleBuildingTileView.visibility = View.GONE
            buildingTilesRecycler.visibility = View.VISIBLE
            buildingTilesAdapter.setItems(buildingTiles)
        }

        if (currentUser.hasFeature("event_calendar")) {
            val rsvps = currentUser.rsvps
            EventsCard.render(rsvps, selectCardsLayout(currentUser.rsvps))
        }
    }

    // Cards whose lists are all empty go into the inactive section.
    private fun selectCardsLayout(vararg collections: List<Any?>): LinearLayout {
        // With several lists, one non-empty list is enough to count as active. For example, no
        // reservations but one rentable still places the card in the active section.
        if (collections.all { it.isEmpty() }) {
            return inactiveCardsLayout
        }
        return activeCardsLayout
    }

    private fun onNativePaymentsClick() {
        startActivity(ReactNativeActivity.Companion.createIntent(this, "payment"))
    }

    private fun openChecklistDialog(checklist: PreMoveInChecklist) {
        MaterialDialog(this).apply {
            message(R.string.my_unit_card_pre_move_in_checklist_dismiss_message)
            cancelable(true)
            // The dismissal runs in viewModelScope, so it continues through a configuration
            // change. Exceptions are only printed, with no toast.
            positiveButton(R.string.ok) {
                viewModel.viewModelScope.launch {
                    try {
                        val response = ChecklistApi.instance.dismiss(checklist.id)
                        if (response.isSuccessful) {
                            ViewUtils.showToast(this@HomeScreenActivity, "Pre move-in checklist dismissed successfully")
                            // A refresh after a successful dismissal re-renders the cards from the
                            // new user state.
                            viewModel.refreshUserData()
                        } else {
                            ViewUtils.showToast(
                                this@HomeScreenActivity,
                                "We were unable to dismiss your checklist. Please try again later and contact support if the problem persists."
                            )
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
            negativeButton(R.string.cancel) {
                dismiss()
            }
            show()
        }
    }

    private fun onSurveyStartClick(id: String) {
        startActivity(SurveyActivity.createIntent(this, id))
    }

    private fun openMoveInReport(moveInReport: SessionData) {
        // A blocking dialog covers the fetch of the report session.
        val dialog = MaterialDialog(this).apply {
            message(R.string.move_in_report_dialog_loading)
            cancelable(false)
            show()
        }

        MoveInReportApi.instance.getMoveInReport(moveInReport.id).enqueue(object : Callback<MoveInReportApi.MoveInReportResponse> {
            override fun onResponse(call: Call<MoveInReportApi.MoveInReportResponse>, response: Response<MoveInReportApi.MoveInReportResponse>) {
                dialog.dismiss()
                if (response.isSuccessful) {
                    // The fetched session is saved before either report screen starts. A submitted
                    // report opens its summary; any other report opens the room-by-room screen.
                    Application.getInstance().saveSession(response.body()!!.session)
                    if (moveInReport.isSubmitted) {
                        val intent = MoveInReportSummaryActivity.newIntent(this@HomeScreenActivity)
                        startActivity(intent)
                    } else {
                        val intent = MoveInReportRoomActivity.newIntent(this@HomeScreenActivity)
                        startActivity(intent)
                    }
                } else {
                    ViewUtils.showToastResource(this@HomeScreenActivity, R.string.move_in_report_error_communicating_with_server, Toast.LENGTH_LONG)
                }
            }

            override fun onFailure(call: Call<MoveInReportApi.MoveInReportResponse>, t: Throwable) {
                dialog.dismiss()
                ViewUtils.showToastResource(this@HomeScreenActivity, R.string.move_in_report_error_communicating_with_server, Toast.LENGTH_LONG)
            }
        })
    }

    private fun onLeaseRenewalOfferClick(id: String) {
        startActivity(LeaseRenewalOfferActivity.createIntent(this, id))
    }

    private fun onGuestAddClick() {
        startActivity(NewVisitorActivity.createIntent(this))
    }
    private fun onAuthorizedEntrantAddClick() {
        startActivity(NewAuthorizedEntrantActivity.createIntent(this))
    }
    private fun onReservationAddClick() {
        startActivity(ReservableSpacesActivity.createIntent(this))
    }
    private fun onMaintenanceRequestAddClick() {
        startActivity(MaintenanceRequestActivity.createIntent(this))
    }

    private fun onMaintenanceRequestClick(request: MaintenanceRequest) {
        // An existing thread is opened by its id. A request without one opens a placeholder thread
        // built from the request itself.
        request.messageThreadUuid
            ?.let { messageThreadUuid ->
                startActivity(MessageThreadActivity.createMessageIdIntent(this, messageThreadUuid))
            } ?: run {
            val messagable = MaintenanceRequestMessagable.from(request)
            val dummyThread = MessageThread(messagable)
                .apply { setPlaceholder(true) }
            startActivity(MessageThreadActivity.createThreadIntent(this, dummyThread))
        }
    }

    private fun onRentCardAddClick() {
        val currentUser = Application.getInstance().currentUser
        val paymentPortalUrl = Application.getInstance().currentBuilding.paymentPortalUrl
        // The payment portal, when it has an address, takes precedence when the user has both
        // payment features.
        if (currentUser.hasFeature("payments_portal") && paymentPortalUrl.isNotBlank()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(paymentPortalUrl))
            // Checks for an app that can open the portal address before starting it. Without one,
            // the address is logged and an indefinite snackbar lets the user copy it instead.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                Logger.log("Unable to open payment portal url. Go fix it.", "error", mapOf("payment_portal_url" to paymentPortalUrl))
                Snackbar.make(containerView, "No browser found to open payment portal.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("Copy URL") {
                        ClipboardUtils.copyToClipboard(this, paymentPortalUrl)
                    }.show()
            }
        } else if (currentUser.hasFeature("payments")) {
            val clickpayRedirectUrl = currentUser.clickpayRedirectUrl
            startActivity(ClickPayActivity.createIntent(this, clickpayRedirectUrl))
        }
    }

    private fun applyMaintenanceReviews() {
        // Does nothing when nothing has been collected yet or the last collect found no cards.
        if (maintenanceReviews.isNullOrEmpty()) return
        // Each review card carries its history id as the tag of an inner holder view. Only cards
        // with a saved entry are changed.
        ViewUtils.findViewsWithTag(activeCardsLayout, "MaintenanceReviewCard").forEach { maintenanceReviewCard ->
            val idHolder: View = maintenanceReviewCard.findViewById(R.id.maintenanceReviewIdHolder)
            val historyId = idHolder.tag as String
            maintenanceReviews?.get(historyId)?.let { review ->
                val ratingBar = maintenanceReviewCard.findViewById<RatingBar>(R.id.maintenanceReviewCardRatingBar)
                ratingBar.rating = review.rating

                val inputComment = maintenanceReviewCard.findViewById<EditText>(R.id.maintenanceReviewCardAdditionalFeedbackInput)
                inputComment.setText(review.additionalFeedback)
                // Focus is cleared after restoring the text, so the comment field does not stay
                // focused.
                inputComment.clearFocus()
            }
        }
    }

    private fun collectMaintenanceReviews() {
        // Reads the current rating and comment from every review card in the active section.
        val reviews = ViewUtils.findViewsWithTag(activeCardsLayout, "MaintenanceReviewCard").map { maintenanceReviewCard ->
            val idHolder: View = maintenanceReviewCard.findViewById(R.id.maintenanceReviewIdHolder)
            val historyId = idHolder.tag as String
            val ratingBar = maintenanceReviewCard.findViewById<RatingBar>(R.id.maintenanceReviewCardRatingBar)
            val rating = ratingBar.rating
            val inputComment = maintenanceReviewCard.findViewById<EditText>(R.id.maintenanceReviewCardAdditionalFeedbackInput)
            val comment = inputComment.text.toString()
            historyId to MaintenanceReviewInput(historyId, rating, comment)
        }

        // Replaces the whole map. Reviews whose cards are gone are dropped, and if two cards share
        // a history id, the later card wins.
        maintenanceReviews = reviews.toMap()
    }
}
