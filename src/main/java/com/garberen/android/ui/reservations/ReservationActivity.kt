/*
 * Shows a week calendar of one reservable space's existing reservations and lets the user book a
 * new slot by tapping an empty hour. onCreate reads the space from the intent extras, then
 * ReservationLoader fetches reservations; the week view is inflated and wired only in that
 * callback, so onMonthChange always draws from the loaded list. A tap opens a time range picker,
 * and on confirmation validateReservation checks the slot. A valid reservation is then either
 * submitted directly or routed through a payment options fragment found later by its tag.
 */
package com.garberen.android.ui.reservations

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.alamkanak.weekview.DateTimeInterpreter
import com.alamkanak.weekview.MonthLoader
import com.alamkanak.weekview.WeekView
import com.alamkanak.weekview.WeekViewEvent
import com.google.android.material.snackbar.Snackbar
import com.garberen.android.AppPreferences
import com.garberen.android.Application
import com.garberen.android.ViewIds
import com.garberen.android.network.reservations.ReservationLoader
import com.garberen.android.api.reservations.ReservationSubmitter
import com.garberen.android.model.PurchaseOption
import com.garberen.android.model.ReservableSpace
import com.garberen.android.model.Reservation
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsFragment
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsParams
import com.garberen.android.ui.views.TimeRangePickerDialogFragment
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.ViewUtils
import com.garberen.pollackshorescontainer.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Implements the week view's listener and interpreter interfaces itself, so this activity is the
 * calendar's event source, click handler and label formatter.
 */
class ReservationActivity : BaseActivity(), MonthLoader.MonthChangeListener, WeekView.EventClickListener, WeekView.EmptyViewClickListener, DateTimeInterpreter {
    /**
     * Assigned in onCreate only when the extra is present; otherwise the activity finishes before
     * anything reads it.
     */
    private lateinit var reservableSpace: ReservableSpace
    /**
     * Captured once at construction and never refreshed; onMonthChange compares against it to hide
     * past months.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Replaced wholesale by the loader callback; the week view is created only after that, so
     * clicks and month loads see loaded data.
     */
    private var reservations = listOf<Reservation>()

    /**
     * Lazy so the color is resolved on first use, when the activity's resources are available.
     */
    private val grayColor by lazy {
        ContextCompat.getColor(this, R.color.event_gray_background)
    }

    /**
     * Resolves the theme's colorPrimary with references followed, so data holds the final color
     * int; used for the current user's own reservations.
     */
    private val primaryColor by lazy {
        val typedValue = TypedValue()
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        typedValue.data
    }

    /**
     * Darkens the primary color by scaling only the HSV value, e.g. value 0.8 becomes 0.6 while
     * hue and saturation stay; used for today's header text.
     */
    private val darkPrimaryColor by lazy {
        val hsv = floatArrayOf(0f, 0f, 0f)
        Color.colorToHSV(ViewUtils.getThemeColor(this, R.attr.colorPrimary), hsv)
        hsv[2] *= 0.75f // value component
        Color.HSVToColor(hsv)
    }

    override val screenName: String = "Reservable Spaces Calendar"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reservation)
        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
        }
        // A missing extra ends the activity right away, so the lateinit field is never read
        // uninitialized.
        val space = intent.extras?.getSerializable(EXTRA_RESERVABLE_SPACE)
        if (space == null) {
            finish()
            return
        }
        // The cast throws if the extra holds some other Serializable type.
        reservableSpace = space as ReservableSpace
        title = reservableSpace.name

        // Week view setup is deferred to the load callback, so the calendar appears only after
        // reservations arrive.
        ReservationLoader.load(reservableSpace, findViewById<CoordinatorLayout>(ViewIds.parentLayout)) { reservations ->
            this.reservations = reservations
            setUpWeekView()
        }

        // If there is a PurchaseOptionsFragment for a prior reservation, remove it
        (supportFragmentManager.findFragmentByTag(FRAG_TAG_RESERVATION_PAYMENT) as? PurchaseOptionsFragment)?.let { oldFrag ->
            val fragmentTx = supportFragmentManager.beginTransaction()
            // commit() schedules the removal rather than running it immediately.
            fragmentTx.remove(oldFrag)
            fragmentTx.commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The action bar up arrow behaves exactly like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setUpWeekView() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the inflated week view is added into the coordinator layout and
        // then looked up from it.
        inflater.inflate(R.layout.week_view_layout, findViewById<CoordinatorLayout>(ViewIds.parentLayout), true)
        val weekView: WeekView = findViewById<CoordinatorLayout>(ViewIds.parentLayout).findViewById(R.id.week_view)
        weekView.let {
            it.setMonthChangeListener(this)
            it.setOnEventClickListener(this)
            it.setEmptyViewClickListener(this)
            it.setDateTimeInterpreter(this)
            it.setXScrollingSpeed(0.7f)
            // Scrolls the view vertically so the space's opening hour is visible first.
            it.goToHour(reservableSpace.openingHour.toDouble())
            // start on first day able to reserve
            if (Application.getInstance().currentUser.residencyState == "future") {
                // Jumps ahead only when the space excludes future residents and the user's start
                // date is still ahead; otherwise the view stays on today.
                if (!reservableSpace.allowsFutureResidents) {
                    val now = Calendar.getInstance()
                    if (now.time.before(Application.serverDateFormat.parse(Application.getInstance().currentUser.startDate))) {
                        val expirationDate = Calendar.getInstance()
                        expirationDate.time = Application.serverDateFormat.parse(Application.getInstance().currentUser.startDate)
                        it.goToDate(expirationDate)
                    }
                }
            }
            it.setTodayHeaderTextColor(darkPrimaryColor)
        }
        // Runs after the view is set up, so the help snackbar appears over the visible calendar.
        showFirstTimeHelp()
    }

    /**
     * Runs every check without stopping at the first failure, so several toasts can show at once;
     * returns true only if none failed.
     */
    private fun validateReservation(reservation: Reservation): Boolean {
        val startTime = reservation.startsAt
        val endTime = reservation.endsAt
        // The !! throws if the reservation has no start or end hour.
        val startDecimal = reservation.startHour!!
        val endDecimal = reservation.endHour!!
        val duration = endDecimal - startDecimal
        var valid = true
        if (endTime.timeInMillis < startTime.timeInMillis) {
            Toast.makeText(this, "End time is before start time", Toast.LENGTH_SHORT).show()
            valid = false
        }
        // Duration is the difference of the two hour values, e.g. 14.5 - 13.0 = 1.5, compared to
        // maxDuration only when the space sets one.
        if (reservableSpace.maxDuration != null && duration > reservableSpace.maxDuration!!.toDouble()) {
            Toast.makeText(this, "Reservation too long", Toast.LENGTH_SHORT).show()
            valid = false
        }
        // compareTo is positive when now is later than the start, i.e. the slot has already begun.
        if (Calendar.getInstance().compareTo(startTime) > 0) {
            Toast.makeText(this, "Start time is in the past", Toast.LENGTH_SHORT).show()
            valid = false
        }
        // Matches existing reservations by the year, month and day of their start only, so
        // reservations on other days never conflict.
        reservations.forEach {
            val existingStartTime = it.startsAt
            val sameYear = existingStartTime[Calendar.YEAR] == startTime[Calendar.YEAR]
            val sameMonth = existingStartTime[Calendar.MONTH] == startTime[Calendar.MONTH]
            val sameDay = existingStartTime[Calendar.DAY_OF_MONTH] == startTime[Calendar.DAY_OF_MONTH]
            if (sameYear && sameMonth && sameDay) {
                // Any reservation by the same user on that day rejects the new one, whatever its
                // hours.
                if (it.userId == reservation.userId) {
                    Toast.makeText(
                        this,
                        "You can't create more than one a day",
                        Toast.LENGTH_SHORT
                    ).show()
                    valid = false
                } else {
                    val existingStart = it.startHour!!
                    val existingEnd = it.endHour!!

                    // Overlap test with existing 10 to 12: new 11 to 13 passes both conditions and
                    // is rejected; new 8 to 9 fails the first and passes; new 12 to 13 fails the
                    // second (12 and 13 are not below 12), so touching at a boundary is allowed.
                    if (startDecimal > existingStart || endDecimal > existingStart) {
                        if (startDecimal < existingEnd || endDecimal < existingEnd) {
                            Toast.makeText(
                                this,
                                "you cannot overlap other reservations",
                                Toast.LENGTH_SHORT
                            ).show()
                            valid = false
                        }
                    }
                }
            }
        }
        return valid
    }

    override fun onEventClick(event: WeekViewEvent, eventRect: RectF) {
        // Tapping an existing reservation does nothing
    }

    /**
     * time is the moment the user tapped in an empty calendar cell.
     */
    override fun onEmptyViewClicked(time: Calendar) {
        // For future users, block times before the user's start date
        if (Application.getInstance().currentUser.residencyState == "future") {
            if (!reservableSpace.allowsFutureResidents) {
                val userExpirationDate = Application.getInstance().currentUser.startDate
                // A null start date skips this block, so the tap proceeds to the hour checks.
                userExpirationDate?.let {
                    if (time.time.before(Application.serverDateFormat.parse(userExpirationDate))) {
                        return
                    }
                }
            }
        }

        // Only the hour of the tap is used; e.g. with opening 8 and closing 20, a tap at 19
        // proceeds and a tap at 20 is rejected as closed.
        val event = time[Calendar.HOUR_OF_DAY]
        if (event < reservableSpace.openingHour) {
            Toast.makeText(this, "${reservableSpace.name} is closed at this hour.", Toast.LENGTH_LONG).show()
            return
        }
        if (event >= reservableSpace.closingHour) {
            Toast.makeText(this, "${reservableSpace.name} is closed at this hour.", Toast.LENGTH_LONG).show()
            return
        }

        // An earlier dialog with the same tag is removed in the same transaction, and the back
        // stack entry lets back dismiss the new one.
        val transaction = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            transaction.remove(prev)
        }
        transaction.addToBackStack(null)

        // The picker starts with a one-hour range beginning at the tapped hour, bounded by the
        // space's opening and closing hours.
        val fragment = TimeRangePickerDialogFragment.newInstance(event, event + 1, reservableSpace.openingHour, reservableSpace.closingHour)
        fragment.setPositiveButtonText("Reserve")
        fragment.setOnPositiveClickListener {
            // Clones keep the tapped Calendar unchanged; the date comes from the tap while hour
            // and minute come from the picker.
            val startTime = time.clone() as Calendar
            val endTime = time.clone() as Calendar
            startTime[Calendar.HOUR_OF_DAY] = fragment.startHour
            startTime[Calendar.MINUTE] = fragment.startMinute
            endTime[Calendar.HOUR_OF_DAY] = fragment.endHour
            endTime[Calendar.MINUTE] = fragment.endMinute
            val newReservation = Reservation(reservableSpace, Application.getInstance().currentUser.id, startTime, endTime)
            // On failure the dialog stays open so the user can adjust the range.
            if (validateReservation(newReservation)) {
                fragment.dismiss()
                handleNewReservation(newReservation)
            }
        }
        fragment.show(transaction, "dialog")
    }

    private fun handleNewReservation(reservation: Reservation) {
        // The payment flow runs only when payment is both required and enabled; a space that
        // requires payment with payment disabled is submitted without a purchase option.
        if (reservableSpace.requiresPayment) {
            // Need payment
            if (reservableSpace.paymentEnabled) {
                showPaymentOptions(reservation)
                return
            }
        }
        submitReservation(reservation) // Reserve immediately without payment
    }

    private fun showFirstTimeHelp() {
        // Marked visited before showing, so the help appears once for this page key even if the
        // snackbar is never dismissed.
        if (!AppPreferences.isPageVisited("ReservationActivity")) {
            AppPreferences.markPageVisited("ReservationActivity")
            Snackbar.make(findViewById<CoordinatorLayout>(ViewIds.parentLayout), R.string.reservation_first_time_help, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok) { }.show()
        }
    }

    private fun showPaymentOptions(reservation: Reservation) {
        // Both formats use the default locale; the description reads like "Monday Mar 4, 2:00PM -
        // 3:00PM".
        val dayFormat = SimpleDateFormat("EEEE MMM d")
        val timeFormat = SimpleDateFormat("h:mma")
        val description = dayFormat.format(reservation.startsAt.time) + ", " +
                timeFormat.format(reservation.startsAt.time) + " - " + timeFormat.format(reservation.endsAt.time)

        val purchaseOptionsParams = PurchaseOptionsParams(reservableSpace.purchaseOptions, "Reservation Payment", R.string.purchase_options_price_display_reservation,
                reservableSpace.name, description, null, reservableSpace.description, R.string.bs_payment_button_reserve)
        val fragment = PurchaseOptionsFragment.newInstance(purchaseOptionsParams)
        fragment.setOnPurchaseOptionSelected { selectedOption: PurchaseOption ->
            submitReservation(reservation, selectedOption)
        }
        val txn = supportFragmentManager.beginTransaction()
        // The tag lets onCreate remove a leftover payment fragment and lets submitReservation's
        // failure path notify this one.
        txn.add(R.id.fragmentContainer, fragment, FRAG_TAG_RESERVATION_PAYMENT)
        // Added to the back stack so back closes the payment sheet and returns to the calendar.
        txn.addToBackStack("reservation_payment")
        txn.commit()
    }

    /**
     * purchaseOption is null for free reservations; on error it shows a message and tells the
     * payment fragment, if present, that the purchase failed.
     */
    private fun submitReservation(reservation: Reservation, purchaseOption: PurchaseOption? = null) {
        ReservationSubmitter.submit(reservation, purchaseOption, {
            // Success leaves this screen for the home screen with a confirmation message.
            Application.openHomeScreen(this, R.string.msg_reservation_submitted)
        }, { _, errString, _, _ ->
            ViewUtils.showError(this, errString, R.string.error_submitting_reservation)
            (supportFragmentManager.findFragmentByTag(FRAG_TAG_RESERVATION_PAYMENT) as? PurchaseOptionsFragment)?.onPurchaseFailed()
        })
    }

    override fun onMonthChange(year: Int, monthOneBased: Int): List<WeekViewEvent> {
        // The week view passes a one-based month while Calendar uses zero-based, e.g. March
        // arrives as 3 and becomes 2.
        val monthZeroBased = monthOneBased - 1
        // Can't view past months
        if (year < calendar[Calendar.YEAR]) {
            // Months in earlier years and, below, earlier months of this year get no events.
            return arrayListOf()
        }
        if (year == calendar[Calendar.YEAR] && monthZeroBased < calendar[Calendar.MONTH]) {
            return arrayListOf()
        }

        val events = ArrayList<WeekViewEvent>()
        for (reservation in reservations) {
            // The year comes from the start and the month from the end, so a reservation is listed
            // under the month in which it ends.
            val eventMatch = reservation.startsAt[Calendar.YEAR] == year
            val eventMatchMonth = reservation.endsAt[Calendar.MONTH] == monthZeroBased
            if (eventMatch && eventMatchMonth) {
                // Created with id 0 and an empty name; the name is set from the formatted times
                // below.
                val event = WeekViewEvent(0L, "", reservation.startsAt, reservation.endsAt)
                val dateFormat = SimpleDateFormat("h:mma", Locale.US)
                // Lowercased times read like "2:00pm" in the event title.
                val startTime = dateFormat.format(reservation.startsAt.time).lowercase()
                val endTime = dateFormat.format(reservation.endsAt.time).lowercase()
                val title = getString(R.string.formatted_reservation_event_title, startTime, endTime)
                event.setName(title)
                // The current user's reservations use the primary color, everyone else's use gray.
                if (reservation.userId == Application.getInstance().currentUser.id) {
                    event.setColor(primaryColor)
                } else {
                    event.setColor(grayColor)
                }
                events.add(event)
            }
        }
        return events
    }

    override fun interpretDate(date: Calendar): String {
        // Day header labels look like "Mon 3/4".
        return SimpleDateFormat("E M/d", Locale.US).format(date.time)
    }

    override fun interpretTime(hour: Int): String {
        // Converts to a 12-hour clock: 0 becomes 12, 13 becomes 1, 12 stays 12.
        val hourOfDay = (hour % 12).let {
            if (it == 0) return@let 12
            return@let it
        }
        // Zero-padded with no AM or PM marker, e.g. hour 13 shows "01:00".
        return String.format(Locale.US, "%02d:00", hourOfDay)
    }

    companion object {
        /**
         * Shared key between newIntent and onCreate; both must use it for the space to arrive.
         */
        private const val EXTRA_RESERVABLE_SPACE = "extra_reservable_space"
        private const val FRAG_TAG_RESERVATION_PAYMENT = "FRAG_TAG_RESERVATION_PAYMENT"

        /**
         * Packs the space as a Serializable extra, matching the getSerializable read in onCreate.
         */
        fun newIntent(context: Context, reservableSpace: ReservableSpace): Intent {
            val intent = Intent(context, ReservationActivity::class.java)
            intent.putExtra(EXTRA_RESERVABLE_SPACE, reservableSpace)
            return intent
        }
    }
}
