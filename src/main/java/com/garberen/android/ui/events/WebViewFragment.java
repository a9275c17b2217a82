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

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class WebViewFragment extends BaseFragment {
    private HashMap _$_findViewCache;
    public static final Factory Companion = new Factory(null);
    private String gaScreenName;
    private String url;

    public static final class Factory {
        private Factory() {
        }

        public final WebViewFragment newInstance(String str, String str2) {
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("ARG_URL", str);
            bundle.putString("ARG_GA_SCREEN_NAME", str2);
            Unit unit = Unit.INSTANCE;
            webViewFragment.setArguments(bundle);
            return webViewFragment;
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }

    final class PageClient extends WebViewClient {

        // Opens tel: and mailto: links in external apps; returns whether the link was handled
        private final boolean handleSpecialUrl(String str) {
            // The part before the first ':' is the scheme. A URL with no ':' yields the whole
            // string, which matches neither scheme.
            List parts = StringsKt.split(str, new String[]{":"}, false, 0);
            String scheme = (String) parts.get(0);
            int hashCode = scheme.hashCode();
            // The hash is only a quick pre-check. Each branch confirms with equals before acting.
            if (hashCode != -1081572750) {
                if (hashCode != 114715 || !scheme.equals("tel")) {
                    return false;
                }
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(str));
                startActivity(intent);
                return true;
            } else if (!scheme.equals("mailto")) {
                return false;
            } else {
                // tel: opens the dialer with the full URI. mailto: sends an ACTION_SEND intent
                // with the address as EMAIL, and the link's subject and body if it has them.
                Intent type = new Intent("android.intent.action.SEND").setType("application/octet-stream");
                MailTo mailTo = MailTo.parse(str);
                type.putExtra("android.intent.extra.EMAIL", new String[]{mailTo.getTo()});
                type.putExtra("android.intent.extra.SUBJECT", mailTo.getSubject());
                type.putExtra("android.intent.extra.TEXT", mailTo.getBody());
                startActivity(type);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView webView, String str) {
            View view;
            super.onPageFinished(webView, str);
            View view2 = WebViewFragment.this.getView();
            // The progress bar is hidden only if the fragment still has a view and the bar exists.
            if (!(view2 == null || (view = view2.findViewById(ViewIds.webViewFragmentProgressBar)) == null)) {
                ViewKt.setVisible(view, false);
            }
        }

        @Override
        public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            View view;
            super.onPageStarted(webView, str, bitmap);
            View view2 = WebViewFragment.this.getView();
            if (!(view2 == null || (view = view2.findViewById(ViewIds.webViewFragmentProgressBar)) == null)) {
                ViewKt.setVisible(view, true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String str) {
            // Returning true stops the WebView from loading the URL itself. tel: and mailto: links
            // are handled outside it.
            return handleSpecialUrl(str) || super.shouldOverrideUrlLoading(webView, str);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            String uri = webResourceRequest.getUrl().toString();
            return handleSpecialUrl(uri) || super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override
    public String getScreenName() {
        String str = this.gaScreenName;
        if (str != null) {
            return str;
        }
        Intrinsics.throwUninitializedPropertyAccessException("gaScreenName");
        throw null;
    }

    public final boolean canGoBack() {
        WebView webView;
        View view = getView();
        boolean z = false;
        // This returns false when there is no view or no WebView, so onBackPressed then falls back
        // to fragment navigation.
        if (view != null && (webView = (WebView) view.findViewById(ViewIds.webViewFragmentWebView)) != null && webView.canGoBack()) {
            z = true;
        }
        return z;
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
        String string;
        String string2;
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        // Both the URL and the screen name are required. A missing one throws
        // IllegalStateException.
        if (arguments != null && (string2 = arguments.getString("ARG_URL")) != null) {
            this.url = string2;
            Bundle arguments2 = getArguments();
            if (arguments2 != null && (string = arguments2.getString("ARG_GA_SCREEN_NAME")) != null) {
                this.gaScreenName = string;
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
        int webViewId = ViewIds.webViewFragmentWebView;
        // Both lookups go through the cached findViewById below, so they return the same WebView.
        WebView webView = (WebView) findViewById(webViewId);
        webView.setWebViewClient(new PageClient());
        WebView webView2 = (WebView) findViewById(webViewId);
        String str = this.url;
        if (str != null) {
            // The API request headers are passed with this first load.
            webView2.loadUrl(str, ApiConfig.ApiRequestHeaders.getHeaders());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("url");
            throw null;
        }
    }

    @Override
    public void clearViewCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * This is a per-view cache of lookups, cleared in onDestroyView so views from a destroyed
     * layout are not returned. Before a view exists, it returns null and caches nothing.
     */
    public View findViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        View findViewById = view2.findViewById(id);
        this._$_findViewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }
}
