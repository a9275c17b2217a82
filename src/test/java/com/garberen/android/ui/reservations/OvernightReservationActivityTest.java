/*
 * Robolectric tests that drive the overnight reservation screen against the stubbed backend of
 * BackendTest, signed in as Ana. Ben's bookings are posted straight to the backend so that the
 * screen has nights to block. open() builds the screen from the backend's own space record and
 * waits until the start picker holds the disabled days. The picker, pick and reserve helpers then
 * fill in the two dates and tap Reserve. The tests check which nights are blocked, the stored
 * start and end, the 1-to-3-night limit, and a refused payment followed by a successful retry.
 */
package com.garberen.android.ui.reservations;

import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.garberen.android.model.ReservableSpace;
import com.garberen.android.util.GsonProvider;
import com.garberen.pollackshorescontainer.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class OvernightReservationActivityTest extends BackendTest {
    @Before
    public void setUp() throws Exception {
        // Every test acts as Ana, so the reservations that Ben posts with his own token belong to
        // another resident.
        StubSession.signIn(backend, "token-ana");
    }

    /**
     * Dates are counted from today so the tests never age. For example, day(0) is today and day(3)
     * is three days on.
     */
    private static LocalDate day(int fromToday) {
        return LocalDate.now().plusDays(fromToday);
    }

    /**
     * Posts a nightly reservation for Ben through the stub session without touching the UI. Each
     * given LocalDate becomes one entry of the dates array, and every space gets the same purchase
     * option.
     */
    private void reserveAsBen(String spaceId, LocalDate... nights) throws Exception {
        StubSession.call(backend, "token-ben", "POST", "reservations", new JSONObject().put("reservation", new JSONObject()
                .put("reservable_space_id", spaceId).put("dates", new JSONArray(nights)).put("purchase_option_id", "option-cabana-night")));
    }

    /** The screen of a space once its reservations (there must be some) have reached the pickers. */
    private OvernightReservationActivity open(String spaceId) throws Exception {
        // The stored JSON record is run through the app's own Gson, so the screen gets a
        // ReservableSpace parsed the same way the app parses one.
        ReservableSpace space = GsonProvider.INSTANCE.getGson().fromJson(backend.find("reservable_spaces", spaceId).toString(), ReservableSpace.class);
        // setup() takes the activity through create, start and resume before the test touches its
        // views.
        OvernightReservationActivity activity = Robolectric.buildActivity(OvernightReservationActivity.class,
                OvernightReservationActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), space)).setup().get();
        // The private field is read by reflection, so renaming startDatePickerDialog in the
        // activity breaks this helper.
        Field startPicker = OvernightReservationActivity.class.getDeclaredField("startDatePickerDialog");
        startPicker.setAccessible(true);
        // A non-null getDisabledDays() is the sign that the loaded reservations reached the
        // picker, which is why the space must already have some.
        waitFor(() -> {
            try {
                return ((DatePickerDialog) startPicker.get(activity)).getDisabledDays() != null;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so a reflection failure is rethrown
                // as a test failure.
                throw new AssertionError(e);
            }
        });
        return activity;
    }

    private static DatePickerDialog picker(OvernightReservationActivity activity, int icon, String tag) throws InterruptedException {
        // Tapping the icon is what shows the picker; the helper then waits for the fragment to be
        // added under the given tag.
        activity.findViewById(icon).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static boolean disabled(DatePickerDialog dialog, LocalDate date) {
        // The picker counts months from zero while LocalDate counts from one. For example, 5 March
        // becomes (year, 2, 5).
        return dialog.isOutOfRange(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
    }

    private static void pick(DatePickerDialog dialog, LocalDate date) {
        // Selecting a day alone does not report it, so the date listener is then fired by hand to
        // stand in for confirming the picker.
        dialog.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.notifyOnDateListener();
        // Dismissing frees the screen before the other picker is opened under its own tag.
        dialog.dismiss();
    }

    /** Picks the first night and the checkout day, then taps Reserve. */
    private static void reserve(OvernightReservationActivity activity, LocalDate firstNight, LocalDate checkout) throws InterruptedException {
        // The first night is picked before the checkout day, the same order the tests use when
        // they drive the pickers by hand.
        pick(picker(activity, R.id.startDateIcon, "StartDatePicker"), firstNight);
        pick(picker(activity, R.id.endDateIcon, "EndDatePicker"), checkout);
        ((Toolbar) activity.findViewById(R.id.basicToolbar)).getMenu().performIdentifierAction(R.id.menuItemBookReservation, 0);
    }

    @Test
    public void reserveNights() throws Exception {
        // Ben holds the nights of day(3) and day(4), so only those two nights should be blocked in
        // Ana's start picker.
        reserveAsBen("space-guest-suite", day(3), day(4));
        OvernightReservationActivity activity = open("space-guest-suite");
        DatePickerDialog start = picker(activity, R.id.startDateIcon, "StartDatePicker");
        assertTrue(disabled(start, day(3)));
        assertTrue(disabled(start, day(4)));
        // day(5) stays free because Ben checks out that morning.
        assertFalse(disabled(start, day(5)));
        pick(start, day(1));

        DatePickerDialog end = picker(activity, R.id.endDateIcon, "EndDatePicker");
        // Once day(1) is picked as the first night, the checkout picker is expected to highlight
        // exactly two days.
        assertEquals(2, end.getHighlightedDays().length);
        // day(3) can still be picked as a checkout day even though Ben sleeps there that night,
        // because a stay from day(1) to day(3) uses only the nights of day(1) and day(2).
        assertFalse(disabled(end, day(3)));
        pick(end, day(3));
        ((Toolbar) activity.findViewById(R.id.basicToolbar)).getMenu().performIdentifierAction(R.id.menuItemBookReservation, 0);
        // The screen closes only after the backend accepts the reservation, and it returns
        // RESULT_OK to its caller.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Your stay is reserved.", ShadowToast.getTextOfLatestToast());
        JSONArray stored = backend.collection("reservations");
        // The new reservation is expected at index 1, after Ben's. Both ends are stored at
        // midnight, and the end is the checkout day rather than the last night.
        assertEquals(day(1).atStartOfDay().toString(), stored.getJSONObject(1).getString("starts_at"));
        assertEquals(day(3).atStartOfDay().toString(), stored.getJSONObject(1).getString("ends_at"));

        OvernightReservationActivity tooLong = open("space-guest-suite");
        // day(10) to day(14) is four nights, one over the limit, so the screen must refuse and
        // stay open.
        reserve(tooLong, day(10), day(14));
        waitFor(() -> "A stay is 1 to 3 nights.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("A stay is 1 to 3 nights.", ShadowToast.getTextOfLatestToast());
        assertFalse(tooLong.isFinishing());
    }

    @Test
    public void payForAStay() throws Exception {
        // Payments are accepted only while Ben's booking is made, so Ana's first payment is
        // refused.
        backend.acceptPayments(true);
        reserveAsBen("space-cabana", day(20));
        backend.acceptPayments(false);
        OvernightReservationActivity activity = open("space-cabana");
        // A single night from day(1) to day(2), well clear of Ben's night on day(20).
        reserve(activity, day(1), day(2));
        waitFor(() -> activity.findViewById(R.id.purchaseOptionsGroup) != null);
        RadioGroup options = activity.findViewById(R.id.purchaseOptionsGroup);
        // The first purchase option shows the nightly price of the cabana.
        assertEquals("Per night: $40.00", ((RadioButton) options.getChildAt(0)).getText().toString());
        // RadioGroup.check takes a view id, so this picks the radio button whose id is 1, not the
        // second child.
        options.check(1);
        activity.findViewById(R.id.purchaseOptionsButton).performClick();
        // The pay button is disabled while a payment is in flight, so its coming back on marks the
        // end of the refused attempt.
        waitFor(() -> activity.findViewById(R.id.purchaseOptionsButton).isEnabled());
        assertEquals("Your payment could not be taken.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.purchaseOptionsButton).isEnabled());
        // The count is still one, so the refused payment stored no purchase.
        assertEquals(1, backend.collection("purchases").length());

        backend.acceptPayments(true);
        activity.findViewById(R.id.purchaseOptionsButton).performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The retry stores a purchase at index 1, and its "for" block carries the stay's start at
        // midnight of the first night.
        assertEquals(day(1).atStartOfDay().toString(), backend.collection("purchases").getJSONObject(1).getJSONObject("for").getString("starts_at"));
    }
}
