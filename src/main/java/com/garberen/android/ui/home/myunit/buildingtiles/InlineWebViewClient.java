/*
 * Keeps navigation inside the tile's WebView: both overloads load the clicked URL in that same
 * view and return true to mark it handled. The string overload is the one older platform versions
 * call, and the request overload is the one newer versions call.
 */
package com.garberen.android.ui.home.myunit.buildingtiles;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps links of web tiles loading inside the same {@link WebView}.
 */
public final class InlineWebViewClient extends WebViewClient {
    InlineWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        view.loadUrl(url);
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        view.loadUrl(request.getUrl().toString());
        return true;
    }
}
