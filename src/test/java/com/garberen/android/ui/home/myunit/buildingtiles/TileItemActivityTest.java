/*
 * Checks how TileItemActivity shows each kind of building tile. A web tile is opened from
 * BuildingTileAdapter by a row click, loads its address with https added and offers an open-with
 * menu item. Html and script tiles load their content as data, and the html page's client sends
 * mailto and web links out as intents. A video tile finishes at once.
 */
package com.garberen.android.ui.home.myunit.buildingtiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.garberen.android.model.BuildingTile;
import com.garberen.android.ui.home.myunit.BuildingTileAdapter;
import com.garberen.pollackshorescontainer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TileItemActivityTest {

    /**
     * The last argument is the tile's title; type chooses how content is shown.
     */
    private static TileItemActivity open(String type, String content) {
        return Robolectric.buildActivity(TileItemActivity.class,
                TileItemActivity.createIntent(RuntimeEnvironment.getApplication(), type, content, "Tile")).setup().get();
    }

    private static ShadowWebView web(TileItemActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.tileItemWebView));
    }

    @Test
    public void eachTileTypeShowsItsContent() {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BuildingTileAdapter adapter = new BuildingTileAdapter();
        adapter.setItems(Collections.singletonList(new BuildingTile("Guide", "Rules", null, "web", "example.com/news")));
        // The holder is created with a parent from a real activity so the row view can be
        // inflated; view type 0 and position 0 match the single tile.
        BuildingTileAdapter.BuildingTileViewHolder row = adapter.onCreateViewHolder(new FrameLayout(home), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.performClick();
        // The started intent is read from the application shadow and reused below to build the
        // tile screen.
        Intent tile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TileItemActivity.class.getName(), tile.getComponent().getClassName());

        TileItemActivity webTile = Robolectric.buildActivity(TileItemActivity.class, tile).setup().get();
        assertEquals("https://example.com/news", web(webTile).getLastLoadedUrl());
        assertTrue(shadowOf(webTile).getOptionsMenu().findItem(R.id.action_open_with).isVisible());
        shadowOf(webTile).clickMenuItem(R.id.action_open_with);
        assertEquals("https://example.com/news", shadowOf(webTile).getNextStartedActivity().getDataString());

        TileItemActivity htmlTile = open("html", "<p>Hello</p>");
        assertEquals("<p>Hello</p>", web(htmlTile).getLastLoadDataWithBaseURL().data);
        WebView htmlView = htmlTile.findViewById(R.id.tileItemWebView);
        // Returning true means the WebView does not load the link itself; a mailto link goes out
        // as ACTION_SENDTO and an https link as ACTION_VIEW.
        assertTrue(web(htmlTile).getWebViewClient().shouldOverrideUrlLoading(htmlView, "mailto:desk@pollackshores.example"));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertTrue(web(htmlTile).getWebViewClient().shouldOverrideUrlLoading(htmlView, "https://example.com/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        TileItemActivity scriptTile = open("script", "<script>document.write('hi')</script>");
        // Script tiles get a WebChromeClient, while their markup is loaded as data like html.
        assertNotNull(web(scriptTile).getWebChromeClient());
        assertEquals("<script>document.write('hi')</script>", web(scriptTile).getLastLoadDataWithBaseURL().data);

        assertTrue(open("video", "x").isFinishing());
        assertFalse(open("html", "<p/>").isFinishing());
    }
}
