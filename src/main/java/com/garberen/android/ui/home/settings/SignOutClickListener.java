/*
 * Logs the user out through the Application singleton when the sign out card is tapped; it holds
 * no activity, and it uses the view only for the null check.
 */
package com.garberen.android.ui.home.settings;

import android.view.View;

import com.garberen.android.Application;
import com.garberen.android.util.DebouncedClickListener;

import kotlin.jvm.internal.Intrinsics;

public final class SignOutClickListener extends DebouncedClickListener {
  @Override
  public void onDebouncedClick(@org.jetbrains.annotations.NotNull View v) {
    Intrinsics.checkNotNullParameter(v, "v");
    Application.getInstance().logout();
  }

  public SignOutClickListener(long defaultIntervalMs, long intervalMs) {
    super(intervalMs);
  }
}
