/*
 * Hosts the event screens for one calendar in R.id.eventsContent and moves between them. onCreate
 * reads the calendar id and an optional event id from the intent extras. observeEvents then
 * subscribes to the lazily created view model's loading, error, purchase-completed and calendar
 * LiveData. The calendar observer opens one event, a weekly list or a plain list. List taps come
 * back through onEventClick to openEventDetails, which adds either a details fragment or a payment
 * web page. showPaymentOptions adds a purchase options fragment, and errors and purchase
 * completions later reach that fragment by its tag. Back presses first step back in the web page,
 * and the activity finishes when one back stack entry is left.
 */
package com.garberen.android.ui.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.garberen.android.ViewIds;
import com.garberen.android.model.Event;
import com.garberen.android.model.EventCalendar;
import com.garberen.android.model.GuestOption;
import com.garberen.android.model.PurchaseOption;
import com.garberen.android.model.messaging.Messagable;
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsFragment;
import com.garberen.android.ui.sharedcomponents.PurchaseOptionsParams;
import com.garberen.android.util.BaseActivity;
import com.garberen.android.util.Logger;
import com.garberen.android.util.ViewUtils;
import com.garberen.pollackshorescontainer.R;

import java.util.HashMap;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EventsActivity extends BaseActivity implements OnEventClickListener {
    public static final Factory Companion = new Factory(null);
    private final String pageTitle = "";
    /**
     * Lazy, so the view model is created on the first getViewModel call, which comes from onCreate
     * after super.onCreate.
     */
    private final Lazy viewModelLazy = LazyKt.lazy(new ViewModelInitializer());
    /**
     * Set in onCreate only when the calendar extra is a String; openEventDetails needs it to build
     * the details fragment.
     */
    private String eventCalendarId;
    /**
     * Backing map for _$_findCachedViewById, created on first use.
     */
    private HashMap viewCache;

    private final class LoadingObserver implements Observer<Boolean> {
        LoadingObserver() {
        }

        @Override
        public final void onChanged(Boolean loading) {
            View progressBar = _$_findCachedViewById(ViewIds.eventsLoading);
            // The spinner is shown only for an explicit true; null and false hide it.
            progressBar.setVisibility(Intrinsics.areEqual(loading, Boolean.TRUE) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows each error as a toast and also tells the purchase options fragment, if one is shown,
     * that its purchase failed.
     */
    private final class ErrorObserver implements Observer<String> {
        ErrorObserver() {
        }

        @Override
        public final void onChanged(String message) {
            ViewUtils.showToast(EventsActivity.this, message);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAG_TAG_EVENT_PAYMENT");
            // The instanceof check also covers a missing fragment, and anything else under the tag
            // is ignored.
            if (!(fragment instanceof PurchaseOptionsFragment)) {
                fragment = null;
            }
            PurchaseOptionsFragment purchaseOptionsFragment = (PurchaseOptionsFragment) fragment;
            if (purchaseOptionsFragment != null) {
                purchaseOptionsFragment.onPurchaseFailed();
            }
        }
    }

    private final class PurchaseCompletedObserver implements Observer<Object> {
        PurchaseCompletedObserver() {
        }

        /**
         * The emitted value is not read; each emission removes the payment fragment if it is
         * present.
         */
        @Override
        public final void onChanged(Object completed) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAG_TAG_EVENT_PAYMENT");
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
        }
    }

    /**
     * Captures the ids from the intent so that later calendar emissions are handled with the same
     * routing choice.
     */
    private final class EventCalendarObserver implements Observer<EventCalendar> {
        final String calendarId;
        final String eventId;

        EventCalendarObserver(String calendarId, String eventId) {
            this.calendarId = calendarId;
            this.eventId = eventId;
        }

        @Override
        public final void onChanged(EventCalendar eventCalendar) {
            if (eventCalendar != null) {
                // With an event id, the list is skipped and that event opens directly. If the id
                // is not in the calendar, the calendar's list opens instead.
                if (eventId != null) {
                    Iterator it = eventCalendar.getEvents().iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            // Runs the same routing again with no event id, so the weekly or plain
                            // list branch takes over.
                            new EventCalendarObserver(calendarId, null).onChanged(eventCalendar);
                            return;
                        }
                        Object next = it.next();
                        // areEqual is null-safe, so an event with a null id never matches a
                        // non-null eventId.
                        if (Intrinsics.areEqual(((Event) next).getId(), eventId)) {
                            openEventDetails((Event) next);
                            return;
                        }
                    }
                } else if (eventCalendar.isWeekly()) {
                    // Reuses a fragment already registered under the tag, and the isAdded check
                    // keeps a repeated calendar emission from adding a second copy.
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAG_TAG_WEEKLY_EVENTS_LIST");
                    if (fragment == null) {
                        fragment = WeeklyEventListFragment.Companion.newInstance(calendarId);
                    }
                    if (!fragment.isAdded()) {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(R.id.eventsContent, fragment, "FRAG_TAG_WEEKLY_EVENTS_LIST");
                        transaction.addToBackStack("weekly_event_list");
                        transaction.commit();
                    }
                } else {
                    Fragment listFragment = getSupportFragmentManager().findFragmentByTag("FRAG_TAG_EVENTS_LIST");
                    if (listFragment == null) {
                        listFragment = EventListFragment.Companion.newInstance(calendarId);
                    }
                    if (!listFragment.isAdded()) {
                        FragmentTransaction listTransaction = getSupportFragmentManager().beginTransaction();
                        listTransaction.add(R.id.eventsContent, listFragment, "FRAG_TAG_EVENTS_LIST");
                        listTransaction.addToBackStack("event_list");
                        listTransaction.commit();
                    }
                }
            }
        }
    }

    /**
     * Scoped to this activity, which gives the same instance that EventListFragment gets through
     * requireActivity.
     */
    private final class ViewModelInitializer extends Lambda<EventsViewModel> implements Function0<EventsViewModel> {
        ViewModelInitializer() {
            super(0);
        }

        @Override
        public final EventsViewModel invoke() {
            return ViewModelProviders.of(EventsActivity.this).get(EventsViewModel.class);
        }
    }

    private final EventsViewModel getViewModel() {
        return (EventsViewModel) this.viewModelLazy.getValue();
    }

    /**
     * All four observers are bound to this activity's lifecycle and are registered once, from
     * onCreate.
     */
    private final void observeEvents(String calendarId, String eventId) {
        getViewModel().getLoading().observe(this, new LoadingObserver());
        getViewModel().getErrorMessage().observe(this, new ErrorObserver());
        getViewModel().getPurchaseCompleted().observe(this, new PurchaseCompletedObserver());
        getViewModel().loadEventCalendar(calendarId).observe(this, new EventCalendarObserver(calendarId, eventId));
    }

    /**
     * Details open unless payment is required and the URL is non-empty. For example, payment
     * required with an empty URL still opens details, and only payment required with a non-empty
     * URL opens the web page.
     */
    private final void openEventDetails(Event event) {
        if (!event.isNonmemberPaymentRequired() || event.getNonmemberPaymentUrl() == null
                || event.getNonmemberPaymentUrl().length() == 0) {
            String calendarId = this.eventCalendarId;
            if (calendarId == null) {
                Intrinsics.throwUninitializedPropertyAccessException("eventCalendarId");
                throw null;
            }
            EventDetailsFragment detailsFragment = EventDetailsFragment.Companion.newInstance(calendarId, event.getId());
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.eventsContent, detailsFragment, "FRAG_TAG_EVENT_DETAILS");
            transaction.addToBackStack("event_details");
            transaction.commit();
            return;
        }
        // The second argument becomes the web fragment's screen name.
        WebViewFragment webViewFragment = WebViewFragment.Companion.newInstance(event.getNonmemberPaymentUrl(), "Event Payment Required Nonmember");
        FragmentTransaction webTransaction = getSupportFragmentManager().beginTransaction();
        webTransaction.add(R.id.eventsContent, webViewFragment, "FRAG_TAG_EVENT_PAYMENT_REQUIRED");
        webTransaction.addToBackStack("event_payment_required");
        webTransaction.commit();
    }

    @Override
    public String getScreenName() {
        return this.pageTitle;
    }

    @Override
    public void onEventClick(Event event) {
        openEventDetails(event);
    }

    /**
     * Public entry point for starting a purchase. The selected option, together with the given
     * event and guest option, goes to purchaseEvent on the view model.
     */
    public final void showPaymentOptions(Event event, GuestOption guestOption) {
        final PurchaseOptionSelectedLambda selectedLambda = new PurchaseOptionSelectedLambda(event, guestOption);
        // Without an instructor the line is null and goes to PurchaseOptionsParams as null.
        String instructorLine = event.getInstructor() != null ? getString(R.string.events_instructor, event.getInstructor()) : null;
        PurchaseOptionsParams params = new PurchaseOptionsParams(event.getPurchaseOptions(), "Event Payment", R.string.purchase_options_price_display_event, event.getTitle(), event.getDateText(), instructorLine, event.getDescription(), R.string.bs_payment_button_rsvp);
        PurchaseOptionsFragment purchaseOptionsFragment = PurchaseOptionsFragment.Companion.newInstance(params);
        purchaseOptionsFragment.setOnPurchaseOptionSelected(selectedLambda);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This tag is how ErrorObserver and PurchaseCompletedObserver find the fragment later.
        transaction.add(R.id.eventsContent, purchaseOptionsFragment, "FRAG_TAG_EVENT_PAYMENT");
        transaction.addToBackStack("event_payment");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAG_TAG_EVENT_PAYMENT_REQUIRED");
        if (!(fragment instanceof WebViewFragment)) {
            fragment = null;
        }
        WebViewFragment webViewFragment = (WebViewFragment) fragment;
        if (webViewFragment != null && webViewFragment.canGoBack()) {
            webViewFragment.goBack();
            return;
        }
        // At one entry only the first screen added by the calendar observer is left. Finishing
        // here, instead of popping, avoids an empty container. For example, list then details
        // gives two entries: the first back pops details and the second finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean shouldTrackScreen() {
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Object calendarExtra;
        super.onCreate(bundle);
        setContentView(R.layout.activity_events);
        Intent intent = getIntent();
        // A missing or non-String calendar id is logged and the activity finishes. No observers
        // are registered then.
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            calendarExtra = extras.get("md.extras.event_calendar_id");
        } else {
            calendarExtra = null;
        }
        String eventId = null;
        // A non-String value under the key counts as missing.
        if (!(calendarExtra instanceof String)) {
            calendarExtra = null;
        }
        String calendarId = (String) calendarExtra;
        if (calendarId == null) {
            Logger.log(getClass().getSimpleName() + " started with invalid or missing extra md.extras.event_calendar_id");
            finish();
        }
        if (calendarId != null) {
            this.eventCalendarId = calendarId;
            if (extras != null) {
                // The event id is optional, and its null default sends the calendar observer to a
                // list.
                eventId = extras.getString("md.extras.event_id", null);
            }
            observeEvents(calendarId, eventId);
        }
    }

    /**
     * Caches views by id. A null lookup result is stored too, but reading it back gives null, so
     * the next call searches again.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View found = findViewById(id);
        this.viewCache.put(Integer.valueOf(id), found);
        return found;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Sets the event id extra as well, so the activity opens that event when it is in the
         * calendar.
         */
        public final Intent createMessagableIntent(Context context, Messagable messagable) {
            return new Intent(context, EventsActivity.class).putExtra("md.extras.event_calendar_id", messagable.getEventCalendarId()).putExtra("md.extras.event_id", messagable.getMessagableId());
        }

        public final Intent createIntent(Context context, String calendarId) {
            Intent intent = new Intent(context, EventsActivity.class);
            intent.putExtra("md.extras.event_calendar_id", calendarId);
            return intent;
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Captures the event and guest option from showPaymentOptions, so the purchase fragment only
     * has to supply the chosen option.
     */
    private final class PurchaseOptionSelectedLambda extends Lambda implements Function1 {
        final Event event;
        final GuestOption guestOption;

        PurchaseOptionSelectedLambda(Event event, GuestOption guestOption) {
            super(1);
            this.event = event;
            this.guestOption = guestOption;
        }

        public final void invoke(PurchaseOption purchaseOption) {
            EventsActivity.this.getViewModel().purchaseEvent(this.event, this.guestOption, purchaseOption);
        }

        @Override
        public Object invoke(Object purchaseOption) {
            invoke((PurchaseOption) purchaseOption);
            return Unit.INSTANCE;
        }
    }
}
