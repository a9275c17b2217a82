/*
 * Shows the events of one calendar in a RecyclerView and passes taps on them to the host activity.
 * onCreate reads the calendar id from the arguments, and onAttach requires the host to implement
 * OnEventClickListener. onViewCreated attaches the concat adapter, and onActivityCreated
 * subscribes to that calendar on the view model shared with the activity. Each calendar update
 * gives the featured event and its header text to eventsAdapter, and gives the event list to
 * eventListAdapter. Taps on a listed or featured event reach the listener only while the fragment
 * is attached. The back callback forwards to the activity's back press.
 */
package com.garberen.android.ui.events;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.garberen.android.ViewIds;
import com.garberen.android.model.Event;
import com.garberen.android.model.EventCalendar;
import com.garberen.android.util.BaseFragment;
import com.garberen.pollackshorescontainer.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EventListFragment extends BaseFragment {
    public static final Factory Companion = new Factory(null);
    /**
     * Never filled in this class; it is only cleared when the view is destroyed.
     */
    private HashMap viewCache;
    /**
     * Set in onCreate from the arguments, and read in onActivityCreated to load the calendar.
     */
    private String eventCalendarId;
    /**
     * Set in onAttach and cleared in onDetach, so a tap while detached does nothing.
     */
    private OnEventClickListener listener;

    private final String screenName = "Events List";
    /**
     * Kept as its own field as well as being passed into eventsAdapter, so calendar updates can
     * call setEvents on it directly.
     */
    private final EventListAdapter eventListAdapter = new EventListAdapter(new EventClickLambda());
    /**
     * Gets the list adapter, a back callback and a featured-event callback that calls the same
     * listener as list taps.
     */
    private final ConcatEventsAdapter eventsAdapter = new ConcatEventsAdapter(eventListAdapter, new BackPressLambda(), new FeaturedEventClickLambda());

    final class EventClickLambda extends Lambda implements Function1 {
        EventClickLambda() {
            super(1);
        }

        public final void invoke(Event event) {
            OnEventClickListener clickListener = listener;
            if (clickListener != null) {
                clickListener.onEventClick(event);
            }
        }

        /**
         * Generic Function1 bridge that casts the argument to Event and returns Unit, as Kotlin
         * callers expect.
         */
        @Override
        public Object invoke(Object event) {
            invoke((Event) event);
            return Unit.INSTANCE;
        }
    }

    final class BackPressLambda extends Lambda implements Function0 {
        BackPressLambda() {
            super(0);
        }

        /**
         * getActivity is null once the fragment is detached, and then the back request is dropped.
         */
        public final void onBack() {
            ComponentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }

        @Override
        public Object invoke() {
            onBack();
            return Unit.INSTANCE;
        }
    }

    final class FeaturedEventClickLambda extends Lambda implements Function1 {
        FeaturedEventClickLambda() {
            super(1);
        }

        public final void invoke(Event event) {
            OnEventClickListener clickListener = listener;
            if (clickListener != null) {
                clickListener.onEventClick(event);
            }
        }

        @Override
        public Object invoke(Object event) {
            invoke((Event) event);
            return Unit.INSTANCE;
        }
    }

    /**
     * Receives the calendar loaded for eventCalendarId; updates arrive only while the fragment's
     * view lifecycle is active.
     */
    final class EventCalendarObserver implements Observer<EventCalendar> {
        EventCalendarObserver() {
        }

        @Override
        public final void onChanged(EventCalendar calendar) {
            int headerRes;

            // A null calendar, or a missing view, leaves the adapters and the empty label as they
            // were.
            if (calendar != null) {
                View view = getView();
                if (view != null) {
                    ConcatEventsAdapter adapter = getEventsAdapter();
                    Event featuredEvent = calendar.getFeaturedEvent();
                    // areEqual against Boolean.TRUE treats a null hasFeatured like false, so a
                    // null or false value picks the upcoming header and only true picks the
                    // featured header.
                    if (Intrinsics.areEqual(calendar.getHasFeatured(), Boolean.TRUE)) {
                        headerRes = R.string.events_featured_header;
                    } else {
                        headerRes = R.string.events_upcoming_header;
                    }
                    adapter.setFeaturedEvent(featuredEvent, getString(headerRes));
                    getEventListAdapter().setEvents(calendar.getEvents());
                    TextView textView = (TextView) view.findViewById(ViewIds.eventsListEmpty);
                    // The empty label shows only when the event list is empty.
                    textView.setVisibility(calendar.getEvents().isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private final EventListAdapter getEventListAdapter() {
        return this.eventListAdapter;
    }

    private final ConcatEventsAdapter getEventsAdapter() {
        return this.eventsAdapter;
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The view model is scoped to the activity, so this fragment shares the EventsViewModel
        // instance that EventsActivity uses. The observer is tied to the lifecycle of this
        // fragment's view, so a recreated view does not add a second one.
        EventsViewModel eventsViewModel = ViewModelProviders.of(requireActivity()).get(EventsViewModel.class);
        String calendarId = this.eventCalendarId;
        if (calendarId != null) {
            eventsViewModel.loadEventCalendar(calendarId).observe(getViewLifecycleOwner(), new EventCalendarObserver());
        } else {
            // Kotlin's uninitialized-property check throws, so the throw null after it is never
            // reached.
            Intrinsics.throwUninitializedPropertyAccessException("eventCalendarId");
            throw null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnEventClickListener) {
            this.listener = (OnEventClickListener) context;
            return;
        }
        // The host context must implement OnEventClickListener, so any other host fails at attach
        // time.
        throw new ClassCastException(context + " must implement OnEventClickListener");
    }

    @Override
    public void onCreate(Bundle bundle) {
        String calendarId;
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        // A missing arguments bundle and a missing or null id both end in the same
        // IllegalStateException.
        if (arguments != null && (calendarId = arguments.getString("event_calendar_id")) != null) {
            this.eventCalendarId = calendarId;
        } else {
            throw new IllegalStateException("event_calendar_id not passed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return layoutInflater.inflate(R.layout.fragment_event_list, viewGroup, false);
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.eventsListRecycler);
        // Both adapters are fields and outlive the view. Each new view's RecyclerView is attached
        // to the same adapter instance, and onDestroyView detaches it again.
        recyclerView.setAdapter(this.eventsAdapter);
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        ((RecyclerView) requireView().findViewById(ViewIds.eventsListRecycler)).setAdapter(null);
        super.onDestroyView();
        clearViewCache();
    }

    public static final class Factory {
        private Factory() {
        }

        public final EventListFragment newInstance(String calendarId) {
            EventListFragment eventListFragment = new EventListFragment();
            Bundle bundle = new Bundle();
            // Uses the same key that onCreate reads back.
            bundle.putString("event_calendar_id", calendarId);
            eventListFragment.setArguments(bundle);
            return eventListFragment;
        }

        /**
         * Synthetic constructor used only by the Companion initializer, which passes null.
         */
        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
