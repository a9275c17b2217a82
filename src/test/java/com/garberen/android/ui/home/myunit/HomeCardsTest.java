/*
 * Renders the home cards one after another into a plain LinearLayout from the signed-in resident's
 * data. It then checks their text, visibility, tags and callbacks. Each render appends one card,
 * so card i is child i in render order. A second test fetches a move-in report through the
 * Retrofit API, saves its session in Application, and checks that the room and summary screens
 * built afterwards show that session.
 */
package com.garberen.android.ui.home.myunit;

import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garberen.android.Application;
import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.garberen.android.api.moveinreports.MoveInReportApi;
import com.garberen.android.model.User;
import com.garberen.android.ui.events.EventsActivity;
import com.garberen.android.ui.home.myunit.cards.EventsCard;
import com.garberen.android.ui.home.myunit.cards.MaintenanceRequestsCard;
import com.garberen.android.ui.home.myunit.cards.MaintenanceReviewCard;
import com.garberen.android.ui.home.myunit.cards.RentCard;
import com.garberen.android.ui.home.myunit.cards.SurveyCard;
import com.garberen.android.ui.home.myunit.cards.VisitorsCard;
import com.garberen.android.ui.moveinreport.MoveInReportRoomActivity;
import com.garberen.android.ui.moveinreport.summary.MoveInReportSummaryActivity;
import com.garberen.pollackshorescontainer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest extends BackendTest {
    private AppCompatActivity activity;
    private LinearLayout layout;
    private User user;

    @Before
    public void setUp() throws Exception {
        StubSession.signIn(backend, "token-ana");
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        layout = new LinearLayout(activity);
        activity.setContentView(layout);
        // The current user is read after sign-in, so it holds the data of the resident the cards
        // render.
        user = Application.getInstance().getCurrentUser();
    }

    /**
     * Joins the text of every row of the card at that child index, each followed by a newline, so
     * a single-row card reads as that row plus a newline.
     */
    private String rows(int card) {
        StringBuilder text = new StringBuilder();
        LinearLayout rows = layout.getChildAt(card).findViewById(R.id.homeCardRows);
        for (int i = 0; i < rows.getChildCount(); i++)
            text.append(((TextView) rows.getChildAt(i)).getText()).append('\n');
        return text.toString();
    }

    @Test
    public void cardsShowTheirDataAndCallBack() {
        List<String> calls = new ArrayList<>();
        // Render order fixes the child index: survey 0, rent 1, visitors 2, maintenance requests
        // 3, review 4, events 5.
        SurveyCard.INSTANCE.render(user.getSurveyCardData(), layout, id -> { calls.add("survey " + id); return Unit.INSTANCE; });
        // false is passed for this flag, and with it the rent card's action is expected to be
        // GONE.
        RentCard.INSTANCE.render(user.getRentCardData(), layout, false, () -> { calls.add("pay"); return Unit.INSTANCE; });
        VisitorsCard.INSTANCE.render(user.getVisitors(), layout, () -> { calls.add("visitor"); return Unit.INSTANCE; });
        // The first callback is a no-op; only the row callback is logged, with the request's
        // message thread uuid.
        MaintenanceRequestsCard.INSTANCE.render(user.getMaintenanceRequests(), layout, () -> Unit.INSTANCE,
                request -> { calls.add("request " + request.getMessageThreadUuid()); return Unit.INSTANCE; });
        MaintenanceReviewCard.INSTANCE.render(user.getMaintenanceReviews().get(0), layout);
        EventsCard.INSTANCE.render(user.getRsvps(), layout);

        assertEquals("Tell us about the amenities", ((TextView) layout.getChildAt(0).findViewById(R.id.homeCardTitle)).getText().toString());
        // Clicks run interleaved with the checks, so calls fills in click order: survey, then
        // visitor, then the maintenance row.
        layout.getChildAt(0).findViewById(R.id.homeCardAction).performClick();
        assertEquals("$1,850.00 due January 1\n", rows(1));
        assertEquals(android.view.View.GONE, layout.getChildAt(1).findViewById(R.id.homeCardAction).getVisibility());
        assertEquals("Lucia Reyes, December 20\n", rows(2));
        layout.getChildAt(2).findViewById(R.id.homeCardAction).performClick();
        ((LinearLayout) layout.getChildAt(3).findViewById(R.id.homeCardRows)).getChildAt(0).performClick();
        assertEquals("[survey user-survey-amenities, visitor, request thread-faucet]", calls.toString());
        // The review card is found by its tag, and its id holder's tag carries the review's
        // history id.
        assertEquals("MaintenanceReviewCard", layout.getChildAt(4).getTag());
        assertEquals("history-faucet", layout.getChildAt(4).findViewById(R.id.maintenanceReviewIdHolder).getTag());

        ((LinearLayout) layout.getChildAt(5).findViewById(R.id.homeCardRows)).getChildAt(0).performClick();
        // Tapping an event row starts EventsActivity with the calendar id in the
        // md.extras.event_calendar_id extra.
        Intent events = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), events.getComponent().getClassName());
        assertEquals("calendar-fitness", events.getStringExtra("md.extras.event_calendar_id"));
    }

    @Test
    public void moveInReportScreensShowTheSavedSession() throws Exception {
        // Retrofit calls back asynchronously, so the body is handed across through an
        // AtomicReference that waitFor checks.
        AtomicReference<MoveInReportApi.MoveInReportResponse> report = new AtomicReference<>();
        MoveInReportApi.Companion.getInstance().getMoveInReport("report-ana").enqueue(new retrofit2.Callback<MoveInReportApi.MoveInReportResponse>() {
            public void onResponse(retrofit2.Call<MoveInReportApi.MoveInReportResponse> call, Response<MoveInReportApi.MoveInReportResponse> response) {
                report.set(response.body());
            }

            public void onFailure(retrofit2.Call<MoveInReportApi.MoveInReportResponse> call, Throwable t) {
                // A failed call becomes an AssertionError rather than leaving the body unset.
                throw new AssertionError(t);
            }
        });
        waitFor(() -> report.get() != null);
        Application.getInstance().saveSession(report.get().getSession());
        // Both screens are built without an intent, so their text is expected to come from the
        // session saved just above.
        MoveInReportRoomActivity rooms = Robolectric.buildActivity(MoveInReportRoomActivity.class).setup().get();
        assertEquals("Kitchen\nBedroom\nBathroom", ((TextView) rooms.findViewById(R.id.moveInReportText)).getText().toString());
        MoveInReportSummaryActivity summary = Robolectric.buildActivity(MoveInReportSummaryActivity.class).setup().get();
        assertEquals("Submitted, 3 rooms: Kitchen, Bedroom, Bathroom", ((TextView) summary.findViewById(R.id.moveInReportText)).getText().toString());
    }
}
