/*
 * Opens ReactNativeActivity for several screen types and checks the launch props its ReactRootView
 * receives. It also checks that a color preset chosen in SettingsActivity reaches the props of a
 * later screen, which native modules the React context holds, and how the activity passes its
 * lifecycle, menu key and back press to the ReactInstanceManager. The session set up before each
 * test supplies the user id and token props.
 */
package com.garberen.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.garberen.android.AppModule;
import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.garberen.android.misnap.MiSnapModule;
import com.garberen.android.ui.login.LoginModule;
import com.garberen.android.ui.home.settings.SettingsActivity;
import com.garberen.pollackshorescontainer.R;
import com.pelleza.PlaidModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReactNativeActivityTest extends BackendTest {
    @Before
    public void signIn() throws Exception {
        // Gives the app a native library folder and network permission before any React instance
        // loads, then signs in so the props can carry the user.
        StubSession.install();
        StubSession.signIn(backend, "token-ana");
    }

    private static ActivityController<ReactNativeActivity> open(String type) {
        return Robolectric.buildActivity(ReactNativeActivity.class,
                ReactNativeActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), type)).setup();
    }

    /**
     * The root view is read as the first child of the activity's content frame.
     */
    private static ReactRootView root(ReactNativeActivity activity) {
        return (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void eachScreenTypeStartsWithItsProps() {
        // okta_login gets the user id and token from the signed-in session. terms_condition
        // carries a residencyId key but no userId.
        Bundle okta = root(open("okta_login").get()).getAppProperties();
        assertEquals("okta_login", okta.getString("screenComp"));
        assertEquals("user-ana", okta.getString("userId"));
        assertEquals("token-ana", okta.getString("token"));
        Bundle terms = root(open("terms_condition").get()).getAppProperties();
        assertEquals("terms_condition", terms.getString("screenComp"));
        assertTrue(terms.containsKey("residencyId"));
        assertNull(terms.getString("userId"));

        ActivityController<ReactNativeActivity> controller = open("payment");
        ReactNativeActivity activity = controller.get();
        ReactRootView root = root(activity);
        assertEquals("RNApp", root.getJSModuleName());
        assertEquals("payment", root.getAppProperties().getString("screenComp"));
        assertEquals("#1565C0", root.getAppProperties().getString("accentColor"));
        // Three long presses on the version row open the color preset dialog.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int press = 1; press <= 3; press++)
            settings.findViewById(R.id.settingsVersionRow).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.colorPresetGrid);
        // Laid out at 1080 wide so the grid binds its rows; without a layout
        // findViewHolderForAdapterPosition returns null.
        StubSession.layOut(grid, 1200);
        // Picking the preset at position 4 closes the dialog, and the next payment screen opened
        // gets #0037FF as primaryColor. The payment activity that is already open is not checked
        // again.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("#0037FF", root(open("payment").get()).getAppProperties().getString("primaryColor"));

        ReactInstanceManager manager = root.getReactInstanceManager();
        assertSame(activity, manager.getCurrentReactContext().getCurrentActivity());
        for (Class<?> module : new Class<?>[]{MiSnapModule.class, LoginModule.class, AppModule.class, PlaidModule.class})
            assertNotNull(manager.getCurrentReactContext().getNativeModule((Class) module));
        assertEquals(LifecycleState.RESUMED, manager.getLifecycleState());
        // pause moves the manager to BEFORE_RESUME and resume brings it back to RESUMED.
        controller.pause();
        assertEquals(LifecycleState.BEFORE_RESUME, manager.getLifecycleState());
        controller.resume();
        assertEquals(LifecycleState.RESUMED, manager.getLifecycleState());
        // The menu key is consumed and counts as exactly one dev options request.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertEquals(1, manager.getDevOptionsRequests());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroying the activity takes the manager to BEFORE_CREATE, and the root view no longer
        // has a JS module name.
        controller.pause().stop().destroy();
        assertEquals(LifecycleState.BEFORE_CREATE, manager.getLifecycleState());
        assertNull(root.getJSModuleName());
    }
}
