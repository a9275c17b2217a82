/*
 * Opens ChangePhotoActivity when the change photo card in SettingsActivity is tapped, and asks for
 * a result so that the activity reloads the profile once the photo screen closes.
 */
package com.garberen.android.ui.home.settings;

import android.content.Intent;
import android.view.View;

import com.garberen.android.ui.settings.ChangePhotoActivity;
import com.garberen.android.util.DebouncedClickListener;

import kotlin.jvm.internal.Intrinsics;

public final class ChangePhotoClickListener extends DebouncedClickListener {
  final SettingsActivity activity;

  @Override
  public void onDebouncedClick(@org.jetbrains.annotations.NotNull View v) {
    Intrinsics.checkNotNullParameter(v, "v");
    Intent intent = new Intent(this.activity, ChangePhotoActivity.class);
    // Request code 332 must match the value checked in SettingsActivity.onActivityResult, or
    // returning from the photo screen would not refresh the profile.
    this.activity.startActivityForResult(intent, 332);
  }

  public ChangePhotoClickListener(long defaultIntervalMs, long intervalMs, SettingsActivity activity) {
    super(intervalMs);
    this.activity = activity;
  }
}
