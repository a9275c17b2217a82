/*
 * Drives HomeScreenActivity and the screens its drawer and settings open, against the backend.
 * openHome builds the activity, keeps its controller in homeController for the later newIntent,
 * and settles until the active cards layout has children. texts, row and card find views by their
 * visible text. The tests change backend records before opening home or between steps so the next
 * load shows the change, and they follow navigation through the intents each activity started.
 */
package com.garberen.android.ui.home;

import static com.garberen.android.StubSession.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.garberen.android.AppPreferences;
import com.garberen.android.Application;
import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.garberen.android.ui.home.bulletin.BulletinActivity;
import com.garberen.android.ui.home.bulletin.CreateCommunityPostActivity;
import com.garberen.android.ui.home.deals.MarketActivity;
import com.garberen.android.ui.home.iwantto.IWantToActivity;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.home.settings.SettingsActivity;
import com.garberen.android.ui.messages.MessageThreadActivity;
import com.garberen.android.ui.moveinreport.MoveInReportRoomActivity;
import com.garberen.android.ui.payments.ClickPayActivity;
import com.garberen.android.ui.settings.ChangePhotoActivity;
import com.garberen.android.ui.settings.CreateFeedbackActivity;
import com.garberen.android.ui.settings.NotificationSettingsActivity;
import com.garberen.android.ui.sharedcomponents.SignAndSubmitDialogFragment;
import com.garberen.android.ui.survey.SurveyActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.garberen.pollackshorescontainer.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeAndDrawerTest extends BackendTest {
    @Before
    public void setUp() throws Exception {
        // Gives the app its native library folder and network permission, then signs in as the
        // resident each test expects.
        StubSession.install();
        StubSession.signIn(backend, "token-ana");
    }

    /**
     * Joins the text of every TextView, depth first, each followed by a newline, with a view's own
     * text before its children's. For example, a card holding the title "Rent" and an action "Pay"
     * reads "Rent\nPay\n".
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /**
     * Each call takes the next intent started from this activity, so calls return intents in start
     * order, or null once none are left.
     */
    private static Intent next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private ActivityController<HomeScreenActivity> homeController;

    private HomeScreenActivity openHome() throws InterruptedException {
        homeController = Robolectric.buildActivity(HomeScreenActivity.class,
                HomeScreenActivity.newIntent(RuntimeEnvironment.getApplication())).setup();
        HomeScreenActivity home = homeController.get();
        LinearLayout cards = home.findViewById(R.id.activeCardsLayout);
        // settle also moves the main thread's clock, so cards added after delays or transitions
        // appear before the test reads them.
        settle(() -> cards.getChildCount() > 0);
        return home;
    }

    /**
     * Returns the first TextView in depth-first order whose text equals text exactly, searching a
     * matching child a second time to return the match.
     */
    private static View row(View card, String text) {
        if (card instanceof TextView && ((TextView) card).getText().toString().equals(text))
            return card;
        for (int i = 0; card instanceof ViewGroup && i < ((ViewGroup) card).getChildCount(); i++)
            if (row(((ViewGroup) card).getChildAt(i), text) != null)
                return row(((ViewGroup) card).getChildAt(i), text);
        return null;
    }

    /**
     * Returns the first card whose joined text starts with title, so the title must be the first
     * text in that card.
     */
    private static View card(LinearLayout cards, String title) {
        for (int i = 0; i < cards.getChildCount(); i++)
            if (texts(cards.getChildAt(i)).startsWith(title))
                return cards.getChildAt(i);
        return null;
    }

    @Test
    public void homeCardsTilesRefreshAndSignOut() throws Exception {
        // Booking the lounge before home opens gives home a reservation card to show.
        StubSession.call(backend, "token-ana", "POST", "reservations", new JSONObject().put("reservation", new JSONObject()
                .put("reservable_space_id", "space-lounge").put("starts_at", "2027-01-05T18:00").put("ends_at", "2027-01-05T19:00")));
        HomeScreenActivity home = openHome();
        String active = texts(home.findViewById(R.id.activeCardsLayout));
        assertTrue(active, active.contains("Tell us about the amenities") && active.contains("Reply by January 15, 2027")
                && active.contains("Box from Harbor Books, arrived December 11") && active.contains("Sunrise Yoga, Mondays, 7:00 AM")
                && active.contains("Sky Lounge, January 5, 6:00 PM"));
        assertTrue(texts(home.findViewById(R.id.inactiveCardsLayout)).contains("No one else may enter."));
        assertEquals(View.VISIBLE, home.findViewById(R.id.singleBuildingTileView).getVisibility());
        assertEquals("Building guide", ((TextView) home.findViewById(R.id.singleBuildingTileTitle)).getText().toString());

        LinearLayout cards = home.findViewById(R.id.activeCardsLayout);
        // Each click starts one activity, and next(home) reads the intents back in that order:
        // survey first, then the FAB's screen.
        card(cards, "Tell us about the amenities").findViewById(R.id.homeCardAction).performClick();
        Intent survey = next(home);
        assertEquals(SurveyActivity.class.getName(), survey.getComponent().getClassName());
        home.findViewById(R.id.iWantToFAB).performClick();
        assertEquals(IWantToActivity.class.getName(), next(home).getComponent().getClassName());
        card(cards, "Move-in report").findViewById(R.id.homeCardAction).performClick();
        Intent[] report = new Intent[1];
        // The move-in report screen starts only after a later step, so settle keeps polling and
        // keeps the first intent it gets.
        settle(() -> (report[0] = next(home)) != null);
        assertEquals(MoveInReportRoomActivity.class.getName(), report[0].getComponent().getClassName());
        row(cards, "Box from Harbor Books, arrived December 11").performClick();
        FragmentManager fragments = home.getSupportFragmentManager();
        settle(() -> fragments.findFragmentByTag(SignAndSubmitDialogFragment.TAG) != null);
        View sign = fragments.findFragmentByTag(SignAndSubmitDialogFragment.TAG).requireView();
        // Submitting before anything is drawn sends nothing, so the backend still has no package
        // checkouts.
        sign.findViewById(R.id.signAndSubmitButton).performClick();
        assertEquals(0, backend.collection("package_checkouts").length());
        View pad = sign.findViewById(R.id.signAndSubmitSignature);
        // A down then a move event draws a stroke on the pad, after which submitting goes through.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 25, 9, 0));
        sign.findViewById(R.id.signAndSubmitButton).performClick();
        // After the checkout the package row leaves the cards, a toast confirms it, the dialog is
        // gone and home stays open.
        settle(() -> !texts(cards).contains("Box from Harbor Books"));
        assertEquals("Package successfully checked out.", ShadowToast.getTextOfLatestToast());
        assertEquals("package-1", backend.collection("package_checkouts").getJSONObject(0).getString("package_id"));
        assertNull(fragments.findFragmentByTag(SignAndSubmitDialogFragment.TAG));
        assertFalse(home.isFinishing());

        // Delivering a new intent with a message resource to the running activity makes it show
        // that message.
        homeController.newIntent(HomeScreenActivity.newIntent(home, R.string.msg_reservation_submitted));
        settle(() -> texts(home.getWindow().getDecorView()).contains("Your reservation is submitted."));
        assertTrue(texts(home.getWindow().getDecorView()).contains("Your reservation is submitted."));

        // Adds a second building tile, then calls the SwipeRefreshLayout's listener (read by
        // reflection from its private mListener field) as a pull to refresh would. With two tiles
        // the recycler shows and the single tile view hides.
        backend.find("buildings", "building-shores").getJSONArray("building_tiles")
                .put(new JSONObject().put("title", "Gym hours").put("type", "web").put("content", "example.com/gym"));
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.homeSwipeRefreshLayout))).onRefresh();
        RecyclerView tiles = home.findViewById(R.id.buildingTilesRecycler);
        settle(() -> tiles.getVisibility() == View.VISIBLE);
        assertEquals(2, tiles.getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.singleBuildingTileView).getVisibility());

        // Signing out clears the stored token and starts the authenticate screen from the
        // application context.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.createIntent(home, null)).setup().get();
        settings.findViewById(R.id.settingsSignOut).performClick();
        assertNull(AppPreferences.INSTANCE.getAuthToken());
        Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.garberen.android.ui.login.AuthenticateActivity", launcher.getComponent().getClassName());
    }

    /**
     * Opens the checklist card's action and confirms with the dialog's positive button.
     */
    private static void dismissChecklist(LinearLayout cards) {
        card(cards, "Before you move in").findViewById(R.id.homeCardAction).performClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
    }

    @Test
    public void rentPaymentWithoutAPortalAndChecklistDismissal() throws Exception {
        // Gives the resident the payments feature and a redirect URL while the building's portal
        // URL is empty, so the Rent card opens ClickPayActivity.
        JSONObject ana = backend.collection("users").getJSONObject(0).getJSONObject("user");
        ana.getJSONArray("features").put("payments");
        ana.put("clickpay_redirect_url", "https://pay.example/ana");
        backend.find("buildings", "building-shores").put("payment_portal_url", "");
        HomeScreenActivity home = openHome();
        LinearLayout cards = home.findViewById(R.id.activeCardsLayout);
        card(cards, "Rent").findViewById(R.id.homeCardAction).performClick();
        assertEquals(ClickPayActivity.class.getName(), next(home).getComponent().getClassName());

        // Opens and closes a server socket on a free port to get a port where nothing listens.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        List<Throwable> crashes = new ArrayList<>();   // what would end the app
        // Collects uncaught exceptions on this thread. The first dismissal goes to the closed port
        // and must fail without one. The second goes to the backend and removes the card. The
        // handler is reset before the asserts.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        Application.getInstance().setEndpoint("http://127.0.0.1:" + closedPort + "/api/");
        dismissChecklist(cards);
        Application.getInstance().setEndpoint(backend.endpoint());
        dismissChecklist(cards);
        settle(() -> !texts(cards).contains("Before you move in"));
        Thread.currentThread().setUncaughtExceptionHandler(null);
        // "[]" means no exception reached the handler.
        assertEquals("[]", crashes.toString());
        assertEquals("Pre move-in checklist dismissed successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(cards).contains("Before you move in"));
    }

    @Test
    public void drawerOpensMarketBulletinAndSettings() throws Exception {
        HomeScreenActivity home = openHome();
        NavigationView drawer = home.findViewById(R.id.navDrawerNavigationView);
        assertEquals("Ana", ((TextView) drawer.getHeaderView(0).findViewById(R.id.navDrawerHeaderName)).getText().toString());
        drawer.getMenu().performIdentifierAction(R.id.navDrawerMarket, 0);
        Intent market = next(home);
        assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
        MarketActivity marketScreen = Robolectric.buildActivity(MarketActivity.class, market).setup().get();
        Toolbar marketBar = marketScreen.findViewById(R.id.toolbar);
        assertEquals("Market", marketBar.getTitle().toString());
        assertNotNull(marketBar.getNavigationIcon());
        RecyclerView deals = marketScreen.findViewById(R.id.dealsRecycler);
        // The market lists the backend's 4 deals once its answer arrives.
        settle(() -> deals.getAdapter().getItemCount() == 4);
        assertEquals(4, deals.getAdapter().getItemCount());

        drawer.getMenu().performIdentifierAction(R.id.navDrawerBulletin, 0);
        BulletinActivity bulletin = Robolectric.buildActivity(BulletinActivity.class, next(home)).setup().get();
        RecyclerView posts = bulletin.findViewById(R.id.bulletinRecycler);
        // The bulletin first shows the resident's own posts, which are empty. Tab 1 shows one
        // community post, whose reply button opens a message thread and sets the replied flag.
        settle(() -> bulletin.findViewById(R.id.bulletinNoPostsLayout).getVisibility() == View.VISIBLE);
        assertEquals("You have not posted yet.", ((TextView) bulletin.findViewById(R.id.bulletinEmptyText)).getText().toString());
        TabLayout tabs = bulletin.findViewById(R.id.navDrawerTabLayout);
        tabs.getTabAt(1).select();
        settle(() -> posts.getAdapter().getItemCount() == 1);
        StubSession.layOut(posts, 1920);
        posts.getChildAt(0).findViewById(R.id.communityPostReply).performClick();
        assertEquals(MessageThreadActivity.class.getName(), next(bulletin).getComponent().getClassName());
        assertTrue(AppPreferences.INSTANCE.getResidentRepliedCommunityPost());
        ((Toolbar) bulletin.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.bulletinMenuAdd, 0);
        assertEquals(CreateCommunityPostActivity.class.getName(), next(bulletin).getComponent().getClassName());

        drawer.getMenu().performIdentifierAction(R.id.navDrawerSettings, 0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next(home)).setup().get();
        assertEquals("Ana Reyes", ((TextView) settings.findViewById(R.id.settingsNameText)).getText().toString());
        settings.findViewById(R.id.settingsChangePhoto).performClick();
        // Change photo is started for a result, so it is read with getNextStartedActivityForResult
        // rather than next.
        assertEquals(ChangePhotoActivity.class.getName(), shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
        settings.findViewById(R.id.settingsNotification).performClick();
        assertEquals(NotificationSettingsActivity.class.getName(), next(settings).getComponent().getClassName());
        settings.findViewById(R.id.settingsFeedback).performClick();
        assertEquals(CreateFeedbackActivity.class.getName(), next(settings).getComponent().getClassName());

        // Six taps on the version row leave the cache file in place; the seventh deletes it and
        // toasts that the cache directory was cleared.
        File cached = new File(settings.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        View version = settings.findViewById(R.id.settingsVersionRow);
        for (int tap = 1; tap <= 6; tap++)
            version.performClick();
        assertTrue(cached.exists());
        version.performClick();
        assertFalse(cached.exists());
        assertEquals("Cleared the cache directory.", ShadowToast.getTextOfLatestToast());
    }
}
