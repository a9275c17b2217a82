/*
 * Drives EventsActivity against the backend through calendar lists, an event opened from a
 * messagable, RSVPs, an in-app payment and a web payment page. The helpers keep running the main
 * looper until backend answers fill a list or an EventDetailsFragment shows the wanted title, and
 * they lay lists out so their rows exist to read and tap. rsvpPayAndPayOnTheWeb is one flow on a
 * single activity: each back press returns to the list before the next event is opened. Between
 * steps the test reads backend collections directly and switches acceptPayments to change how the
 * backend answers.
 */
package com.garberen.android.ui.events;

import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.garberen.android.model.Event;
import com.garberen.android.util.GsonProvider;
import com.garberen.pollackshorescontainer.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest extends BackendTest {
    /**
     * Each test starts signed in, so EventsActivity fetches as that resident.
     */
    @Before
    public void setUp() throws Exception {
        StubSession.signIn(backend, "token-ana");
    }

    private static EventsActivity open(Intent intent) {
        return Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
    }

    private static EventsActivity openCalendar(String calendarId) {
        return open(EventsActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), calendarId));
    }

    /** The list once it shows this many rows, laid out. */
    private static RecyclerView list(EventsActivity activity, int id, int rows) throws InterruptedException {
        // Polls until the adapter holds exactly rows items, then lays the list out at 1080x1920 so
        // getChildAt returns bound rows. If the count never matches, waitFor stops after its loop
        // and the list is still laid out and returned.
        waitFor(() -> {
            RecyclerView list = activity.findViewById(id);
            return list != null && list.getAdapter().getItemCount() == rows;
        });
        RecyclerView list = activity.findViewById(id);
        StubSession.layOut(list, 1920);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The details view of the event with this title, once it shows. */
    private static View details(EventsActivity activity, String title) throws InterruptedException {
        // A one-element array lets the lambda hand the match out, since captured locals must be
        // effectively final.
        View[] found = new View[1];
        waitFor(() -> {
            // Every poll scans all fragments, and when more than one details view shows the title,
            // the last one found is kept.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
                if (fragment instanceof EventDetailsFragment && fragment.getView() != null
                        && text(fragment.getView(), R.id.eventDetailsTitle).equals(title))
                    found[0] = fragment.getView();
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void calendarsShowTheirLists() throws Exception {
        // The fitness calendar fills the weekly recycler with 2 rows, Sunrise Yoga first.
        RecyclerView weekly = list(openCalendar("calendar-fitness"), R.id.weeklyEventsRecycler, 2);
        assertEquals("Sunrise Yoga", text(weekly.getChildAt(0), R.id.eventRowTitle));

        EventsActivity social = openCalendar("calendar-social");
        // The social calendar's adapter holds 3 items. Row 0 holds both the featured event and the
        // "More events" header, so the plain event rows start at index 1.
        RecyclerView events = list(social, R.id.eventsListRecycler, 3);
        assertEquals("Wine Tasting", text(events.getChildAt(0), R.id.eventsFeaturedTitle));
        assertEquals("More events", text(events.getChildAt(0), R.id.eventsHeaderText));
        assertEquals("Rooftop Potluck", text(events.getChildAt(1), R.id.eventRowTitle));
        assertEquals(View.GONE, social.findViewById(R.id.eventsListEmpty).getVisibility());

        EventsActivity workshops = openCalendar("calendar-workshops");
        // The workshops list holds one adapter item, yet the test expects the empty view to become
        // visible.
        list(workshops, R.id.eventsListRecycler, 1);
        waitFor(() -> workshops.findViewById(R.id.eventsListEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, workshops.findViewById(R.id.eventsListEmpty).getVisibility());
    }

    @Test
    public void aMessagableOpensItsEvent() throws Exception {
        // Builds the Event model from the backend's stored record with the app's own Gson, so the
        // intent carries what the app would parse.
        Event yoga = GsonProvider.INSTANCE.getGson().fromJson(backend.find("events", "event-yoga").toString(), Event.class);
        EventsActivity activity = open(EventsActivity.Companion.createMessagableIntent(RuntimeEnvironment.getApplication(), yoga));
        View details = details(activity, "Sunrise Yoga");
        assertEquals("With Maya Lin", text(details, R.id.eventDetailsInstructor));

        // The event_id extra names an event the backend lacks, and the activity still shows the
        // social calendar's full list of 3 items.
        EventsActivity gone = open(EventsActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "calendar-social")
                .putExtra("md.extras.event_id", "event-gone"));
        assertEquals(3, list(gone, R.id.eventsListRecycler, 3).getAdapter().getItemCount());
    }

    /**
     * Counts the RSVP records the backend holds. JSONException is rethrown as AssertionError so
     * this fits inside a BooleanSupplier.
     */
    private int rsvpCount() {
        try {
            return backend.collection("rsvps").length();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Precondition: some EventDetailsFragment is showing the guest options sheet; otherwise sheet
     * stays null and requireView throws. The sheet is looked up in the details fragment's child
     * fragment manager.
     */
    private static void chooseGuest(EventsActivity activity, String label) {
        GuestOptionsBottomSheetDialogFragment sheet = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof EventDetailsFragment && fragment.getChildFragmentManager().findFragmentByTag(EventDetailsFragment.TAG_GUEST_OPTIONS) != null)
                sheet = (GuestOptionsBottomSheetDialogFragment) fragment.getChildFragmentManager().findFragmentByTag(EventDetailsFragment.TAG_GUEST_OPTIONS);
        LinearLayout rows = sheet.requireView().findViewById(R.id.guestOptionsContainer);
        // Each row is treated as a TextView, and every row whose text equals the label is clicked.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(label))
                rows.getChildAt(i).performClick();
    }

    @Test
    public void rsvpPayAndPayOnTheWeb() throws Exception {
        EventsActivity activity = openCalendar("calendar-social");
        RecyclerView events = list(activity, R.id.eventsListRecycler, 3);
        // Index 1 is the first plain event row (Rooftop Potluck), because index 0 holds the
        // featured event.
        events.getChildAt(1).performClick();
        View potluck = details(activity, "Rooftop Potluck");
        potluck.findViewById(R.id.eventDetailsRsvpButton).performClick();
        chooseGuest(activity, "My household");
        // The backend already holds one RSVP, so a count of 2 means the new one was stored, and
        // index 1 is that new one.
        waitFor(() -> rsvpCount() == 2);
        assertEquals("guest-family", backend.collection("rsvps").getJSONObject(1).getString("guest_option_id"));
        // Once the RSVP is confirmed, the button turns disabled and reads "You are going".
        waitFor(() -> !potluck.findViewById(R.id.eventDetailsRsvpButton).isEnabled());
        assertEquals("You are going", text(potluck, R.id.eventDetailsRsvpButton));

        // Back returns to the list, so the rows captured earlier in events can be tapped again.
        activity.onBackPressed();
        events.getChildAt(0).findViewById(R.id.eventsFeaturedTitle).performClick();
        View wine = details(activity, "Wine Tasting");
        wine.findViewById(R.id.eventDetailsRsvpButton).performClick();
        chooseGuest(activity, "Me and one guest");
        // Choosing a guest option for Wine Tasting leads to the purchase options instead of a
        // direct RSVP.
        waitFor(() -> activity.findViewById(R.id.purchaseOptionsGroup) != null);
        ((RadioGroup) activity.findViewById(R.id.purchaseOptionsGroup)).check(1);
        // The backend first refuses the payment: a toast shows and the button is enabled again for
        // another try. After acceptPayments(true), the second click succeeds and the payment
        // fragment is removed.
        activity.findViewById(R.id.purchaseOptionsButton).performClick();
        waitFor(() -> "Your payment could not be taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.purchaseOptionsButton).isEnabled());
        backend.acceptPayments(true);
        activity.findViewById(R.id.purchaseOptionsButton).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAG_TAG_EVENT_PAYMENT") == null);
        // The first purchase record names the wine event and the plus-one guest option chosen
        // above.
        JSONObject purchase = backend.collection("purchases").getJSONObject(0);
        assertEquals("event-wine", purchase.getJSONObject("for").getString("event_id"));
        assertEquals("guest-plus-one", purchase.getJSONObject("for").getString("guest_option_id"));

        activity.onBackPressed();
        // The third row opens a web view payment page instead of the in-app flow.
        list(activity, R.id.eventsListRecycler, 3).getChildAt(2).performClick();
        waitFor(() -> activity.findViewById(R.id.webViewFragmentWebView) != null);
        WebView web = activity.findViewById(R.id.webViewFragmentWebView);
        ShadowWebView shadowWeb = shadowOf(web);
        // The web view loads the backend's payment page for the event and sends the resident's
        // token as a header.
        assertEquals(backend.endpoint() + "events/event-gala/payment", shadowWeb.getLastLoadedUrl());
        assertEquals("token-ana", shadowWeb.getLastAdditionalHttpHeaders().get("X-Mobile-Doorman-Token"));
        // Fetches the same page directly to confirm it holds the title and the tel and mailto
        // links that the web view client is then asked about.
        String page = StubSession.fetch(backend, "token-ana", "GET", "events/event-gala/payment", null);
        assertTrue(page, page.contains("<h1>Winter Gala</h1>") && page.contains("href=\"tel:555-123-0000\"")
                && page.contains("href=\"mailto:events@pollackshores.example\""));
        // A tel link becomes an ACTION_DIAL intent and a mailto link becomes an email intent
        // carrying the address in EXTRA_EMAIL. Both return true, while an https link returns false
        // so the web view loads it itself.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "tel:555-123-0000"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "mailto:events@pollackshores.example"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("events@pollackshores.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/"));

        // With history, back only calls goBack on the web view. Without history, back removes the
        // payment-required fragment.
        shadowWeb.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        shadowWeb.setCanGoBack(false);
        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FRAG_TAG_EVENT_PAYMENT_REQUIRED") == null);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FRAG_TAG_EVENT_PAYMENT_REQUIRED"));
    }
}
