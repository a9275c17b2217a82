/*
 * Lets the user book a reservable space overnight by picking a first night and a checkout day,
 * then posting every night in between to the reservation API, optionally after choosing a purchase
 * option. onCreate reads the space from the launching intent, builds both date pickers, starts
 * loading existing reservations and restores any saved dates; the loader callback rebuilds the
 * pickers so other bookings are disabled and the user's own are highlighted. Picking a start date
 * rebuilds the end picker and defaults to one night; picking an end date turns the checkout day
 * into the last night. The reserve menu item then either submits directly or opens a payment
 * fragment whose selection calls submitReservation. startDate, endDate, reservations and the two
 * picker gates are shared by all of these steps.
 */
package com.garberen.android.ui.reservations

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.garberen.android.Application
import com.garberen.android.model.PurchaseOption
import com.garberen.android.model.Reservation
import com.garberen.android.model.ReservableSpace
import com.garberen.android.network.ApiResponse
import com.garberen.android.network.reservations.ReservationApi
import com.garberen.android.network.reservations.ReservationLoader
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsFragment
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsParams
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.getDatesBetween
import com.garberen.android.util.getDatesBetweenInclusive
import com.garberen.android.util.getThemeColor
import com.garberen.android.util.isSameDay
import com.garberen.android.util.setMenuEnabled
import com.garberen.android.util.showToast
import com.garberen.android.util.showToastMessage
import com.garberen.pollackshorescontainer.R
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class OvernightReservationActivity : BaseActivity() {

    /**
     * Reported through screenName as a fixed string; the toolbar shows the space's own name
     * instead.
     */
    private val title = "Reservable Spaces Overnight"
    private lateinit var reservableSpace: ReservableSpace
    /**
     * Empty until ReservationLoader answers, so the first picker setup in onCreate disables and
     * highlights no days.
     */
    private var reservations = listOf<Reservation>()

    override val screenName get() = title.toString()

    private val coordinatorLayout by lazy { findViewById<ViewGroup>(R.id.overnightReservationCoordinatorLayout) }
    private val api by lazy { ReservationApi.create() }

    private lateinit var startDatePickerDialog: DatePickerDialog
    private lateinit var endDatePickerDialog: DatePickerDialog
    /**
     * startDate is the first night and endDate the last night, which is one day before checkout;
     * both stay null until picked or restored.
     */
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null
    /**
     * Gates for the picker click listeners: the start gate opens at the end of
     * setupStartDatePicker, and the end gate opens only in applyStartDate. Restoring dates in
     * onCreate does not open the end gate, so after recreation the end picker stays closed until a
     * start date is picked again.
     */
    private var startPickerEnabled: Boolean = false
    private var endPickerEnabled: Boolean = false

    companion object {
        private const val FRAG_TAG_RESERVATION_PAYMENT = "FRAG_TAG_RESERVATION_PAYMENT"
        private const val SAVED_STATE_KEY_START_DATE = "state_key_start_date"
        private const val SAVED_STATE_KEY_END_DATE = "state_key_end_date"

        /**
         * onCreate reads the space back under this same key with getSerializable, and finishes if
         * it is absent.
         */
        fun createIntent(context: Context, reservableSpace: ReservableSpace): Intent =
            Intent(context, OvernightReservationActivity::class.java).apply {
                putExtra("extra_reservable_space", reservableSpace)
            }
        /**
         * Shared by the start and end text fields; showPurchaseOptions uses its own shorter
         * pattern without the year.
         */
        private val DATE_FORMAT = SimpleDateFormat("MMM d, yyyy")
    }

    /**
     * Calendar.getInstance keeps the current time of day, and only year, month and day are
     * overwritten, so the stored date carries the clock time at which it was picked. The month is
     * passed through unchanged from the picker.
     */
    private val startDateListener =
        DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            val date = Calendar.getInstance().apply { set(year, month, dayOfMonth) }
            applyStartDate(date)
        }

    private val endDateListener =
        DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            val date = Calendar.getInstance().apply { set(year, month, dayOfMonth) }
            applyEndDate(date)
        }

    // Re-enable the pickers a short while after a tap so that a double tap opens only one dialog
    private val enableStartPickerTask = Runnable { startPickerEnabled = true }
    private val enableEndPickerTask = Runnable { endPickerEnabled = true }

    /**
     * A tap closes the gate and posts a task that reopens it 500 ms later, so a second tap inside
     * that window is ignored.
     */
    private val startPickerClickListener = View.OnClickListener { view ->
        if (startPickerEnabled) {
            startPickerEnabled = false
            view.postDelayed(enableStartPickerTask, 500)
            startDatePickerDialog.show(supportFragmentManager, "StartDatePicker")
        }
    }

    private val endPickerClickListener = View.OnClickListener { view ->
        if (endPickerEnabled) {
            endPickerEnabled = false
            view.postDelayed(enableEndPickerTask, 500)
            endDatePickerDialog.show(supportFragmentManager, "EndDatePicker")
        }
    }

    /**
     * Does nothing unless both dates are set. The reserve item is disabled while the request is in
     * flight and re-enabled in both callbacks.
     */
    private fun submitReservation(purchaseOption: PurchaseOption? = null) {
        if (startDate == null) return
        if (endDate == null) return

        setReserveMenuEnabled(false)

        // Collects every day from startDate through endDate inclusive; for example, a first night
        // on the 10th and a last night on the 12th give the 10th, 11th and 12th. The loop compares
        // full timestamps, so this relies on the end's time of day not being earlier than the
        // start's.
        val dateIterator = startDate!!.clone() as Calendar
        val requestDates = mutableListOf<Date>()
        while (!dateIterator.time.after(endDate?.time)) {
            requestDates.add(dateIterator.time)
            dateIterator.add(Calendar.DATE, 1)
        }
        // The purchase option id is null when the reservation is submitted without going through
        // the payment fragment.
        val reservationRequest = ReservationApi.ReservationRequest(
            reservableSpace.id, requestDates, purchaseOption?.id
        )
        val reservationCall = ReservationApi.ReservationCall(reservationRequest)
        val request = api.reserve(reservationCall)

        request.enqueue(object : Callback<ResponseBody> {
            // Transport failure: besides the toast, an open payment fragment is told the purchase
            // failed so it can leave its pending state.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                setReserveMenuEnabled(true)
                t.printStackTrace()
                showToast(R.string.network_error_text)
                val f = supportFragmentManager.findFragmentByTag(FRAG_TAG_RESERVATION_PAYMENT)
                (f as? PurchaseOptionsFragment)?.onPurchaseFailed()
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                setReserveMenuEnabled(true)

                // Parses whichever body is present, success or error, and a body that cannot be
                // converted becomes null instead of throwing, which falls through to the generic
                // error text below.
                val results = (response.body() ?: response.errorBody())?.let {
                    runCatching { ApiResponse.Converter.create().convert(it) }.getOrNull()
                }
                // Both the HTTP status and the parsed success flag must agree; an HTTP success
                // with a missing or unparsable body is treated as a failure.
                if (response.isSuccessful && results?.success == true) {
                    // RESULT_OK tells the launching screen that a booking was made.
                    setResult(Activity.RESULT_OK)
                    finish()
                    showToast(R.string.overnight_reservation_message_reservation_success)
                } else {
                    showToastMessage(
                        results?.message ?: getString(R.string.network_error_text)
                    )
                    val f = supportFragmentManager.findFragmentByTag(FRAG_TAG_RESERVATION_PAYMENT)
                    (f as? PurchaseOptionsFragment)?.onPurchaseFailed()
                }
            }
        })
    }

    /**
     * The payment step is used only when the space both requires payment and has payment enabled;
     * otherwise the reservation goes out with no purchase option.
     */
    private fun onReserveClicked() {
        if (reservableSpace.requiresPayment && reservableSpace.paymentEnabled) {
            showPurchaseOptions()
        } else {
            submitReservation()
        }
    }

    /**
     * Looks up the toolbar item on each call, so it depends on the menu inflated in onCreate.
     */
    private fun setReserveMenuEnabled(enabled: Boolean) {
        findViewById<Toolbar>(R.id.basicToolbar).apply {
            menu.findItem(R.id.menuItemBookReservation).isEnabled = enabled
        }
    }

    /**
     * The callback stores the loaded reservations and rebuilds both pickers so their disabled and
     * highlighted days reflect them.
     */
    private fun loadReservations() {
        ReservationLoader.load(reservableSpace, coordinatorLayout) { items ->
            reservations = items
            setupStartDatePicker()
        }
    }

    /**
     * Builds fresh start and end dialogs. The start dialog allows today up to one year ahead, and
     * the end dialog built here has no limits.
     */
    private fun setupStartDatePicker() {
        val baseCalendar = Calendar.getInstance()
        val baseYear = baseCalendar.get(Calendar.YEAR)
        val baseMonth = baseCalendar.get(Calendar.MONTH)
        val baseDay = baseCalendar.get(Calendar.DAY_OF_MONTH)
        // Read here for the move-in check and again further down for the user id.
        val user = Application.getInstance().currentUser
        val maxCalendar = Calendar.getInstance().apply { add(Calendar.YEAR, 1) }
        val color = getThemeColor(this, R.attr.colorPrimary)

        // The initial selection uses the year, month and day read before baseCalendar may be moved
        // to the move-in date below, so the dialog still opens on today.
        startDatePickerDialog = DatePickerDialog.newInstance(startDateListener,
                                                             baseYear,
                                                             baseMonth,
                                                             baseDay).apply {
            setTitle(this@OvernightReservationActivity.getString(R.string.overnight_reservation_dialog_title_start_date))
            version = DatePickerDialog.Version.VERSION_2
            isThemeDark = true
            accentColor = color
            // Future residents cannot book before their move-in date
            if (user.residencyState == "future" && !reservableSpace.allowsFutureResidents &&
                baseCalendar.time.before(Application.getServerDateFormat().parse(user.startDate))
            ) {
                baseCalendar.time = Application.getServerDateFormat().parse(user.startDate)
            }
            minDate = baseCalendar
            maxDate = maxCalendar
        }

        findViewById<TextInputEditText>(R.id.startDateEditText).setOnClickListener(startPickerClickListener)
        findViewById<ImageView>(R.id.startDateIcon).setOnClickListener(startPickerClickListener)

        endDatePickerDialog = DatePickerDialog.newInstance(endDateListener,
                                                           baseYear,
                                                           baseMonth,
                                                           baseDay).apply {
            setTitle(this@OvernightReservationActivity.getString(R.string.overnight_reservation_dialog_title_end_date))
            version = DatePickerDialog.Version.VERSION_2
            isThemeDark = true
            accentColor = color
        }

        findViewById<TextInputEditText>(R.id.endDateEditText).setOnClickListener(endPickerClickListener)
        findViewById<ImageView>(R.id.endDateIcon).setOnClickListener(endPickerClickListener)

        val userId = Application.getInstance().currentUser.id

        startDatePickerDialog.apply {
            // Disables the days of every loaded reservation, the user's own included, using
            // getDatesBetween on each reservation's start and end.
            val disabled =
                reservations.fold(mutableListOf<Calendar>()) { acc, r ->
                    acc.apply { addAll(r.startDate.getDatesBetween(r.endDate)) }
                }
            disabledDays = disabled.toTypedArray()

            // The current user's own reserved nights are highlighted.
            val selectable = reservations.filter { it.userId == userId }.fold(
                mutableListOf<Calendar>()) { acc, r ->
                acc.apply { addAll(r.startDate.getDatesBetween(r.endDate)) }
            }
            highlightedDays = selectable.toTypedArray()
        }

        endDatePickerDialog.apply {
            // The end dialog here only highlights the user's own reservations and disables
            // nothing.
            val selectable = reservations.filter { it.userId == userId }.fold(
                mutableListOf<Calendar>()) { acc, r ->
                acc.apply { addAll(r.startDate.getDatesBetween(r.endDate)) }
            }
            highlightedDays = selectable.toTypedArray()
        }

        // Opened last, so the start picker cannot be shown before its dialog exists.
        startPickerEnabled = true
    }

    /**
     * Replaces the end dialog with a fresh one, dropping any earlier initialization;
     * applyStartDate calls it before setting the new start.
     */
    private fun setupEndDatePicker() {
        val baseCalendar = Calendar.getInstance()
        val baseYear = baseCalendar.get(Calendar.YEAR)
        val baseMonth = baseCalendar.get(Calendar.MONTH)
        val baseDay = baseCalendar.get(Calendar.DAY_OF_MONTH)
        val maxCalendar = Calendar.getInstance().apply { add(Calendar.YEAR, 1) }
        val color = getThemeColor(this, R.attr.colorPrimary)

        endDatePickerDialog = DatePickerDialog.newInstance(endDateListener,
                                                           baseYear,
                                                           baseMonth,
                                                           baseDay).apply {
            setTitle(this@OvernightReservationActivity.getString(R.string.overnight_reservation_dialog_title_end_date))
            version = DatePickerDialog.Version.VERSION_2
            isThemeDark = true
            accentColor = color
        }

        findViewById<TextInputEditText>(R.id.endDateEditText).setOnClickListener(endPickerClickListener)
        findViewById<ImageView>(R.id.endDateIcon).setOnClickListener(endPickerClickListener)

        val userId = Application.getInstance().currentUser.id

        // Uses getDatesBetweenInclusive, unlike the getDatesBetween calls in setupStartDatePicker.
        endDatePickerDialog.apply {
            val selectable =
                reservations.filter { it.userId == userId }
                    .fold(mutableListOf<Calendar>()) { acc, r ->
                        acc.apply { addAll(r.startDate.getDatesBetweenInclusive(r.endDate)) }
                    }
            highlightedDays = selectable.toTypedArray()
        }
    }

    // The picked end date is the checkout day; the stored end date is the last night
    private fun applyEndDate(date: Calendar) {
        // Mutates the picked Calendar in place; for example, picking the 13th as checkout stores
        // the 12th as the last night, and updateEndDateText adds the day back for display.
        date.apply { add(Calendar.DAY_OF_YEAR, -1) }
        endDate = date
        updateEndDateText()
        // Any picked end date enables the reserve item.
        setReserveMenuEnabled(true)
    }

    private fun applyStartDate(date: Calendar) {
        // Rebuilt before the new start is stored, so highlights and defaults from a previous start
        // date are discarded.
        setupEndDatePicker()
        startDate = date
        updateStartDateText()
        // Defaults the stay to one night: the last night equals the start, so the field shows
        // start plus one day as checkout.
        endDate = date.clone() as Calendar
        updateEndDateText()
        // The end dialog opens on the day after the start, the earliest possible checkout.
        val startDateClone = startDate?.clone() as? Calendar
        startDateClone?.add(Calendar.DATE, 1)
        endDatePickerDialog.apply {
            initialize(
                endDateListener,
                startDateClone?.get(Calendar.YEAR) ?: date.get(Calendar.YEAR),
                startDateClone?.get(Calendar.MONTH) ?: date.get(Calendar.MONTH),
                startDateClone?.get(Calendar.DAY_OF_MONTH) ?: date.get(Calendar.DAY_OF_MONTH)
            )
            // Highlight up to maxDays days, stopping at the first day another reservation starts
            val highlightDates = mutableListOf<Calendar>()
            // Highlighting begins at that earliest checkout day. The day on which another
            // reservation starts is still added before the loop stops, since checking out on that
            // day does not overlap. For example, with maxDays 5, a start on the 10th and another
            // booking starting the 13th, the 11th, 12th and 13th are highlighted.
            val highlightClone = startDateClone?.clone() as? Calendar ?: date.clone() as Calendar
            // With maxDays of zero or less the range is empty and no day is highlighted.
            for (i in 1..reservableSpace.maxDays) {
                val reservation =
                    reservations.find { reservation ->
                        reservation.startDate.isSameDay(highlightClone)
                    }
                highlightDates.add(highlightClone.clone() as Calendar)
                highlightClone.add(Calendar.DAY_OF_YEAR, 1)
                if (reservation != null) {
                    break
                }
            }
            highlightedDays = highlightDates.toTypedArray()
        }
        // The end gate opens only after a start date exists, so applyEndDate always runs with
        // startDate set.
        endPickerEnabled = true
        setReserveMenuEnabled(true)
    }

    private fun updateEndDateText() {
        // Requires endDate to be non-null; every caller sets it first. Shows the checkout day, one
        // after the stored last night.
        val dateText = endDate!!.clone() as Calendar
        dateText.add(Calendar.DAY_OF_YEAR, 1)
        val formatted = DATE_FORMAT.format(dateText.time)
        findViewById<TextInputEditText>(R.id.endDateEditText).apply { setText(formatted) }
    }

    /**
     * Labels the stay as first night through checkout day, adding back the day that applyEndDate
     * subtracted.
     */
    private fun showPurchaseOptions() {
        if (startDate == null) return
        if (endDate == null) return
        val f = SimpleDateFormat("MMM d")
        val s = f.format((startDate as Calendar).time)
        val checkoutDate = (endDate as Calendar).clone() as Calendar
        checkoutDate.add(Calendar.DATE, 1)
        val e = f.format(checkoutDate.time)
        val duration = "$s - $e"
        val params = PurchaseOptionsParams(
            reservableSpace.purchaseOptions,
            "Reservation Payment",
            R.string.purchase_options_price_display_reservation,
            reservableSpace.name,
            duration,
            null,
            reservableSpace.description,
            R.string.bs_payment_button_reserve
        )
        // Choosing an option submits the reservation with that option's id.
        val frag = PurchaseOptionsFragment.newInstance(params).apply {
            setOnPurchaseOptionSelected { option ->
                        submitReservation(option)
                    }
        }
        // The fragment goes on the back stack so back closes it. The toolbar menu stays disabled
        // until onBackPressed finds the stack empty.
        supportFragmentManager.beginTransaction()
            .add(R.id.overnightReservationContent, frag, FRAG_TAG_RESERVATION_PAYMENT)
            .addToBackStack("reservation_payment")
            .commit()
        findViewById<Toolbar>(R.id.basicToolbar).menu.setMenuEnabled(false)
    }

    private fun updateStartDateText() {
        findViewById<TextInputEditText>(R.id.startDateEditText).setText(DATE_FORMAT.format(startDate?.time))
    }

    /**
     * super pops the payment fragment first, so the count is already updated when it is checked.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (supportFragmentManager.backStackEntryCount == 0) {
            findViewById<Toolbar>(R.id.basicToolbar).menu.setMenuEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_overnight_reservation)

        val bundle = this.intent.extras
        // Without a space there is nothing to book, and the lateinit field would stay unset, so
        // the screen closes before any use of it.
        val space = bundle?.getSerializable("extra_reservable_space")
        if (space == null) {
            finish()
            return
        }
        reservableSpace = space as ReservableSpace

        findViewById<Toolbar>(R.id.basicToolbar).apply {
            setNavigationOnClickListener { onBackPressed() }
            inflateMenu(R.menu.activity_overnight_reservation)
            setOnMenuItemClickListener {
                onReserveClicked()
                true
            }
            title = reservableSpace.name
        }

        findViewById<TextView>(R.id.checkinHourText).text = reservableSpace.checkinHour
        findViewById<TextView>(R.id.checkoutHourText).text = reservableSpace.checkoutHour
        // The pickers are set up at once with no reservations so they open immediately;
        // loadReservations rebuilds them when its data arrives.
        setupStartDatePicker()
        loadReservations()

        // Long.MIN_VALUE marks a date that was not set when state was saved, matching what
        // onSaveInstanceState writes.
        val savedStartDateLong = savedInstanceState?.getLong(
            SAVED_STATE_KEY_START_DATE, java.lang.Long.MIN_VALUE)
        val savedEndDateLong = savedInstanceState?.getLong(
            SAVED_STATE_KEY_END_DATE, java.lang.Long.MIN_VALUE)
        savedStartDateLong?.let {
            if (it > java.lang.Long.MIN_VALUE) {
                startDate = Calendar.getInstance().apply { time = Date(it) }
                updateStartDateText()
            }
        }
        savedEndDateLong?.let {
            if (it > java.lang.Long.MIN_VALUE) {
                endDate = Calendar.getInstance().apply { time = Date(it) }
                updateEndDateText()
            }
        }
        // The reserve item starts enabled only when both dates were restored.
        setReserveMenuEnabled(startDate != null && endDate != null)
        // A payment fragment re-created by the fragment manager is removed, so after recreation
        // the user is back on the date form and must press reserve again.
        val fragmentByTag = supportFragmentManager.findFragmentByTag(
            FRAG_TAG_RESERVATION_PAYMENT)
        (fragmentByTag as? PurchaseOptionsFragment)?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the last night rather than the checkout day; on restore, updateEndDateText adds
        // the day back for display.
        val savedStartDate = startDate?.timeInMillis ?: java.lang.Long.MIN_VALUE
        outState.putLong(SAVED_STATE_KEY_START_DATE, savedStartDate)
        val savedEndDate = endDate?.timeInMillis ?: java.lang.Long.MIN_VALUE
        outState.putLong(SAVED_STATE_KEY_END_DATE , savedEndDate)
        super.onSaveInstanceState(outState)
    }
}
