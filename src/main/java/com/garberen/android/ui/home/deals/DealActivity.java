/*
 * Shows one deal passed in the launching intent: cover image, company title and HTML details, plus
 * a redeem button whose action depends on the deal's redemption type. Web deals open their URL
 * through LinkOpener after tracking. Instruction deals show a dialog whose embedded WebView loads
 * a redemption page from the API endpoint. The dialog and the WebView are built lazily, the
 * WebView being pulled from the dialog's custom view, and the dialog is only hidden between uses,
 * so the loaded page is kept until the activity is destroyed.
 */
package com.garberen.android.ui.home.deals;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.customview.DialogCustomViewExtKt;
import com.google.android.material.appbar.AppBarLayout;
import com.garberen.android.Application;
import com.garberen.android.ViewIds;
import com.garberen.android.analytics.events.DealTracker;
import com.garberen.android.api.ApiConfig;
import com.garberen.android.model.Deal;
import com.garberen.android.util.BaseActivity;
import com.garberen.android.util.HtmlImageGetter;
import com.garberen.android.util.ImageLoader;
import com.garberen.android.util.LinkOpener;
import com.garberen.pollackshorescontainer.R;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

public final class DealActivity extends BaseActivity {

  public static final Companion Companion = new Companion(null);
  /**
   * Set by the app bar offset listener: true while the app bar is fully expanded, that is when its
   * vertical offset is 0.
   */
  private boolean atTop;

  private final String screenTitle = "";

  /**
   * Created on the first getRedemptionDialog call, which may be the one in onPause or onDestroy.
   */
  private final Lazy redemptionDialog = LazyKt.lazy(new RedemptionDialogFactory());
  /**
   * Built from the redemption dialog's custom view, so reading it first forces the dialog to
   * exist.
   */
  private final Lazy dealWebView = LazyKt.lazy(new DealWebViewFactory());
  private HashMap _$_viewCache;

  /**
   * Caches findViewById results by id; a null result is stored as null, so the next call searches
   * the hierarchy again.
   */
  public View _$_findCachedViewById(int viewId) {
    if (this._$_viewCache == null)
      this._$_viewCache = new HashMap();
    View cacheView = (View)this._$_viewCache.get(viewId);
    if (cacheView == null) {
      View view = this.findViewById(viewId);
      this._$_viewCache.put(viewId, view);
      return view;
    }
    return cacheView;
  }

  public static final class Companion {
    private Companion() {
    }

    public final Intent createIntent(Context context, Deal deal) {
      Intent intent = new Intent(context, DealActivity.class);
      // The key must match the one onCreate reads with getParcelable; the deal travels as a
      // Parcelable extra.
      intent.putExtra("md.extras.deal", deal);
      return intent;
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  @Override
  public String getScreenName() {
    return this.screenTitle;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_deal);
    Intent intent = this.getIntent();
    Deal deal = null;
    Bundle extras = intent.getExtras();
    if (extras != null) {
      deal = (Deal) extras.getParcelable("md.extras.deal");
    }

    // With no extras or no deal extra the activity closes at once, and no listeners or views are
    // set up.
    if (deal == null) {
      this.finish();
    } else {
      final Deal clickDeal = deal;
      // Runs on every onCreate, so a recreated activity records the view again.
      DealTracker.trackDealView(clickDeal);
      ((AppBarLayout)this._$_findCachedViewById(ViewIds.dealAppBar)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public final void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
          // An offset of 0 means the app bar is not collapsed at all.
          DealActivity.setAtTop(DealActivity.this, verticalOffset == 0);
        }
      });
      ((Toolbar)this._$_findCachedViewById(ViewIds.dealToolbar)).setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          DealActivity.this.onBackPressed();
        }
      });
      ImageView coverImage = (ImageView)this._$_findCachedViewById(ViewIds.dealCoverImage);
      ImageLoader.load(coverImage, deal.getImageUrl());
      Toolbar toolbar = (Toolbar)this._$_findCachedViewById(ViewIds.dealToolbar);
      toolbar.setTitle(deal.getCompany());
      TextView detailsView = (TextView)this._$_findCachedViewById(ViewIds.dealDetails);
      HtmlImageGetter imageGetter = new HtmlImageGetter(this, detailsView);
      TextView detailsText = (TextView)this._$_findCachedViewById(ViewIds.dealDetails);
      Spanned details;
      // The flags overload of Html.fromHtml exists from API 24; older devices use the two-argument
      // form. The image getter is given the details TextView along with the activity.
      if (Build.VERSION.SDK_INT >= 24) {
        details = Html.fromHtml(deal.getDetails(), 63, imageGetter, null);
      } else {
        details = Html.fromHtml(deal.getDetails(), imageGetter, null);
      }

      detailsText.setText(details);
      ((Button)this._$_findCachedViewById(ViewIds.dealRedeemButton)).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
          String redemptionType = clickDeal.getRedemptionType();
          // Dispatches on the redemption type string: the hash picks a case and equals confirms
          // it. Any other type does nothing, and a null type throws when hashCode is called.
          switch(redemptionType.hashCode()) {
          case 117588:
            if (redemptionType.equals("web")) {
              DealActivity.openWebDeal(DealActivity.this, clickDeal);
            }
            break;
          case 757376421:
            if (redemptionType.equals("instructions")) {
              DealActivity.onRedeemInstructions(DealActivity.this, clickDeal);
            }
          }

        }
      });
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Hides the dialog when the activity leaves the foreground; only another redeem tap shows it
    // again.
    this.getRedemptionDialog().hide();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A hidden dialog still holds its window, so it is dismissed with the activity.
    this.getRedemptionDialog().dismiss();
  }

  private final MaterialDialog getRedemptionDialog() {
    return (MaterialDialog)this.redemptionDialog.getValue();
  }

  /**
   * Static bridges let the listener and factory classes reach this activity's private state and
   * methods.
   */
  public static final MaterialDialog redemptionDialogOf(DealActivity activity) {
    return activity.getRedemptionDialog();
  }

  public static final void setAtTop(DealActivity activity, boolean atTop) {
    activity.atTop = atTop;
  }

  public static final void onRedeemInstructions(DealActivity activity, Deal deal) {
    activity.showRedeemInstructions(deal);
  }

  public static final void openWebDeal(DealActivity activity, Deal deal) {
    activity.openWebDealUrl(deal);
  }

  private final WebView getDealWebView() {
    return (WebView)this.dealWebView.getValue();
  }

  private final void showRedeemInstructions(Deal deal) {
    // For deal id 42 this is the endpoint followed by deals/42/redeem_webview.html, so the
    // endpoint string must end with a separator for the path to join correctly.
    String redemptionUrl = Application.getInstance().getEndpoint() + "deals/" + deal.getId() + "/redeem_webview.html";
    // getUrl stays null until a load has started, so later taps reuse the page already in the
    // WebView. If the layout has no WebView, the load is skipped but the dialog still shows.
    WebView webView = this.getDealWebView();
    // Only load the page the first time the dialog is shown.
    if ((webView != null ? webView.getUrl() : null) == null) {
      webView = this.getDealWebView();
      if (webView != null) {
        // Sends the shared API request headers with the page request.
        webView.loadUrl(redemptionUrl, ApiConfig.ApiRequestHeaders.getHeaders());
      }
    }

    this.getRedemptionDialog().show();
  }

  private final void openWebDealUrl(Deal deal) {
    String url = deal.getUrl();
    // A web deal without a URL throws before tracking, so no open event is recorded for it.
    if (url == null) {
      throw new IllegalArgumentException("Web deal does not have a URL".toString());
    }
    DealTracker.trackWebDealOpen(deal);
    LinkOpener.openUrl(url, this);
  }

  @Override
  public boolean shouldTrackScreen() {
    return false;
  }

  private final class RedemptionDialogFactory extends Lambda<MaterialDialog> implements Function0<MaterialDialog> {
    @Override
    public final MaterialDialog invoke() {
      // Builds the dialog with the redemption layout and a done button wired to
      // DismissDialogAction.
      MaterialDialog dialog = new MaterialDialog(DealActivity.this, MaterialDialog.getDEFAULT_BEHAVIOR());
      DialogCustomViewExtKt.customView(dialog, R.layout.dialog_deal_redemption, null, false, false, false, false);
      dialog.positiveButton(R.string.deal_redemption_dialog_button_text_done, null, DismissDialogAction.INSTANCE);
      // Buttons no longer close the dialog on their own; the done action hides it instead, keeping
      // the dialog and its WebView for reuse.
      dialog.noAutoDismiss();
      return dialog;
    }

    RedemptionDialogFactory() {
      super(0);
    }
  }

  private final class DealWebViewFactory extends Lambda<WebView> implements Function0<WebView> {
    @Override
    public final WebView invoke() {
      // Getting the dialog here forces its lazy creation first, so the custom view exists before
      // it is searched.
      MaterialDialog dialog = DealActivity.redemptionDialogOf(DealActivity.this);
      View dialogView = DialogCustomViewExtKt.getCustomView(dialog);
      ProgressBar progressBar = (ProgressBar)dialogView.findViewById(R.id.dealRedemptionLoadingProgressBar);
      WebView webView = (WebView)dialogView.findViewById(R.id.dealRedemptionWebView);
      if (webView != null) {
        // The client toggles the dialog's progress bar around page loads; the bar may be null and
        // the client checks for that.
        webView.setWebViewClient(new ProgressWebViewClient(progressBar, webView));
      }

      // May be null if the layout lacks the WebView; showRedeemInstructions checks before use.
      return webView;
    }

    DealWebViewFactory() {
      super(0);
    }
  }
}
