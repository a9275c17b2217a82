/*
 * Robolectric tests of the hourly reservation screen, which shows bookings in a week view, run
 * against the stubbed backend. The helpers post hourly reservations under any token, open the
 * screen and wait for its week view, build times relative to now, tap a free hour and accept the
 * picker's default range, and catch the next activity the screen starts. The tests cover how the
 * spaces list chooses between the hourly and overnight screens, the colour of each event, an
 * overlap caught on the device versus one refused by the server, a successful booking, paying for
 * a space, and a user who gets no picker.
 */
package com.garberen.android.ui.reservations;

import static com.garberen.android.StubSession.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.alamkanak.weekview.WeekViewEvent;
import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.garberen.android.model.ReservableSpace;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.views.TimeRangePickerDialogFragment;
import com.garberen.android.util.GsonProvider;
import com.garberen.android.util.ViewUtils;
import com.garberen.pollackshorescontainer.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReservationActivityTest extends BackendTest {
    /**
     * Books whole hours on a day counted from today. For example, (1, 14, 16) books tomorrow from
     * 14:00 to 16:00 with the party-hour option.
     */
    private void reserve(String token, String spaceId, int day, int from, int to) throws Exception {
        LocalDate date = LocalDate.now().plusDays(day);
        StubSession.call(backend, token, "POST", "reservations", new JSONObject().put("reservation", new JSONObject()
                .put("reservable_space_id", spaceId).put("starts_at", date.atTime(from, 0).toString())
                .put("ends_at", date.atTime(to, 0).toString()).put("purchase_option_id", "option-party-hour")));
    }

    private ReservationActivity open(String spaceId) throws InterruptedException {
        // The space is parsed with the app's Gson from the backend's own record, so it matches
        // what the list screen would pass.
        ReservableSpace space = GsonProvider.INSTANCE.getGson().fromJson(backend.find("reservable_spaces", spaceId).toString(), ReservableSpace.class);
        ReservationActivity activity = Robolectric.buildActivity(ReservationActivity.class,
                ReservationActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), space)).setup().get();
        // The screen is not used before its week view exists.
        settle(() -> activity.findViewById(R.id.week_view) != null);
        return activity;
    }

    private static Calendar at(int day, int hour) {
        // Only the minutes are cleared, so the seconds and milliseconds keep the current time's
        // values.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_YEAR, day);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        return time;
    }

    /** Taps a free hour and confirms the picker's default range. */
    private static TimeRangePickerDialogFragment tap(ReservationActivity activity, int day, int hour) throws InterruptedException {
        // Calls the week view's empty-slot handler directly, as if the user had tapped that hour.
        activity.onEmptyViewClicked(at(day, hour));
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        TimeRangePickerDialogFragment picker = (TimeRangePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return picker;
    }

    private static Intent home(ReservationActivity activity) throws InterruptedException {
        // A one-element array lets the lambda hand out the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void spacesListOpensTheMatchingScreen() throws Exception {
        StubSession.signIn(backend, "token-ana");
        ReservableSpacesActivity list = Robolectric.buildActivity(ReservableSpacesActivity.class).setup().get();
        LinearLayout spaces = list.findViewById(R.id.reservableSpacesList);
        // The list is filled in asynchronously, so the test waits for the four spaces before
        // tapping any of them.
        settle(() -> spaces.getChildCount() == 4);
        spaces.getChildAt(0).performClick();
        // The first space is hourly and the second is overnight, so each opens a different screen.
        assertEquals(ReservationActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        spaces.getChildAt(1).performClick();
        assertEquals(OvernightReservationActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bookAnHour() throws Exception {
        // Ben holds tomorrow from 14:00 to 16:00 and Ana holds the day after from 10:00 to 11:00,
        // giving one event of each kind.
        reserve("token-ben", "space-lounge", 1, 14, 16);
        StubSession.signIn(backend, "token-ana");
        reserve("token-ana", "space-lounge", 2, 10, 11);
        ReservationActivity activity = open("space-lounge");
        Calendar day = at(1, 12);
        // Calendar months start at zero, so one is added before asking the screen for that month's
        // events.
        List<WeekViewEvent> events = (List<WeekViewEvent>) activity.onMonthChange(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1);
        assertEquals(2, events.size());
        int primary = ViewUtils.getThemeColor(activity, R.attr.colorPrimary);
        for (WeekViewEvent event : events)
            assertEquals(event.getStartTime().get(Calendar.HOUR_OF_DAY) == 14 ? Color.parseColor("#FF9E9E9E") : primary, event.getColor());

        // 15:00 tomorrow falls inside Ben's booking, so the screen refuses with its own message
        // and leaves the picker showing.
        TimeRangePickerDialogFragment overlap = tap(activity, 1, 15);
        assertEquals("you cannot overlap other reservations", ShadowToast.getTextOfLatestToast());
        assertTrue(overlap.isAdded());
        overlap.dismiss();

        // This booking is posted after the screen has loaded its events, so the clash is reported
        // with the server's message rather than the screen's.
        reserve("token-ben", "space-lounge", 3, 12, 13);
        tap(activity, 3, 12);
        settle(() -> "That time overlaps another reservation.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("That time overlaps another reservation.", ShadowToast.getTextOfLatestToast());

        // 18:00 tomorrow is free, so the booking goes through and the screen opens the home screen
        // with a snackbar message.
        tap(activity, 1, 18);
        Intent home = home(activity);
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Your reservation is submitted.", home.getStringExtra("md.extras.snackbar_message"));
    }

    @Test
    public void paidSpaceAndFutureResident() throws Exception {
        StubSession.signIn(backend, "token-ana");
        ReservationActivity party = open("space-party");
        // The party space asks for payment, and no payment has been allowed yet, so the first
        // attempt is expected to fail.
        tap(party, 1, 18);
        settle(() -> party.findViewById(R.id.purchaseOptionsGroup) != null);
        ((RadioGroup) party.findViewById(R.id.purchaseOptionsGroup)).check(1);
        party.findViewById(R.id.purchaseOptionsButton).performClick();
        settle(() -> "Your payment could not be taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Your payment could not be taken.", ShadowToast.getTextOfLatestToast());
        backend.acceptPayments(true);
        party.findViewById(R.id.purchaseOptionsButton).performClick();
        assertEquals(HomeScreenActivity.class.getName(), home(party).getComponent().getClassName());
        // The accepted purchase is stored with its price as a formatted string.
        assertEquals("$25.00", backend.collection("purchases").getJSONObject(0).getString("price"));

        StubSession.signIn(backend, "token-ben");
        ReservationActivity future = open("space-lounge");
        // With Ben signed in, tapping a free hour must not open the range picker.
        future.onEmptyViewClicked(at(1, 12));
        // A condition that never holds gives pending work settle's full wait, so a dialog posted
        // late would already be in place when it is checked for.
        settle(() -> false);
        assertNull(future.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
