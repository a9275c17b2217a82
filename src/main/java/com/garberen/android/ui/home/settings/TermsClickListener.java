/*
 * Reads the terms of service URL from string resources at tap time and opens it through
 * SettingsActivity.access$openUrl, which logs the URL instead when no app can view it.
 */
package com.garberen.android.ui.home.settings;

import android.view.View;

import com.garberen.android.util.DebouncedClickListener;
import com.garberen.pollackshorescontainer.R;

import kotlin.jvm.internal.Intrinsics;

public final class TermsClickListener extends DebouncedClickListener {
  final SettingsActivity activity;

  @Override
  public void onDebouncedClick(@org.jetbrains.annotations.NotNull View v) {
    Intrinsics.checkNotNullParameter(v, "v");
    SettingsActivity target = this.activity;
    String url = target.getString(R.string.config_url_terms_of_service);
    // Throws NullPointerException if getString gave null, before openUrl is reached.
    Intrinsics.checkNotNullExpressionValue(url, "getString(R.string.config_url_terms_of_service)");
    SettingsActivity.access$openUrl(target, url);
  }

  public TermsClickListener(long defaultIntervalMs, long intervalMs, SettingsActivity activity) {
    super(intervalMs);
    this.activity = activity;
  }
}
