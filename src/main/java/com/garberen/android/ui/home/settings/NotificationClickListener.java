/*
 * Starts NotificationSettingsActivity from the notifications card in SettingsActivity as a plain
 * launch with no result, so coming back does not reload anything on the settings screen.
 */
package com.garberen.android.ui.home.settings;

import android.content.Intent;
import android.view.View;

import com.garberen.android.ui.settings.NotificationSettingsActivity;
import com.garberen.android.util.DebouncedClickListener;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationClickListener extends DebouncedClickListener {
  final SettingsActivity activity;

  @Override
  public void onDebouncedClick(@org.jetbrains.annotations.NotNull View v) {
    Intrinsics.checkNotNullParameter(v, "v");
    // The held activity is both the Context for the explicit Intent and the caller of
    // startActivity.
    Intent intent = new Intent(this.activity, NotificationSettingsActivity.class);
    this.activity.startActivity(intent);
  }

  public NotificationClickListener(long defaultIntervalMs, long intervalMs, SettingsActivity activity) {
    super(intervalMs);
    this.activity = activity;
  }
}
