package com.garberen.android.ui.home.myunit.buildingtiles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;

import com.garberen.android.ViewIds;
import com.garberen.android.util.BaseActivity;
import com.garberen.android.util.Logger;
import com.garberen.pollackshorescontainer.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Shows the content of a building tile (HTML, script or web page) in a {@link WebView}.
 */
public final class TileItemActivity extends BaseActivity {

    /**
     * Holds the intent builder, reachable as TileItemActivity.Companion as well as through the
     * static createIntent.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * All four arguments must be non-null. The extras use the same keys onCreate reads, and a
         * type that onCreate does not handle makes the activity log it and finish straight away.
         */
        public final Intent createIntent(Context context, String type, String content, String title) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(type, "type");
            Intrinsics.checkNotNullParameter(content, "content");
            Intrinsics.checkNotNullParameter(title, "title");
            Intent intent = new Intent(context, TileItemActivity.class).putExtra(EXTRA_TYPE, type).putExtra(EXTRA_CONTENT, content).putExtra(EXTRA_TITLE, title);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(context, TileItem\u2026Extra(EXTRA_TITLE, title)");
            return intent;
        }
    }

    public static final Companion Companion = new Companion(null);

    private static final String EXTRA_TYPE = "com.garberen.android.extras.tile_item.type";
    private static final String EXTRA_CONTENT = "com.garberen.android.extras.tile_item.content";
    private static final String EXTRA_TITLE = "com.garberen.android.extras.tile_item.title";

    /**
     * A fixed name reported by getScreenName for every tile, whatever its type or title.
     */
    private final String title = "Tile HTML";
    /**
     * Stays null until onCreate stores a valid type extra; the read checks below throw an
     * uninitialized-property error if it is used before then.
     */
    private String type;
    private String content;
    /**
     * Created on first use; maps view ids to the views found by _$_findCachedViewById.
     */
    private HashMap viewCache;

    @Override
    public String getScreenName() {
        return this.title;
    }

    @Override
    public boolean shouldTrackScreen() {
        // Only HTML tiles are tracked, and calling this before onCreate has stored type throws.
        String currentType = type;
        if (currentType != null) {
            return Intrinsics.areEqual(currentType, "html");
        }
        Intrinsics.throwUninitializedPropertyAccessException("type");
        throw null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_tile_item);

        Intent intent = getIntent();
        Bundle extras;
        Object typeValue;
        // Both getIntent and its extras may be null; either case is handled as a missing extra.
        if (intent != null && (extras = intent.getExtras()) != null) {
            typeValue = extras.get(EXTRA_TYPE);
        } else {
            typeValue = null;
        }

        // A value that is not a String counts as missing, so a wrong-type extra is logged and ends
        // the activity instead of failing the cast.
        if (!(typeValue instanceof String)) {
            typeValue = null;
        }

        String typeExtra = (String) typeValue;
        if (typeExtra == null) {
            Logger.logError(this.getClass().getSimpleName() + " started with invalid or missing extra " + EXTRA_TYPE);
            // finish does not end this method; the null check that follows is what skips the rest
            // of the setup.
            finish();
        }

        if (typeExtra != null) {
            type = typeExtra;
            Intent contentIntent = getIntent();
            Bundle contentExtras;
            Object contentValue;
            if (contentIntent != null && (contentExtras = contentIntent.getExtras()) != null) {
                contentValue = contentExtras.get(EXTRA_CONTENT);
            } else {
                contentValue = null;
            }

            if (!(contentValue instanceof String)) {
                contentValue = null;
            }

            String contentExtra = (String) contentValue;
            if (contentExtra == null) {
                Logger.logError(this.getClass().getSimpleName() + " started with invalid or missing extra " + EXTRA_CONTENT);
                finish();
            }

            if (contentExtra != null) {
                content = contentExtra;
                Intent titleIntent = getIntent();
                Bundle titleExtras;
                Object titleValue;
                if (titleIntent != null && (titleExtras = titleIntent.getExtras()) != null) {
                    titleValue = titleExtras.get(EXTRA_TITLE);
                } else {
                    titleValue = null;
                }

                // Any CharSequence is accepted here, not only String, so styled title text is
                // passed to setTitle unchanged.
                if (!(titleValue instanceof CharSequence)) {
                    titleValue = null;
                }

                CharSequence titleExtra = (CharSequence) titleValue;
                if (titleExtra == null) {
                    Logger.logError(this.getClass().getSimpleName() + " started with invalid or missing extra " + EXTRA_TITLE);
                    finish();
                }

                if (titleExtra != null) {
                    this.setTitle(titleExtra);
                    // Some themes provide no action bar, so the up button is enabled only when one
                    // exists.
                    ActionBar actionBar = this.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        actionBar.setHomeButtonEnabled(true);
                    }

                    WebView tileItemWebView = (WebView) this._$_findCachedViewById(ViewIds.tileItemWebView);
                    Intrinsics.checkNotNullExpressionValue(tileItemWebView, "tileItemWebView");
                    WebSettings webViewSettings = tileItemWebView.getSettings();
                    Intrinsics.checkNotNullExpressionValue(webViewSettings, "tileItemWebView.settings");
                    // JavaScript is enabled for every tile type, not only script tiles.
                    webViewSettings.setJavaScriptEnabled(true);

                    tileItemWebView = (WebView) this._$_findCachedViewById(ViewIds.tileItemWebView);
                    Intrinsics.checkNotNullExpressionValue(tileItemWebView, "tileItemWebView");
                    tileItemWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

                    tileItemWebView = (WebView) this._$_findCachedViewById(ViewIds.tileItemWebView);
                    Intrinsics.checkNotNullExpressionValue(tileItemWebView, "tileItemWebView");
                    tileItemWebView.setScrollbarFadingEnabled(false);

                    String currentType = type;
                    if (currentType == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("type");
                        throw null;
                    }

                    // Script and HTML tiles both treat content as markup; only script tiles get
                    // TileItemChromeClient, and each type gets its own link-routing client.
                    if (Intrinsics.areEqual(currentType, "script")) {
                        tileItemWebView = (WebView) this._$_findCachedViewById(ViewIds.tileItemWebView);
                        Intrinsics.checkNotNullExpressionValue(tileItemWebView, "tileItemWebView");
                        tileItemWebView.setWebChromeClient(new TileItemChromeClient());

                        tileItemWebView = (WebView) this._$_findCachedViewById(ViewIds.tileItemWebView);
                        String currentContent = content;
                        if (currentContent == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("content");
                            throw null;
                        }
                        // content is passed as the page itself, not a URL; with a null base URL
                        // there is no base for relative links.
                        tileItemWebView.loadDataWithBaseURL(null, currentContent, "text/html; charset=utf-8", "UTF-8", null);

                        tileItemWebView = (WebView) this._$_findCachedViewById(ViewIds.tileItemWebView);
                        Intrinsics.checkNotNullExpressionValue(tileItemWebView, "tileItemWebView");
                        // Links clicked later in a script tile are handed out of the view by
                        // MailRoutingWebViewClient.
                        tileItemWebView.setWebViewClient(new MailRoutingWebViewClient());
                    } else if (Intrinsics.areEqual(currentType, "html")) {
                        tileItemWebView = (WebView) this._$_findCachedViewById(ViewIds.tileItemWebView);
                        String currentContent = content;
                        if (currentContent == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("content");
                            throw null;
                        }
                        tileItemWebView.loadDataWithBaseURL(null, currentContent, "text/html; charset=utf-8", "UTF-8", null);

                        tileItemWebView = (WebView) this._$_findCachedViewById(ViewIds.tileItemWebView);
                        Intrinsics.checkNotNullExpressionValue(tileItemWebView, "tileItemWebView");
                        // Links clicked later in an HTML tile go through LinkRoutingWebViewClient.
                        tileItemWebView.setWebViewClient(new LinkRoutingWebViewClient());
                    } else {
                        // Only the web types get past this check; any other value is logged along
                        // with the type, and the activity closes before anything loads.
                        if (!Intrinsics.areEqual(currentType, "web") && !Intrinsics.areEqual(currentType, "lyft") && !Intrinsics.areEqual(currentType, "web")) {
                            StringBuilder message = new StringBuilder().append("TileItemActivity cannot handle type: ");
                            String unhandledType = type;
                            if (unhandledType == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("type");
                                throw null;
                            }
                            Logger.logError(message.append(unhandledType).toString());
                            finish();
                            return;
                        }

                        String currentContent = content;
                        if (currentContent == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("content");
                            throw null;
                        }
                        if (currentContent.length() == 0) {
                            Logger.logError("A Web Tile has empty content");
                        }

                        currentContent = content;
                        if (currentContent == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("content");
                            throw null;
                        }
                        if (!StringsKt.startsWith(currentContent, "http://", false)) {
                            currentContent = content;
                            if (currentContent == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("content");
                                throw null;
                            }
                            if (!StringsKt.startsWith(currentContent, "https://", false)) {
                                // Web tiles without a scheme are loaded over https
                                StringBuilder url = new StringBuilder().append("https://");
                                currentContent = content;
                                if (currentContent == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("content");
                                    throw null;
                                }
                                // The field itself is rewritten, so the open-with action later
                                // hands out the prefixed URL too.
                                content = url.append(currentContent).toString();
                            }
                        }

                        tileItemWebView = (WebView) this._$_findCachedViewById(ViewIds.tileItemWebView);
                        currentContent = content;
                        if (currentContent == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("content");
                            throw null;
                        }
                        tileItemWebView.loadUrl(currentContent);
                        tileItemWebView = (WebView) this._$_findCachedViewById(ViewIds.tileItemWebView);
                        Intrinsics.checkNotNullExpressionValue(tileItemWebView, "tileItemWebView");
                        // Pages linked from a web tile keep loading inside this view through
                        // InlineWebViewClient.
                        tileItemWebView.setWebViewClient(new InlineWebViewClient());
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        super.onCreateOptionsMenu(menu);
        // Throws if called before onCreate has stored type.
        String currentType = type;
        if (currentType != null) {
            // Only the plain "web" type gets the open-with item; the other web types show no extra
            // menu.
            if (Intrinsics.areEqual(currentType, "web")) {
                MenuInflater menuInflater = this.getMenuInflater();
                Intrinsics.checkNotNullExpressionValue(menuInflater, "menuInflater");
                menuInflater.inflate(R.menu.menu_web_page, menu);
                MenuItem openWithItem = menu.findItem(R.id.action_open_with);
                Intrinsics.checkNotNullExpressionValue(openWithItem, "menu.findItem(R.id.action_open_with)");
                Drawable icon = openWithItem.getIcon();
                // mutate comes before the tint so the white filter does not change the shared
                // drawable used elsewhere.
                icon.mutate();
                icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }

            // Returning true shows the menu even when nothing was inflated for this type.
            return true;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("type");
            throw null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        boolean handled = true;

        String currentContent;
        Uri uri;
        switch (item.getItemId()) {
            // The up arrow acts like the back button.
            case android.R.id.home:
                this.onBackPressed();
                break;
            case R.id.action_open_with:
                currentContent = content;
                if (currentContent != null) {
                    uri = Uri.parse(currentContent);
                    this.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("content");
                    throw null;
                }
            default:
                // All other items go to the superclass, and its answer becomes the result.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Static shortcut that gives the same result as Companion.createIntent.
     */
    public static final Intent createIntent(Context context, String type, String content, String title) {
        return Companion.createIntent(context, type, content, title);
    }

    /**
     * Looks each id up once and returns the stored view on later calls. A null from findViewById
     * is stored as well, but it reads back as missing, so that id is searched again on the next
     * call.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
