/*
 * Ties a WebView's page loads to a progress bar: the bar shows when a page starts and hides when
 * it finishes. On finish, the WebView's height layout param is also reset and reapplied, so the
 * view lays out again around the loaded page. Either view may be null, and each step skips a
 * missing one.
 */
package com.garberen.android.ui.home.deals;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garberen.android.util.ViewUtils;

public final class ProgressWebViewClient extends WebViewClient {
  final ProgressBar progressBar;
  final WebView webView;

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    ProgressBar bar = this.progressBar;
    if (bar != null) {
      ViewUtils.setVisible(bar, false);
    }

    WebView pageView = this.webView;
    if (pageView != null) {
      ViewGroup.LayoutParams params = pageView.getLayoutParams();
      params.height = -2;
      pageView.setLayoutParams(params);
    }

  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    ProgressBar bar = this.progressBar;
    if (bar != null) {
      ViewUtils.setVisible(bar, true);
    }

  }

  ProgressWebViewClient(ProgressBar progressBar, WebView webView) {
    super();
    this.progressBar = progressBar;
    this.webView = webView;
  }
}
