/*
 * Lists the events of one calendar, whose id comes from the fragment arguments. It observes that
 * calendar through the activity-scoped EventsViewModel and updates the title and rows on each new
 * value. Row taps go to the activity when it implements OnEventClickListener and are ignored
 * otherwise.
 */
package com.garberen.android.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.garberen.android.util.BaseFragment
import com.garberen.pollackshorescontainer.R

/** The classes of a weekly calendar; the host opens the one tapped. */
class WeeklyEventListFragment : BaseFragment() {
    /**
     * The adapter is a field of the fragment, so it outlives the view and keeps its list while the
     * view is recreated.
     */
    private val adapter = EventListAdapter { event -> (activity as? OnEventClickListener)?.onEventClick(event) }

    override fun getScreenName() = "Weekly Events List"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_weekly_event_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.weeklyEventsRecycler).adapter = adapter
        // A missing calendar id throws here through the !! operator.
        val calendarId = requireArguments().getString(ARG_EVENT_CALENDAR_ID)!!
        ViewModelProviders.of(requireActivity()).get(EventsViewModel::class.java).loadEventCalendar(calendarId)
            .observe(viewLifecycleOwner, Observer { calendar ->
                view.findViewById<TextView>(R.id.weeklyEventsTitle).text = calendar.name
                adapter.setEvents(calendar.events)
            })
    }

    override fun onDestroyView() {
        // Detaching the adapter lets the RecyclerView be released while the adapter held by the
        // fragment lives on.
        requireView().findViewById<RecyclerView>(R.id.weeklyEventsRecycler).adapter = null
        super.onDestroyView()
    }

    companion object {
        private const val ARG_EVENT_CALENDAR_ID = "event_calendar_id"

        fun newInstance(eventCalendarId: String) = WeeklyEventListFragment().apply {
            arguments = Bundle().apply { putString(ARG_EVENT_CALENDAR_ID, eventCalendarId) }
        }
    }
}
