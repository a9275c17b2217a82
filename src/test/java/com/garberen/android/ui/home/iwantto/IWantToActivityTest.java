/*
 * Checks that the action screen shows only the actions the signed-in resident's features allow. It
 * also checks that each allowed action starts its own screen and finishes the action screen. A
 * resident signed in with the second token sees the visitor action, but tapping it only shows a
 * dialog saying it is available after move-in and leaves the screen open.
 */
package com.garberen.android.ui.home.iwantto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.garberen.android.ui.ReactNativeActivity;
import com.garberen.android.ui.maintenancerequests.MaintenanceRequestActivity;
import com.garberen.android.ui.messages.NewMessageActivity;
import com.garberen.android.ui.reservations.ReservableSpacesActivity;
import com.garberen.pollackshorescontainer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IWantToActivityTest extends BackendTest {
    /**
     * Signs in before setup, so the activity is built for that token's resident.
     */
    private IWantToActivity open(String token) throws Exception {
        StubSession.signIn(backend, token);
        return Robolectric.buildActivity(IWantToActivity.class,
                IWantToActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    private static String opens(IWantToActivity activity, int action) {
        // Tapping an action finishes the activity, so each check builds a fresh one from the same
        // intent instead of reusing a finishing instance.
        IWantToActivity fresh = Robolectric.buildActivity(IWantToActivity.class, activity.getIntent()).setup().get();
        fresh.findViewById(action).performClick();
        assertTrue(fresh.isFinishing());
        // Returns the started screen's class name, which the caller compares with the expected
        // activity's name.
        return shadowOf(fresh).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void actionsFollowTheFeaturesAndOpenTheirScreens() throws Exception {
        IWantToActivity activity = open("token-ana");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iWantToActionMaintenanceRequest).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iWantToActionBulletin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iWantToActionRegisterPet).getVisibility());
        assertEquals(MaintenanceRequestActivity.class.getName(), opens(activity, R.id.iWantToActionMaintenanceRequest));
        assertEquals(ReservableSpacesActivity.class.getName(), opens(activity, R.id.iWantToActionReservation));
        assertEquals(NewMessageActivity.class.getName(), opens(activity, R.id.iWantToActionContactManagement));
        assertEquals(ReactNativeActivity.class.getName(), opens(activity, R.id.iWantToActionNativePayments));

        // Signing in with this token switches the session to a resident for whom the visitor
        // action is visible but gated by a dialog.
        IWantToActivity future = open("token-ben");
        assertEquals(View.VISIBLE, future.findViewById(R.id.iWantToActionVisitor).getVisibility());
        future.findViewById(R.id.iWantToActionVisitor).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This is available once you have moved in.",
                ((TextView) dialog.getView().findViewById(R.id.md_text_message)).getText().toString());
        // The dialog takes the place of navigation, so the screen stays open.
        assertFalse(future.isFinishing());
    }
}
