/*
 * Shared done-button action for the redemption dialog: it hides the dialog instead of dismissing
 * it, so DealActivity can show it again with its loaded page; dismissal happens in
 * DealActivity.onDestroy.
 */
package com.garberen.android.ui.home.deals;

import com.afollestad.materialdialogs.MaterialDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DismissDialogAction extends Lambda implements Function1 {
  public static final DismissDialogAction INSTANCE = new DismissDialogAction();

  public final void dismissDialog(MaterialDialog dialog) {
    dialog.hide();
  }

  @Override
  public Object invoke(Object o) {
    dismissDialog((MaterialDialog) o);
    return Unit.INSTANCE;
  }

  DismissDialogAction() {
    super(1);
  }
}
