/*
 * Sends every link clicked in an HTML tile out of the WebView. A URL starting with mailto: goes to
 * LinkOpener.openMailto, and any other URL goes to LinkOpener.openCustomTab, both with the view's
 * context. Both overloads return true in every case, so the WebView never leaves the tile's own
 * content. The string overload and the WebResourceRequest overload apply the same rule.
 */
package com.garberen.android.ui.home.myunit.buildingtiles;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garberen.android.util.LinkOpener;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * {@link WebViewClient} for HTML tiles: mailto: links are opened as mail, all other links
 * in a custom tab.
 */
public final class LinkRoutingWebViewClient extends WebViewClient {
    LinkRoutingWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        // false makes the prefix test case-sensitive, so a link beginning "MAILTO:" takes the
        // custom tab branch.
        if (StringsKt.startsWith(url, "mailto:", false)) {
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "view.context");
            LinkOpener.openMailto(url, context);
        } else {
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "view.context");
            LinkOpener.openCustomTab(url, context);
        }

        // true tells the WebView not to load the URL itself; without it the tile would also
        // navigate in place after the link opened elsewhere.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        // The request's Uri is turned into a string for the test and again in each branch; each
        // conversion yields the same text.
        String urlString = request.getUrl().toString();
        Intrinsics.checkNotNullExpressionValue(urlString, "request.url.toString()");
        if (StringsKt.startsWith(urlString, "mailto:", false)) {
            urlString = request.getUrl().toString();
            Intrinsics.checkNotNullExpressionValue(urlString, "request.url.toString()");
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "view.context");
            LinkOpener.openMailto(urlString, context);
        } else {
            urlString = request.getUrl().toString();
            Intrinsics.checkNotNullExpressionValue(urlString, "request.url.toString()");
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "view.context");
            LinkOpener.openCustomTab(urlString, context);
        }

        return true;
    }
}
