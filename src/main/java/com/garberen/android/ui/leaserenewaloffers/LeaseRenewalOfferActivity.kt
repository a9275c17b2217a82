/*
 * Shows one lease renewal offer and lets the resident pick a renewal option and accept it after a
 * confirmation dialog, or decline it. onCreate reads the offer id from the intent, sets up the
 * toolbar and a SingleSelector over the options layout, then attaches observers and asks the
 * ViewModel to load. The state observer drives the screen: a spinner while loading, filled text
 * and rebuilt option views once loaded, and a dialog, a survey screen or a toast for the closing
 * states, the last two finishing the activity. The loading observer disables input during
 * requests, and the debounced buttons call acceptRenewal or declineRenewal. singleSelectifier must
 * be assigned before observeViewModel runs, because its observers and listeners read the
 * selection.
 */
package com.garberen.android.ui.leaserenewaloffers

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.garberen.android.Application
import com.garberen.android.ui.messages.NewMessageActivity
import com.garberen.android.ui.survey.SurveyActivity
import com.garberen.android.util.BaseActivity
import com.garberen.android.util.DebouncedClickListener
import com.garberen.android.util.Logger
import com.garberen.android.util.MenuUtils
import com.garberen.android.util.ViewUtils
import com.garberen.android.util.dpToPx
import com.garberen.pollackshorescontainer.R
import kotlinx.android.synthetic.main.activity_lease_renewal_offer.*

class LeaseRenewalOfferActivity : BaseActivity() {

  override val screenName: String = "Lease Renewal Offer"
  // Set only when a loaded state arrives; the confirm listener reads it, which can only happen
  // after a loaded state has built options to select.
  private lateinit var unitNo: String

  companion object {
    private const val EXTRA_LEASE_RENEWAL_OFFER_ID = "EXTRA_LEASE_RENEWAL_OFFER_ID"

    /**
     * The id travels only as this extra; a missing or non-String value makes onCreate log an error
     * and close the screen.
     */
    fun createIntent(context: Context, leaseRenewalOfferId: String): Intent =
        Intent(context, LeaseRenewalOfferActivity::class.java)
            .putExtra(EXTRA_LEASE_RENEWAL_OFFER_ID, leaseRenewalOfferId)
  }

  private lateinit var singleSelectifier: SingleSelector<LeaseRenewalOfferOptionView>

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_lease_renewal_offer)
    // A safe cast plus elvis sends both an absent extra and one of another type into the same
    // error branch.
    val leaseRenewalOfferId =
        intent?.extras?.get(EXTRA_LEASE_RENEWAL_OFFER_ID) as? String ?: run {
          Logger.logError(
              "${javaClass.simpleName} started with invalid or missing extra $EXTRA_LEASE_RENEWAL_OFFER_ID")
          finish()
          // finish() only schedules closing, so this return is what stops the toolbar and
          // ViewModel setup from running without an id.
          return
        }

    basicToolbar.setTitle(R.string.lease_renewal_offer_title)
    basicToolbar.setNavigationOnClickListener { onBackPressed() }
    basicToolbar.inflateMenu(R.menu.activity_lease_renewal_offer)
    MenuUtils.tintMenuIcons(basicToolbar.menu, ContextCompat.getColor(this, R.color.white))
    // Any menu item opens a new message about this offer; returning true marks the click as
    // handled in both branches.
    basicToolbar.setOnMenuItemClickListener {
      if (Application.getInstance().currentUser.hasFeature("two_way_messaging")) {
        startActivity(NewMessageActivity.createIntent(this, leaseRenewalOfferId = leaseRenewalOfferId))
      } else {
        Toast.makeText(this, "The message does not allow a reply", Toast.LENGTH_SHORT).show()
      }
      true
    }

    // The listener enables Renew only while some option is selected; a null selection disables it
    // again.
    singleSelectifier = SingleSelector(leaseRenewalOfferOptionsLayout)
    singleSelectifier.selectionListener = object : SingleSelector.SelectionListener<LeaseRenewalOfferOptionView> {
      override fun onSelectionChanged(item: LeaseRenewalOfferOptionView?) {
        leaseRenewalOfferButtonRenewLease.isEnabled = item != null
      }
    }

    // Observers are attached before load is called so every state the load produces reaches the
    // screen.
    val viewModel = ViewModelProviders.of(this).get(LeaseRenewalOfferViewModel::class.java)
    observeViewModel(viewModel)
    viewModel.load(leaseRenewalOfferId)
  }

  private fun observeViewModel(viewModel: LeaseRenewalOfferViewModel) {
    viewModel.state.observe(this, Observer { state ->
      when (state) {
        // Loading
        is LeaseRenewalOfferState.LoadingState, null -> {
          leaseRenewalOfferLoading.visibility = View.VISIBLE
          leaseRenewalOfferScrollView.visibility = View.GONE
        }
        // Loaded
        is LeaseRenewalOfferState.LoadedState -> {
          leaseRenewalOfferLoading.visibility = View.GONE
          leaseRenewalOfferScrollView.visibility = View.VISIBLE


          unitNo = state.offer.unitNo

          // Populate views
          leaseRenewalOfferHeaderGreeting.text = getString(R.string.lease_renewal_offer_header_greeting, state.name)
          leaseRenewalOfferHeaderDueByDate.text = state.offer.dueByDate
          leaseRenewalOfferDaysNotice.text = getString(R.string.lease_renewal_offer_days_notice, state.offer.daysNotice)
          leaseRenewalOfferCurrentResidency.text = "Unit ${state.offer.unitNo} \n ${state.offer.currentResidency}"
          leaseRenewalOfferCurrentRate.text = getString(R.string.lease_renewal_offer_current_rate, state.offer.currentRate)
          leaseRenewalOfferCurrentLeaseEndsDate.text = getString(R.string.lease_renewal_offer_current_lease_ends_date, state.offer.leaseEndsDate)

          // Renew starts disabled because the old option views are removed just below and a new
          // option must be picked.
          leaseRenewalOfferButtonRenewLease.isEnabled = false
          // Remove any/all stale options from the options layout
          leaseRenewalOfferOptionsLayout.removeAllViews()
          // Create and add dynamic option views
          state.offer.options.forEach { option ->
            val optionView = LeaseRenewalOfferOptionView(this, option.id, option.rate, "${option.months} months")
            leaseRenewalOfferOptionsLayout.addView(optionView)
            // Layout params exist only after addView, and the cast relies on the options layout
            // giving margin-capable params; only the bottom margin changes, to 8dp.
            val lp = optionView.layoutParams as ViewGroup.MarginLayoutParams
            lp.setMargins(
                // left
                lp.leftMargin,
                // top
                lp.topMargin,
                // right
                lp.rightMargin,
                // bottom
                dpToPx(8))
            optionView.layoutParams = lp
          }
        }
        // Acknowledged
        is LeaseRenewalOfferState.AcknowledgedState -> {
          // Not cancelable, so the Done button, which finishes the activity, is the only way out.
          MaterialDialog(this).show {
            title(text = "Thanks for letting us know")
            message(text = state.message)
            cancelable(false)
            positiveButton(R.string.done) { finish() }
          }
        }
        is LeaseRenewalOfferState.NavigateToSurveyState -> {
          startActivity(SurveyActivity.createIntent(this, state.surveyId))
          finish()
        }
        is LeaseRenewalOfferState.ShowMessageState -> {
          ViewUtils.showToast(this, state.message)
          finish()
        }
      }
    })

    // Inputs unlock only when loading ends, and Renew also needs a selection: with show false and
    // nothing chosen, Do Not Renew is enabled but Renew stays disabled.
    viewModel.loading.observe(this, Observer { show ->
      val enabled = !show
      leaseRenewalOfferLoading.visibility = if (show) View.VISIBLE else View.GONE
      leaseRenewalOfferButtonRenewLease.isEnabled = enabled && singleSelectifier.selected != null
      leaseRenewalOfferButtonDoNotRenew.isEnabled = enabled
      leaseRenewalOfferOptionsLayout.children.forEach { it.isEnabled = enabled }
    })

    viewModel.message.observe(this, Observer { message ->
      ViewUtils.showSnackbar(leaseRenewalOfferCoordinatorLayout, message)
    })

    // Both buttons use a 500 ms interval, so repeated taps within that window are dropped.
    leaseRenewalOfferButtonRenewLease.setOnClickListener(ConfirmRenewalClickListener(
        delayMillis = 500, intervalMillis = 500, activity = this, viewModel = viewModel))

    leaseRenewalOfferButtonDoNotRenew.setOnClickListener(DoNotRenewClickListener(
        delayMillis = 500, intervalMillis = 500, viewModel = viewModel))
  }

  class ConfirmRenewalClickListener(delayMillis: Long, intervalMillis: Long, private val activity: LeaseRenewalOfferActivity, private val viewModel: LeaseRenewalOfferViewModel) : DebouncedClickListener(intervalMillis) {
    /**
     * Does nothing when no option is selected; the three reads of selected assume it does not
     * change between them.
     */
    override fun onDebouncedClick(v: View) {
      val description = activity.singleSelectifier.selected?.description
      val rate = activity.singleSelectifier.selected?.rate

      activity.singleSelectifier.selected?.optionId?.let { optionId ->
        val title = "Verify Your Selection"
        // unitNo comes from the last loaded state, and description and rate come from the selected
        // option view.
        val message = "Would you like to renew the lease for Unit ${activity.unitNo} for $description at $rate per month?"

        val dialogBuilder = MaterialAlertDialogBuilder(activity)

        dialogBuilder.apply {
          setTitle(title)
          setMessage(message)
          setPositiveButton(R.string.ok, ConfirmRenewalListener(optionId, this@ConfirmRenewalClickListener))

          setNegativeButton(R.string.cancel, CancelDialogListener)
        }.also { dialog ->
          dialog.create().also { alertDialog ->
            alertDialog.show()
            // Buttons are recolored after show(), once the dialog's button views exist.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorHomeAccent))
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.colorHomeAccent))
          }
        }
      }
    }

    /** Accepts the offer with the option the resident confirmed. */
    class ConfirmRenewalListener(private val optionId: String, private val clickListener: ConfirmRenewalClickListener) :
        DialogInterface.OnClickListener {
      /**
       * Accepts with the option id captured when the dialog opened, not whatever is selected at
       * the moment OK is pressed.
       */
      override fun onClick(dialog: DialogInterface?, which: Int) = clickListener.viewModel.acceptRenewal(optionId)
    }
  }

  // One stateless instance serves every dialog's Cancel button and only dismisses it.
  object CancelDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
      dialog?.dismiss()
    }
  }


  class DoNotRenewClickListener(delayMillis: Long, intervalMillis: Long, private val viewModel: LeaseRenewalOfferViewModel)
    : DebouncedClickListener(intervalMillis) {
    /**
     * Declines at once, with no confirmation dialog, unlike the Renew path.
     */
    override fun onDebouncedClick(v: View) {
      viewModel.declineRenewal()
    }
  }
}
