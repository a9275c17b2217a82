/*
 * Robolectric tests for the lease renewal offer screen, run against the stub backend that
 * BackendTest provides. Each test signs in with a token and opens the activity for one offer id
 * through open(). It then clicks views and dialogs and checks both what the screen shows and the
 * records in backend. The tests cover renewing with an option, declining, and messaging the
 * management from the toolbar. The renewal test has two outcomes: either a closing MaterialDialog
 * is tapped, or the activity finishes by itself and starts SurveyActivity. The messaging test
 * carries its intent on into NewMessageActivity.
 */
package com.garberen.android.ui.leaserenewaloffers;

import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.garberen.android.ui.messages.MessageThreadActivity;
import com.garberen.android.ui.messages.NewMessageActivity;
import com.garberen.android.ui.survey.SurveyActivity;
import com.garberen.pollackshorescontainer.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaseRenewalOfferActivityTest extends BackendTest {
    /**
     * Signs in before the intent is built so the activity loads as that user; setup() takes it
     * through create, start and resume before the options are awaited.
     */
    private LeaseRenewalOfferActivity open(String token, String offerId) throws Exception {
        StubSession.signIn(backend, token);
        Intent intent = LeaseRenewalOfferActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), offerId);
        LeaseRenewalOfferActivity activity = Robolectric.buildActivity(LeaseRenewalOfferActivity.class, intent).setup().get();
        LinearLayout options = activity.findViewById(R.id.leaseRenewalOfferOptionsLayout);
        // Callers read the header and options straight away, so this wait makes them see a loaded
        // offer rather than an empty options layout.
        waitFor(() -> options.getChildCount() > 0);
        return activity;
    }

    /**
     * Casts without checking, so an id that is not a TextView throws ClassCastException.
     */
    private static String text(LeaseRenewalOfferActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Chooses the first option, taps Renew and confirms. */
    private static void renewWithFirstOption(LeaseRenewalOfferActivity activity) {
        LinearLayout options = activity.findViewById(R.id.leaseRenewalOfferOptionsLayout);
        // The Renew button must start disabled; choosing an option below is what enables it.
        assertFalse(activity.findViewById(R.id.leaseRenewalOfferButtonRenewLease).isEnabled());
        options.getChildAt(0).performClick();
        activity.findViewById(R.id.leaseRenewalOfferButtonRenewLease).performClick();
        // The confirmation is an AppCompat AlertDialog, the most recent dialog Robolectric
        // recorded after the Renew click.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the fixed opening of the message is checked; whatever follows "for " is not
        // compared.
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().startsWith(
                "Would you like to renew the lease for Unit 4B for "));
        // Tapping the positive button confirms, and that is what sends the renewal to the backend.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void renewWithAnOption() throws Exception {
        LeaseRenewalOfferActivity activity = open("token-ana", "offer-ana");
        assertEquals("Hi Ana, your lease is up for renewal.", text(activity, R.id.leaseRenewalOfferHeaderGreeting));
        assertEquals("Current rate: $1,850 per month", text(activity, R.id.leaseRenewalOfferCurrentRate));
        // The offer-ana fixture has exactly two options, and each one becomes a child view of the
        // layout.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.leaseRenewalOfferOptionsLayout)).getChildCount());

        renewWithFirstOption(activity);
        // Waiting on the dialog type separates the closing MaterialDialog from the confirmation
        // AlertDialog, which stays the latest dialog until the renewal answer arrives.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // The first option of offer-ana is stored as option-12, so this proves the clicked option
        // was the one accepted.
        assertEquals("option-12", backend.find("lease_renewal_offers", "offer-ana").getString("accepted_option_id"));
        // DialogActionExtKt is the Kotlin extension for MaterialDialog called from Java; tapping
        // its positive button is what finishes the activity.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        assertTrue(activity.isFinishing());

        // For this offer the renewal leads to a survey, so no dialog needs tapping and the
        // activity finishes on its own.
        LeaseRenewalOfferActivity surveyed = open("token-ana", "offer-ana-survey");
        renewWithFirstOption(surveyed);
        waitFor(surveyed::isFinishing);
        // getNextStartedActivity removes and returns the earliest intent the shadow recorded for
        // this activity.
        Intent next = shadowOf(surveyed).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("user-survey-renewal", next.getStringExtra("com.garberen.android.extras.survey_id"));
    }

    @Test
    public void doNotRenew() throws Exception {
        LeaseRenewalOfferActivity activity = open("token-ana", "offer-ana");
        // Declining needs no option and no confirmation dialog: one click finishes the activity,
        // shows a toast and marks the offer declined.
        activity.findViewById(R.id.leaseRenewalOfferButtonDoNotRenew).performClick();
        waitFor(activity::isFinishing);
        assertEquals("We have told the management that you will not renew.", ShadowToast.getTextOfLatestToast());
        assertEquals("declined", backend.find("lease_renewal_offers", "offer-ana").getString("status"));
    }

    @Test
    public void messageTheManagementAboutTheOffer() throws Exception {
        // For Ben's offer the Message menu item starts no activity and only shows a toast.
        LeaseRenewalOfferActivity withoutFeature = open("token-ben", "offer-ben");
        ((Toolbar) withoutFeature.findViewById(R.id.basicToolbar)).getMenu().performIdentifierAction(R.id.leaseRenewalOfferMessage, 0);
        assertNull(shadowOf(withoutFeature).getNextStartedActivity());
        assertEquals("The message does not allow a reply", ShadowToast.getTextOfLatestToast());

        // For Ana the same menu item starts NewMessageActivity, and the intent it sends carries
        // the offer.
        LeaseRenewalOfferActivity activity = open("token-ana", "offer-ana");
        ((Toolbar) activity.findViewById(R.id.basicToolbar)).getMenu().performIdentifierAction(R.id.leaseRenewalOfferMessage, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMessageActivity.class.getName(), intent.getComponent().getClassName());

        // The new message screen is built from the recorded intent, so the thread it sends is tied
        // to offer-ana.
        NewMessageActivity newMessage = Robolectric.buildActivity(NewMessageActivity.class, intent).setup().get();
        ((EditText) newMessage.findViewById(R.id.newMessageBody)).setText("Can I renew for 9 months?");
        newMessage.findViewById(R.id.newMessageSend).performClick();
        waitFor(newMessage::isFinishing);
        assertEquals(MessageThreadActivity.class.getName(), shadowOf(newMessage).getNextStartedActivity().getComponent().getClassName());
        // The last thread in the collection is taken as the one just created by the send.
        JSONArray threads = backend.collection("message_threads");
        assertEquals("offer-ana", threads.getJSONObject(threads.length() - 1).getString("lease_renewal_offer_id"));
        assertEquals("Can I renew for 9 months?", threads.getJSONObject(threads.length() - 1)
                .getJSONArray("messages").getJSONObject(0).getString("body"));
    }
}
