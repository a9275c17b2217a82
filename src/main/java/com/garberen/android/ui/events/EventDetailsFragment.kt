/*
 * Shows one event and starts its RSVP. The event is looked up by id in a calendar LiveData from
 * the activity-scoped EventsViewModel, so each reload of that calendar, such as the one after an
 * RSVP, redraws the screen with fresh state. Tapping RSVP first goes through the guest-option
 * sheet when the event has guest options. It then either sends the RSVP through the view model or,
 * when the event has purchase options, passes it to EventsActivity for payment.
 */
package com.garberen.android.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.garberen.android.model.Event
import com.garberen.android.model.GuestOption
import com.garberen.android.util.BaseFragment
import com.garberen.android.util.ViewUtils
import com.garberen.pollackshorescontainer.R

/**
 * One event and the resident's RSVP: with a guest option from the sheet when the event offers
 * some, through the purchase options when it costs.
 */
class EventDetailsFragment : BaseFragment() {
    /**
     * Scoped to the activity, so this fragment shares the loaded calendars, the loading flag and
     * the error messages with the other events screens.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(EventsViewModel::class.java) }

    override fun getScreenName() = "Event Details"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_event_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = requireArguments()
        // The featured event is searched along with calendar.events. If neither holds the id, the
        // view stays as inflated.
        viewModel.loadEventCalendar(arguments.getString(ARG_EVENT_CALENDAR_ID)!!).observe(viewLifecycleOwner, Observer { calendar ->
            (calendar.events + listOfNotNull(calendar.featuredEvent)).find { it.id == arguments.getString(ARG_EVENT_ID) }
                ?.let { show(view, it) }
        })
    }

    private fun show(view: View, event: Event) {
        view.findViewById<TextView>(R.id.eventDetailsTitle).text = event.title
        view.findViewById<TextView>(R.id.eventDetailsDate).text = event.dateText
        ViewUtils.setTextOrHide(view.findViewById(R.id.eventDetailsInstructor),
            event.instructor?.let { getString(R.string.events_instructor, it) })
        ViewUtils.setTextOrHide(view.findViewById(R.id.eventDetailsDescription), event.description)
        view.findViewById<Button>(R.id.eventDetailsRsvpButton).apply {
            // Once the resident has RSVPed, the button is disabled and relabelled, so a second
            // RSVP cannot be sent from here.
            isEnabled = !event.isRsvped
            setText(if (event.isRsvped) R.string.events_rsvped else R.string.bs_payment_button_rsvp)
            setOnClickListener { rsvp(event) }
        }
    }

    private fun rsvp(event: Event) {
        if (event.guestOptions.isEmpty()) return rsvp(event, null)
        val sheet = GuestOptionsBottomSheetDialogFragment.newInstance(event.rsvpGuestAdditionalText)
        sheet.show(childFragmentManager, TAG_GUEST_OPTIONS)
        // Runs the sheet's show transaction now rather than later, so the sheet is attached before
        // showGuestOptions is called on it.
        childFragmentManager.executePendingTransactions()
        sheet.showGuestOptions(event.guestOptions) { option ->
            sheet.dismiss()
            rsvp(event, option)
        }
    }

    private fun rsvp(event: Event, guestOption: GuestOption?) {
        if (event.purchaseOptions.isEmpty()) viewModel.rsvp(event, guestOption)
        else (requireActivity() as EventsActivity).showPaymentOptions(event, guestOption)
    }

    companion object {
        private const val ARG_EVENT_CALENDAR_ID = "event_calendar_id"
        private const val ARG_EVENT_ID = "event_id"
        const val TAG_GUEST_OPTIONS = "guest_options"

        fun newInstance(eventCalendarId: String, eventId: String) = EventDetailsFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_EVENT_CALENDAR_ID, eventCalendarId)
                putString(ARG_EVENT_ID, eventId)
            }
        }
    }
}
