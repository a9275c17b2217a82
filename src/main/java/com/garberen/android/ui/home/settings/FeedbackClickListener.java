/*
 * Starts CreateFeedbackActivity from the feedback card in SettingsActivity; unlike the photo
 * listener it asks for no result, so nothing on the settings screen is reloaded on return.
 */
package com.garberen.android.ui.home.settings;

import android.content.Intent;
import android.view.View;

import com.garberen.android.ui.settings.CreateFeedbackActivity;
import com.garberen.android.util.DebouncedClickListener;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackClickListener extends DebouncedClickListener {
  final SettingsActivity activity;

  @Override
  public void onDebouncedClick(@org.jetbrains.annotations.NotNull View v) {
    Intrinsics.checkNotNullParameter(v, "v");
    // The held activity is both the Context for the explicit Intent and the caller that starts it.
    Intent intent = new Intent(this.activity, CreateFeedbackActivity.class);
    this.activity.startActivity(intent);
  }

  public FeedbackClickListener(long defaultIntervalMs, long intervalMs, SettingsActivity activity) {
    super(intervalMs);
    this.activity = activity;
  }
}
