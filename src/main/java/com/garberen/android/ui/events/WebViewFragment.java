/*
 * Loads one URL, with the API request headers, in a WebView and shows a progress bar while pages
 * load. onCreate requires both the URL and a screen name argument. onViewCreated installs
 * PageClient and starts the load. PageClient shows the progress bar when a page starts, hides it
 * when a page finishes, and hands tel: and mailto: links to other apps instead of loading them.
 * canGoBack and goBack let the host step back through the page history before leaving the
 * fragment. findViewById caches views by id until onDestroyView clears the cache.
 */
package com.garberen.android.ui.events;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.ViewKt;

import com.garberen.android.ViewIds;
import com.garberen.android.api.ApiConfig;
import com.garberen.android.util.BaseFragment;
import com.garberen.pollackshorescontainer.R;

import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class WebViewFragment extends BaseFragment {
    private HashMap viewCache;
    public static final Factory Companion = new Factory(null);
    private String gaScreenName;
    private String url;

    public static final class Factory {
        private Factory() {
        }

        public final WebViewFragment newInstance(String url, String screenName) {
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ARG_URL", url);
            bundle.putString("ARG_GA_SCREEN_NAME", screenName);
            webViewFragment.setArguments(bundle);
            return webViewFragment;
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }

    final class PageClient extends WebViewClient {

        // Opens tel: and mailto: links in external apps; returns whether the link was handled
        private final boolean handleSpecialUrl(String url) {
            // Splits at each colon, and the first piece is the scheme. For example, tel:123 gives
            // tel, and a URL without a colon gives the whole string, which matches neither scheme.
            // The comparison is case-sensitive.
            List<String> parts = StringsKt.split(url, new String[]{":"}, false, 0);
            String scheme = parts.get(0);
            if (scheme.equals("tel")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (!scheme.equals("mailto")) {
                return false;
            } else {
                // tel: opens the dialer with the full URI. mailto: sends an ACTION_SEND intent
                // with the address as EMAIL, and the link's subject and body if it has them.
                Intent intent = new Intent(Intent.ACTION_SEND).setType("application/octet-stream");
                MailTo mailTo = MailTo.parse(url);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
                intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
                intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
                startActivity(intent);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            View progressBar;
            super.onPageFinished(webView, url);
            View view = WebViewFragment.this.getView();
            // getView is null after the view is destroyed, and then the callback does nothing.
            if (!(view == null || (progressBar = view.findViewById(ViewIds.webViewFragmentProgressBar)) == null)) {
                ViewKt.setVisible(progressBar, false);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            View progressBar;
            super.onPageStarted(webView, url, favicon);
            View view = WebViewFragment.this.getView();
            if (!(view == null || (progressBar = view.findViewById(ViewIds.webViewFragmentProgressBar)) == null)) {
                ViewKt.setVisible(progressBar, true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // true stops the WebView from loading the link; other URLs fall through to the default
            // handling.
            return handleSpecialUrl(url) || super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            String uri = webResourceRequest.getUrl().toString();
            return handleSpecialUrl(uri) || super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override
    public String getScreenName() {
        String screenName = this.gaScreenName;
        if (screenName != null) {
            return screenName;
        }
        // Kotlin's uninitialized-property check throws, so the throw null after it is never
        // reached.
        Intrinsics.throwUninitializedPropertyAccessException("gaScreenName");
        throw null;
    }

    public final boolean canGoBack() {
        WebView webView;
        View view = getView();
        // Gives false when the view or the WebView is gone, so the host then falls back to its own
        // back handling.
        return view != null && (webView = (WebView) view.findViewById(ViewIds.webViewFragmentWebView)) != null && webView.canGoBack();
    }

    public final void goBack() {
        WebView webView;
        View view = getView();
        if (view != null && (webView = (WebView) view.findViewById(ViewIds.webViewFragmentWebView)) != null) {
            webView.goBack();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        String screenName;
        String url;
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        // The URL is checked first, so when both arguments are missing the error names ARG_URL.
        if (arguments != null && (url = arguments.getString("ARG_URL")) != null) {
            this.url = url;
            if ((screenName = arguments.getString("ARG_GA_SCREEN_NAME")) != null) {
                this.gaScreenName = screenName;
                return;
            } else {
                throw new IllegalStateException("ARG_GA_SCREEN_NAME not passed");
            }
        } else {
            throw new IllegalStateException("ARG_URL not passed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_web_view, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Goes through this fragment's cached findViewById, which needs getView, available once
        // onCreateView has returned.
        WebView webView = (WebView) findViewById(ViewIds.webViewFragmentWebView);
        webView.setWebViewClient(new PageClient());
        String url = this.url;
        if (url != null) {
            // Sends the API request headers with the first request only; links followed later go
            // through PageClient.
            webView.loadUrl(url, ApiConfig.ApiRequestHeaders.getHeaders());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("url");
            throw null;
        }
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * With no view it returns null and caches nothing. onDestroyView clears the cache, so a
     * recreated view's ids are looked up again.
     */
    public View findViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View root = getView();
        if (root == null) {
            return null;
        }
        View found = root.findViewById(id);
        this.viewCache.put(Integer.valueOf(id), found);
        return found;
    }
}
