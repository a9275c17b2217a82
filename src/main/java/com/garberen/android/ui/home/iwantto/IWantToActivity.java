/*
 * Shows an action chooser for the current user and opens the screen for the chosen action.
 * onCreate greets the user in the toolbar, hides each action whose feature flag the user lacks,
 * and makes this activity the click listener of every IWantToActionView child of the actions
 * layout. onClick reads the tapped view's action and starts the matching activity. For users whose
 * residency state is "future", three actions show a dialog instead. Apart from that dialog path,
 * every click ends by finishing this activity.
 */
package com.garberen.android.ui.home.iwantto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewGroupKt;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garberen.android.Application;
import com.garberen.android.ViewIds;
import com.garberen.android.model.Building;
import com.garberen.android.model.User;
import com.garberen.android.ui.ReactNativeActivity;
import com.garberen.android.ui.authorizedentrants.NewAuthorizedEntrantActivity;
import com.garberen.android.ui.authorizedentrants.NewVisitorActivity;
import com.garberen.android.ui.home.bulletin.CreateCommunityPostActivity;
import com.garberen.android.ui.maintenancerequests.MaintenanceRequestActivity;
import com.garberen.android.ui.messages.NewMessageActivity;
import com.garberen.android.ui.payments.ClickPayActivity;
import com.garberen.android.ui.pets.PetsActivity;
import com.garberen.android.ui.reservations.ReservableSpacesActivity;
import com.garberen.android.ui.views.IWantToActionView;
import com.garberen.android.util.BaseActivity;
import com.garberen.android.util.Logger;
import com.garberen.pollackshorescontainer.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.sequences.SequencesKt;

public final class IWantToActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static entry point for callers. The private Launcher constructor leaves this the only
     * instance, and createIntent builds an explicit intent for this activity.
     */
    public static final Launcher Companion = new Launcher();
    /**
     * Maps view ids to views found earlier; this class never clears it.
     */
    private HashMap _$_findViewCache;
    private final String screenName = "Actions";

    public static final class Launcher {
        private Launcher() {
        }

        public final Intent createIntent(Context context) {
            return new Intent(context, IWantToActivity.class);
        }
    }

    // Looks views up by id once and keeps them for later calls.
    public View _$_findCachedViewById(int id) {
        // Created lazily, so the map exists only once a lookup happens.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(id);
        // A miss looks the view up and stores it. A lookup that finds nothing stores null, so the
        // next call for that id searches again.
        if (view == null) {
            view = findViewById(id);
            this._$_findViewCache.put(id, view);
        }
        return view;
    }

    @Override
    public String getScreenName() {
        return this.screenName;
    }

    @Override
    public void onClick(View view) {
        // The cast holds because onCreate registers this listener only on IWantToActionView
        // children. A null action skips the switch and just finishes.
        IWantToActionView.Action action = ((IWantToActionView) view).getAction();
        if (action != null) {
            switch (action) {
                case BULLETIN:
                    // Bulletin and reservation actions have no residency check and open their
                    // screens directly.
                    startActivity(CreateCommunityPostActivity.createIntent(this));
                    break;
                case MAINTENANCE_REQUEST: {
                    Application instance = Application.getInstance();
                    User user = instance.getCurrentUser();
                    // Users whose residency state equals "future" get an error dialog instead, and
                    // the return skips finish so they stay on the chooser. Any other state,
                    // including null, opens the request screen.
                    if (!Objects.equals(user.getResidencyState(), "future")) {
                        startActivity(MaintenanceRequestActivity.Companion.createIntent(this));
                        break;
                    } else {
                        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
                        dialog.message(R.string.iwt_future_resident_error_msg, null, null);
                        dialog.positiveButton(R.string.ok, null, null);
                        dialog.show();
                        return;
                    }
                }
                case RESERVATION:
                    startActivity(ReservableSpacesActivity.Companion.createIntent(this));
                    break;
                case PAYMENTS_PORTAL: {
                    Application instance = Application.getInstance();
                    Building building = instance.getCurrentBuilding();
                    String url = building.getPaymentPortalUrl();
                    // The portal URL comes from the current building and is opened by whatever app
                    // handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // resolveActivity returns null when no installed app can handle the intent,
                    // and starting it then would throw ActivityNotFoundException; the URL is
                    // logged instead and the activity still finishes.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                        break;
                    } else {
                        Logger.log("Unable to open payment portal url. Go fix it.", "error", MapsKt.mapOf(TuplesKt.to("payment_portal_url", url)));
                        break;
                    }
                }
                case PAYMENT: {
                    Application instance = Application.getInstance();
                    User user = instance.getCurrentUser();
                    String redirectUrl = user.getClickpayRedirectUrl();
                    // The user's ClickPay redirect URL is passed unchanged to ClickPayActivity.
                    startActivity(ClickPayActivity.Companion.createIntent(this, redirectUrl));
                    break;
                }
                case VISITOR: {
                    Application instance = Application.getInstance();
                    User user = instance.getCurrentUser();
                    // Same future-resident check as for maintenance requests.
                    if (!Objects.equals(user.getResidencyState(), "future")) {
                        startActivity(NewVisitorActivity.createIntent(this));
                        break;
                    } else {
                        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
                        dialog.message(R.string.iwt_future_resident_error_msg, null, null);
                        dialog.positiveButton(R.string.ok, null, null);
                        dialog.show();
                        return;
                    }
                }
                case AUTHORIZED_ENTRANT: {
                    Application instance = Application.getInstance();
                    User user = instance.getCurrentUser();
                    if (!Objects.equals(user.getResidencyState(), "future")) {
                        startActivity(NewAuthorizedEntrantActivity.createIntent(this));
                        break;
                    } else {
                        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
                        dialog.message(R.string.iwt_future_resident_error_msg, null, null);
                        dialog.positiveButton(R.string.ok, null, null);
                        dialog.show();
                        return;
                    }
                }
                case REGISTER_PET:
                    // Pet registration and contact management likewise open directly.
                    startActivity(PetsActivity.Companion.createIntent(this));
                    break;
                case CONTACT_MANAGEMENT:
                    startActivity(NewMessageActivity.Companion.createIntent(this));
                    break;
                case NATIVE_PAYMENTS:
                    // Opens ReactNativeActivity with the literal "payment" as its second argument.
                    startActivity(ReactNativeActivity.Companion.createIntent(this, "payment"));
                    break;
            }
        }
        // Finishing removes the chooser from the back stack, so pressing back in the opened screen
        // returns past it.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_iwant_to);
        // The current user drives both the greeting and every visibility flag below.
        Application instance = Application.getInstance();
        User user = instance.getCurrentUser();
        // Lookups go through the view cache, so the second basicToolbar lookup below is served
        // from it.
        Toolbar toolbar = (Toolbar) _$_findCachedViewById(ViewIds.basicToolbar);
        // The title greets the user by first name; a first name of Lee gives "Hi Lee".
        toolbar.setTitle("Hi " + user.getFirstName());
        ((Toolbar) _$_findCachedViewById(ViewIds.basicToolbar)).setNavigationOnClickListener(v -> onBackPressed());
        IWantToActionView maintenanceRequestView = (IWantToActionView) _$_findCachedViewById(ViewIds.iWantToActionMaintenanceRequest);
        // Each action shows only when the user has the matching feature flag.
        maintenanceRequestView.setVisibility(user.hasFeature("maintenance") ? View.VISIBLE : View.GONE);
        IWantToActionView bulletinView = (IWantToActionView) _$_findCachedViewById(ViewIds.iWantToActionBulletin);
        bulletinView.setVisibility(user.hasFeature("community") ? View.VISIBLE : View.GONE);
        IWantToActionView reservationView = (IWantToActionView) _$_findCachedViewById(ViewIds.iWantToActionReservation);
        reservationView.setVisibility(user.hasFeature("reservable_spaces") ? View.VISIBLE : View.GONE);
        IWantToActionView paymentsPortalView = (IWantToActionView) _$_findCachedViewById(ViewIds.iWantToActionPaymentsPortal);
        // The web portal, native payments and ClickPay payment actions each have their own flag,
        // so any combination of them can show.
        paymentsPortalView.setVisibility(user.hasFeature("payments_portal") ? View.VISIBLE : View.GONE);
        IWantToActionView nativePaymentsView = (IWantToActionView) _$_findCachedViewById(ViewIds.iWantToActionNativePayments);
        nativePaymentsView.setVisibility(user.hasFeature("native_payments") ? View.VISIBLE : View.GONE);
        IWantToActionView paymentView = (IWantToActionView) _$_findCachedViewById(ViewIds.iWantToActionPayment);
        paymentView.setVisibility(user.hasFeature("payments") ? View.VISIBLE : View.GONE);
        IWantToActionView authorizedEntrantView = (IWantToActionView) _$_findCachedViewById(ViewIds.iWantToActionAuthorizedEntrant);
        authorizedEntrantView.setVisibility(user.hasFeature("authorized_entrants") ? View.VISIBLE : View.GONE);
        IWantToActionView visitorView = (IWantToActionView) _$_findCachedViewById(ViewIds.iWantToActionVisitor);
        visitorView.setVisibility(user.hasFeature("visitors") ? View.VISIBLE : View.GONE);
        IWantToActionView registerPetView = (IWantToActionView) _$_findCachedViewById(ViewIds.iWantToActionRegisterPet);
        registerPetView.setVisibility(user.hasFeature("pets") ? View.VISIBLE : View.GONE);
        IWantToActionView contactManagementView = (IWantToActionView) _$_findCachedViewById(ViewIds.iWantToActionContactManagement);
        // Contact management is tied to the two_way_messaging flag, not to a flag of its own name.
        contactManagementView.setVisibility(user.hasFeature("two_way_messaging") ? View.VISIBLE : View.GONE);
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.iWantToActionsLayout);
        // Only children that are IWantToActionView pass the predicate, so other children of the
        // layout get no click listener. Hidden actions still get one but cannot be tapped while
        // GONE.
        Iterator it = SequencesKt.filter(ViewGroupKt.getChildren(linearLayout), ActionViewPredicate.INSTANCE).iterator();
        while (it.hasNext()) {
            ((View) it.next()).setOnClickListener(this);
        }
    }
}
