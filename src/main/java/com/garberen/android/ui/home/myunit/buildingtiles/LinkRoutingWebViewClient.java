package com.garberen.android.ui.home.myunit.buildingtiles;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garberen.android.util.LinkOpener;

import k.a0.d.l_2;
import k.h0.g_2;

/**
 * {@link WebViewClient} for HTML tiles: mailto: links are opened as mail, all other links
 * in a custom tab.
 */
public final class LinkRoutingWebViewClient extends WebViewClient {
    /**
     * Every link from an HTML tile leaves the WebView. Returning true keeps the tile page in
     * place.
     */
    LinkRoutingWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        l_2.e(view, "view");
        l_2.e(url, "url");
        // The prefix check is case-sensitive, so "MAILTO:" opens in a custom tab.
        if (g_2.A(url, "mailto:", false, 2, null)) {
            Context context = view.getContext();
            l_2.d(context, "view.context");
            LinkOpener.openMailto(url, context);
        } else {
            Context context = view.getContext();
            l_2.d(context, "view.context");
            LinkOpener.openCustomTab(url, context);
        }

        // Returning true means the WebView does not load the link itself.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        l_2.e(view, "view");
        l_2.e(request, "request");
        String urlString = request.getUrl().toString();
        l_2.d(urlString, "request.url.toString()");
        if (g_2.A(urlString, "mailto:", false, 2, null)) {
            urlString = request.getUrl().toString();
            l_2.d(urlString, "request.url.toString()");
            Context context = view.getContext();
            l_2.d(context, "view.context");
            LinkOpener.openMailto(urlString, context);
        } else {
            urlString = request.getUrl().toString();
            l_2.d(urlString, "request.url.toString()");
            Context context = view.getContext();
            l_2.d(context, "view.context");
            LinkOpener.openCustomTab(urlString, context);
        }

        return true;
    }
}
