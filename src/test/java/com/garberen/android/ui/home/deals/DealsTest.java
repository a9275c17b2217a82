/*
 * Checks the deals screen pieces against the stub backend. Deals, featured deals and categories
 * flow from DealsViewModel through observers into a deal adapter wrapped by a header adapter,
 * shown in a two-column grid. The test checks the header, a deal row, its click and a category
 * filter, and that a rejected token surfaces a sign-in error. A second test opens deal details and
 * checks both ways of redeeming: a browser intent, or an in-app WebView dialog sent with the auth
 * token.
 */
package com.garberen.android.ui.home.deals;

import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garberen.android.AppPreferences;
import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.garberen.android.model.Deal;
import com.garberen.android.util.GsonProvider;
import com.garberen.pollackshorescontainer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class DealsTest extends BackendTest {
    @Before
    public void setUp() throws Exception {
        StubSession.signIn(backend, "token-ana");
    }


    @Test
    public void dealsListWithFeaturedDealsAndCategoryFilter() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The view model is scoped to this activity; the observers below push its three lists into
        // the two adapters.
        DealsViewModel viewModel = new ViewModelProvider(activity).get(DealsViewModel.class);
        List<String> opened = new ArrayList<>();
        DealAdapter deals = new DealAdapter(deal -> { opened.add(deal.getId()); return Unit.INSTANCE; });
        // The header adapter wraps the deal adapter, so its count covers the header plus the deal
        // rows; featured-deal clicks and list clicks both record into opened.
        DealsHeaderAdapter header = new DealsHeaderAdapter(deals, deal -> { opened.add(deal.getId()); return Unit.INSTANCE; },
                new CategoryFilterReference(viewModel));
        RecyclerView list = new RecyclerView(activity);
        GridLayoutManager grid = new GridLayoutManager(activity, 2);
        grid.setSpanSizeLookup(new HeaderSpanSizeLookup());
        list.setLayoutManager(grid);
        list.setAdapter(header);
        activity.setContentView(list);
        viewModel.getDeals().observe(activity, new DealListObserver(deals));
        viewModel.getFeaturedDeals().observe(activity, new FeaturedListObserver(header));
        viewModel.getCategories().observe(activity, new CategoryListObserver(header));
        // Loading is asynchronous; four items means the header at position 0 plus the deal rows
        // that the assertions below read at children 1 and 2.
        waitFor(() -> header.getItemCount() == 4);
        // 4000 pixels tall so every row is attached as a child before getChildAt is used.
        StubSession.layOut(list, 4000);

        assertEquals(1, ((ViewPager) list.getChildAt(0).findViewById(R.id.featuredDealsPager)).getAdapter().getCount());
        LinearLayout filter = list.getChildAt(0).findViewById(R.id.dealsCategoryFilter);
        assertEquals("All", ((Button) filter.getChildAt(0)).getText().toString());
        assertEquals("Shore Fitness", ((TextView) list.getChildAt(2).findViewById(R.id.dealCompany)).getText().toString());
        list.getChildAt(2).performClick();
        assertEquals("[deal-gym]", opened.toString());

        // Index 0 of the filter is the All button, so index 2 picks a category; the list then
        // shrinks to the header and one deal, whose category reads Fitness.
        filter.getChildAt(2).performClick();
        waitFor(() -> header.getItemCount() == 2);
        StubSession.layOut(list, 4000);
        assertEquals("Fitness", ((TextView) list.getChildAt(1).findViewById(R.id.dealCategory)).getText().toString());

        // A fresh activity gets its own view model instance, because ViewModelProvider keys
        // instances by owner, so nothing loaded with the good token is reused.
        AppPreferences.INSTANCE.setAuthToken("revoked-token");
        DealsViewModel failing = new ViewModelProvider(Robolectric.buildActivity(AppCompatActivity.class).setup().get()).get(DealsViewModel.class);
        List<String> errors = new ArrayList<>();
        failing.getError().observeForever(errors::add);
        // getDeals is called without an observer; the test only waits for the error LiveData to
        // receive the sign-in message.
        failing.getDeals();
        waitFor(() -> !errors.isEmpty());
        assertEquals("Please sign in again.", errors.get(0));
    }

    private DealActivity openDeal(String id) {
        Deal deal = GsonProvider.INSTANCE.getGson().fromJson(backend.find("deals", id).toString(), Deal.class);
        return Robolectric.buildActivity(DealActivity.class, DealActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), deal))
                .setup().get();
    }

    @Test
    public void dealDetailsAndRedeem() throws Exception {
        DealActivity gym = openDeal("deal-gym");
        assertEquals("Shore Fitness", ((Toolbar) gym.findViewById(R.id.dealToolbar)).getTitle().toString());
        assertEquals("Sign up online for a free first month.", ((TextView) gym.findViewById(R.id.dealDetails)).getText().toString().trim());
        gym.findViewById(R.id.dealRedeemButton).performClick();
        // This deal redeems by handing off to the browser with an ACTION_VIEW intent for its
        // address.
        Intent web = shadowOf(gym).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://shorefitness.example/residents", web.getDataString());

        DealActivity bakery = openDeal("deal-bakery");
        bakery.findViewById(R.id.dealRedeemButton).performClick();
        // The second deal redeems in-app instead: a dialog whose WebView loads the backend page
        // with the auth token sent as a header.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.dealRedemptionWebView);
        String url = backend.endpoint() + "deals/deal-bakery/redeem_webview.html";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals("token-ana", shadowOf(page).getLastAdditionalHttpHeaders().get("X-Mobile-Doorman-Token"));
        // The shadow WebView records the URL and headers but loads nothing, so the same page is
        // fetched directly with the same header to check what the backend serves.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setRequestProperty("X-Mobile-Doorman-Token", "token-ana");
        String html = new String(connection.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(html.contains("Mention Pollack Shores at the register."));
    }
}
