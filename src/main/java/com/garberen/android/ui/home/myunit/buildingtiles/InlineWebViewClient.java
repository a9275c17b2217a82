package com.garberen.android.ui.home.myunit.buildingtiles;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import k.a0.d.l_2;

/**
 * Keeps links of web tiles loading inside the same {@link WebView}.
 */
public final class InlineWebViewClient extends WebViewClient {
    InlineWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        l_2.e(view, "view");
        l_2.e(url, "url");
        // The link is loaded here and true is returned, so no external browser is ever chosen for
        // it.
        view.loadUrl(url);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        l_2.e(view, "view");
        l_2.e(request, "request");
        view.loadUrl(request.getUrl().toString());
        return true;
    }
}
