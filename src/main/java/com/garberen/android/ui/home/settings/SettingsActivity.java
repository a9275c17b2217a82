/*
 * Builds the settings screen: onCreate fills the profile from the current user, attaches a
 * debounced listener to each card, shows build info and schedules the app bar elevation. The
 * listener classes in this package reach back into the activity through its static access$
 * methods, for example to open URLs or read the toolbar elevation. Views are looked up through
 * _$_findCachedViewById, which keeps them per activity instance in viewCache. Two counters on the
 * version row turn taps and long presses into hidden actions, and a color change is stored through
 * getThemeStore before the activity is recreated.
 */
package com.garberen.android.ui.home.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.garberen.android.Application;
import com.garberen.android.ViewIds;
import com.garberen.android.model.User;
import com.garberen.android.ui.home.NavigationDrawerActivity;
import com.garberen.android.util.Branding;
import com.garberen.android.util.Logger;
import com.garberen.android.util.ViewUtils;
import com.garberen.android.util.ImageLoader;
import com.garberen.pollackshorescontainer.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.DialogColorChooserExtKt;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;

import java.util.Arrays;
import java.util.HashMap;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SettingsActivity extends NavigationDrawerActivity {
  /**
   * One factory, created in the static block; the static createIntent delegates to it.
   */
  public static final SettingsActivity.IntentFactory INTENT_FACTORY;
  private final String title;
  /**
   * Counts version row taps for the life of this instance only; recreate or a configuration change
   * builds a new instance that starts again at zero.
   */
  private int clickCount;
  /**
   * Counts long presses on the version row the same way; only every third one opens the color
   * dialog.
   */
  private int longClickCount;
  private final Lazy colorDialogLazy;
  /**
   * Maps a view id to its looked-up view; it is created on the first lookup.
   */
  private HashMap viewCache;

  /**
   * Fills name, email, phone and avatar from the Application's current user; it runs from onCreate
   * and again whenever the photo change screen returns.
   */
  private final void loadUserInfo() {
    Application application = Application.getInstance();
    Intrinsics.checkNotNullExpressionValue(application, "Application.getInstance()");
    User userOrNull = application.getCurrentUser();
    TextView nameText = (TextView)this._$_findCachedViewById(ViewIds.settingsNameText);
    Intrinsics.checkNotNullExpressionValue(nameText, "settingsNameText");
    // Checked only after the name view lookup, so with no current user this throws
    // NullPointerException before any field is filled.
    Intrinsics.checkNotNullExpressionValue(userOrNull, "currentUser");
    nameText.setText(userOrNull.getName());
    TextView emailText = (TextView)this._$_findCachedViewById(ViewIds.settingsEmailText);
    Intrinsics.checkNotNullExpressionValue(emailText, "settingsEmailText");
    emailText.setText(userOrNull.getEmail());
    TextView phoneText = (TextView)this._$_findCachedViewById(ViewIds.settingsPhoneText);
    Intrinsics.checkNotNullExpressionValue(phoneText, "settingsPhoneText");
    phoneText.setText(userOrNull.getPhone());
    ImageView avatarImage = (ImageView)this._$_findCachedViewById(ViewIds.settingsAvatarImage);
    Intrinsics.checkNotNullExpressionValue(avatarImage, "settingsAvatarImage");
    ImageLoader.load(avatarImage, userOrNull.getAvatarUrl());
  }

  /**
   * Starts the ACTION_VIEW intent only when some activity resolves it, which avoids
   * ActivityNotFoundException; otherwise it logs an error with the URL attached and nothing opens.
   */
  private final void openUrl(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    if (intent.resolveActivity(this.getPackageManager()) != null) {
      this.startActivity(intent);
    } else {
      Logger.log("Unable to open url. Go fix it.", "error", MapsKt.mapOf(TuplesKt.to("url_for_terms_and_privacy", url)));
    }
  }

  @Override
  @NotNull
  public String getScreenName() {
    return this.title;
  }

  @Override
  @NotNull
  public ViewGroup getContainerView() {
    CoordinatorLayout container = (CoordinatorLayout)this._$_findCachedViewById(ViewIds.settingsContainer);
    // Throws if activity_settings has no view with this id.
    Intrinsics.checkNotNullExpressionValue(container, "settingsContainer");
    return container;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    // Any result for request code 332, sent by ChangePhotoClickListener, reloads the profile
    // whatever resultCode or data hold, so a cancelled photo change still refreshes; this branch
    // skips super.
    if (requestCode == 332) {
      this.loadUserInfo();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }

  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout has to be set before the first _$_findCachedViewById call, otherwise findViewById
    // finds nothing and the lookups below fail their null checks.
    this.setContentView(R.layout.activity_settings);
    this.loadUserInfo();
    ConstraintLayout versionRow = (ConstraintLayout)this._$_findCachedViewById(ViewIds.settingsVersionRow);
    // Every seventh tap on the version row clears the cache directory.
    versionRow.setOnClickListener(new OnClickListener() {
      @Override
      public final void onClick(View it) {
         ++SettingsActivity.this.clickCount;
        // Worked example: counts 7, 14 and 21 leave remainder 0, so taps one to six do nothing and
        // the seventh clears; the counter is never reset.
        if(SettingsActivity.this.clickCount % 7 == 0) {
          Application.getInstance().clearCache();
          ViewUtils.showToast(SettingsActivity.this, "Cleared the cache directory.");
        }
      }
    });
    // Comes back from the cache as the same view instance that got the tap listener.
    versionRow = (ConstraintLayout)this._$_findCachedViewById(ViewIds.settingsVersionRow);
    // Every third long press opens a dialog to override the theme color.
    versionRow.setOnLongClickListener(new OnLongClickListener() {
      @Override
      public final boolean onLongClick(View it) {
         ++SettingsActivity.this.longClickCount;
        // Counts 3, 6, 9 open the dialog; each qualifying press builds a new MaterialDialog
        // instead of reusing colorDialogLazy.
        if(SettingsActivity.this.longClickCount % 3 == 0) {
          MaterialDialog dialog = new MaterialDialog(SettingsActivity.this, MaterialDialog.getDEFAULT_BEHAVIOR());
          dialog.title(null, "Change the color");
          DialogColorChooserExtKt.colorChooser(dialog, new int[]{Color.parseColor("#fc2828"), Color.parseColor("#ff0fe7"), Color.parseColor("#fca028"), Color.parseColor("#00b324"), Color.parseColor("#0037ff"), Color.parseColor("#28cefc"), Color.parseColor("#4953a4"), Color.parseColor("#323972")}, null, null, false, true, false, false, new Function2() {
            public final void invoke(@NotNull MaterialDialog source, @ColorInt int color) {
              Intrinsics.checkNotNullParameter(source, "<anonymous parameter 0>");
              StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
              String format = "#%06X";
              // Masking with 16777215 keeps the low 24 RGB bits and drops alpha, so the opaque
              // color parsed from "#fc2828" formats back as "#FC2828", with %06X padding to six
              // digits.
              Object[] args = new Object[]{color & 16777215};
              String hexColor = String.format(format, Arrays.copyOf(args, args.length));
              Intrinsics.checkNotNullExpressionValue(hexColor, "java.lang.String.format(format, *args)");
              SettingsActivity.this.getThemeStore().setColorOverride(hexColor);
              // Closes the dialog and rebuilds the activity so onCreate runs again with the
              // stored override.
              source.dismiss();
              SettingsActivity.this.recreate();
            }

            @Override
            public Object invoke(Object source, Object color) {
              this.invoke((MaterialDialog)source, ((Number)color).intValue());
              return Unit.INSTANCE;
            }
          });
          // The positive button has no callback of its own; the color is saved only in the chooser
          // callback above.
          dialog.positiveButton(null, "Set", null);
          dialog.negativeButton(null, "Clear Override Color", new Function1() {
            public final void invoke(@NotNull MaterialDialog it) {
              Intrinsics.checkNotNullParameter(it, "it");
              // Stores an empty string as the override, then recreates the activity.
              SettingsActivity.this.getThemeStore().setColorOverride("");
              SettingsActivity.this.recreate();
            }

            @Override
            public Object invoke(Object it) {
              this.invoke((MaterialDialog)it);
              return Unit.INSTANCE;
            }
          });
          dialog.show();
        }

        // Returning true consumes every long press, including those that open no dialog, so the
        // tap listener does not also fire for that press.
        return true;
      }
    });
    CardView changePhotoCard = (CardView)this._$_findCachedViewById(ViewIds.settingsChangePhoto);
    Intrinsics.checkNotNullExpressionValue(changePhotoCard, "settingsChangePhoto");
    // Each card listener gets 500 ms as its interval, and the activity is passed so the listener
    // can start screens or open URLs from it.
    changePhotoCard.setOnClickListener(new ChangePhotoClickListener(500L, 500L, this));
    CardView notificationCard = (CardView)this._$_findCachedViewById(ViewIds.settingsNotification);
    Intrinsics.checkNotNullExpressionValue(notificationCard, "settingsNotification");
    notificationCard.setOnClickListener(new NotificationClickListener(500L, 500L, this));
    CardView feedbackCard = (CardView)this._$_findCachedViewById(ViewIds.settingsFeedback);
    Intrinsics.checkNotNullExpressionValue(feedbackCard, "settingsFeedback");
    feedbackCard.setOnClickListener(new FeedbackClickListener(500L, 500L, this));
    CardView termsCard = (CardView)this._$_findCachedViewById(ViewIds.settingsTermsOfService);
    Intrinsics.checkNotNullExpressionValue(termsCard, "settingsTermsOfService");
    termsCard.setOnClickListener(new TermsClickListener(500L, 500L, this));
    CardView privacyCard = (CardView)this._$_findCachedViewById(ViewIds.settingsPrivacyPolicy);
    Intrinsics.checkNotNullExpressionValue(privacyCard, "settingsPrivacyPolicy");
    privacyCard.setOnClickListener(new PrivacyClickListener(500L, 500L, this));
    CardView signOutCard = (CardView)this._$_findCachedViewById(ViewIds.settingsSignOut);
    Intrinsics.checkNotNullExpressionValue(signOutCard, "settingsSignOut");
    // Sign out needs no activity reference because it only calls Application.logout.
    signOutCard.setOnClickListener(new SignOutClickListener(500L, 500L));
    TextView buildInfoText = (TextView)this._$_findCachedViewById(ViewIds.settingsBuildInfoVersionText);
    Intrinsics.checkNotNullExpressionValue(buildInfoText, "settingsBuildInfoVersionText");
    // Version and build values are fixed literals formatted into the string resources.
    buildInfoText.setText(this.getString(R.string.settings_build_version, new Object[]{"4.7"}));
    buildInfoText = (TextView)this._$_findCachedViewById(ViewIds.settingsBuildInfoBuildNumberText);
    Intrinsics.checkNotNullExpressionValue(buildInfoText, "settingsBuildInfoBuildNumberText");
    buildInfoText.setText(this.getString(R.string.settings_build_number_and_hash, new Object[]{39, "737817cb"}));
    AppBarLayout appBar = (AppBarLayout)this._$_findCachedViewById(ViewIds.settingsAppBar);
    ViewTreeObserver observer = appBar.getViewTreeObserver();
    // The elevation is set after layout by ElevationListener, which removes itself once the bar
    // has a size.
    observer.addOnGlobalLayoutListener(new ElevationListener(appBar, this));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // getColorDialog resolves the lazy, so the web view dialog is built here if nothing asked for
    // it earlier, and is then dismissed.
    this.getColorDialog().dismiss();
  }

  private final MaterialDialog getColorDialog() {
    return (MaterialDialog)this.colorDialogLazy.getValue();
  }

  /**
   * Caches findViewById results by id. A null result is stored but looks the same as a miss, so
   * ids that are absent from the layout are searched again on every call.
   */
  @Override
  public View _$_findCachedViewById(int viewId) {
    if(this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(Integer.valueOf(viewId));
    if(view == null) {
      view = this.findViewById(viewId);
      this.viewCache.put(Integer.valueOf(viewId), view);
    }

    return view;
  }

  public SettingsActivity() {
    this.title = "Settings";
    // The dialog is built on the first getValue, with this activity as its context.
    this.colorDialogLazy = LazyKt.lazy(new kotlin.jvm.functions.Function0<MaterialDialog>() {
      @Override
      @NotNull
      public final MaterialDialog invoke() {
        MaterialDialog dialog = new MaterialDialog(SettingsActivity.this, MaterialDialog.getDEFAULT_BEHAVIOR());
        // Inflates R.layout.dialog_webview as the dialog's custom view.
        DialogCustomViewExtKt.customView(dialog, R.layout.dialog_webview, null, false, false, false, false);
        return dialog;
      }
    });
  }

  /**
   * Static bridge that ElevationListener uses to read the toolbar elevation from outside the
   * class.
   */
  public static final float access$getToolbarElevation$p(SettingsActivity activity) {
    return activity.getToolbarElevation();
  }

  public static final Branding access$getPrefs$p(SettingsActivity activity) {
    return activity.getThemeStore();
  }

  public static final int access$getClickCount$p(SettingsActivity activity) {
    return activity.clickCount;
  }

  public static final int access$getLongClickCount$p(SettingsActivity activity) {
    return activity.longClickCount;
  }

  /**
   * Static bridge through which the terms and privacy listeners reach the private openUrl.
   */
  public static final void access$openUrl(SettingsActivity activity, String url) {
    activity.openUrl(url);
  }

  public static final void access$setClickCount$p(SettingsActivity activity, int count) {
    activity.clickCount = count;
  }

  public static final void access$setLongClickCount$p(SettingsActivity activity, int count) {
    activity.longClickCount = count;
  }

  static {
    // The marker argument is null; it only selects the public constructor.
    SettingsActivity.IntentFactory factory = new SettingsActivity.IntentFactory((DefaultConstructorMarker)null);
    INTENT_FACTORY = factory;
  }

  /**
   * Lets callers build the launch intent without going through INTENT_FACTORY themselves.
   */
  public static final Intent createIntent(@NotNull Context context, @StringRes @Nullable Integer snackbarMessageResId) {
    return INTENT_FACTORY.createIntent(context, snackbarMessageResId);
  }

  public static final class IntentFactory {
    private IntentFactory() {
    }

    public IntentFactory(DefaultConstructorMarker constructorMarker) {
      this();
    }

    @NotNull
    public final Intent createIntent(@NotNull Context context, @StringRes @Nullable Integer snackbarMessageResId) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intent intent = new Intent(context, SettingsActivity.class);
      if(snackbarMessageResId != null) {
         snackbarMessageResId.intValue();
         intent.putExtra("md.extras.snackbar_message", context.getString(snackbarMessageResId.intValue()));
      }

      return intent;
    }

    /**
     * Default-argument entry: when bit 2 of mask is set the snackbar id is replaced with null, so
     * mask 2 gives createIntent(context, null), while mask 0 passes the given id through.
     */
    public static Intent createIntent$default(SettingsActivity.IntentFactory factory, Context context, Integer snackbarMessageResId, int mask, Object marker) {
      return factory.createIntent(context, (mask & 2) != 0 ? null : snackbarMessageResId);
    }
  }
}
