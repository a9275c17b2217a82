/*
 * Drives the link flow on Robolectric against the shared test backend. One test opens LinkActivity
 * through the React Native module of a host screen and checks the answers the module gives for
 * success, the exit button, a back press and a missing token. Another launches LinkActivity
 * directly to see how it ends without an SDK, without a session, on a redirect error or offline,
 * and how it applies a session's status bar colour. The last checks how the result handler sorts
 * results by code.
 */
package com.pelleza.link;

import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.react.ReactRootView;
import com.garberen.android.BackendTest;
import com.garberen.android.ReactHost;
import com.garberen.android.StubSession;
import com.garberen.android.ui.ReactNativeActivity;
import com.pelleza.PlaidModule;
import com.pelleza.internal.LinkEventLogger;
import com.pelleza.link.configuration.LinkConfiguration;
import com.pelleza.link.internal.LinkActivity;
import com.pelleza.link.internal.exceptions.PlaidLinkInvalidResultCodeException;
import com.pelleza.link.result.LinkError;
import com.pelleza.link.result.LinkExit;
import com.pelleza.link.result.LinkExitMetadata;
import com.pelleza.link.result.LinkSuccess;
import com.pelleza.link.result.PlaidLinkResultHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LinkFlowTest extends BackendTest {
    @Before
    public void signIn() throws Exception {
        StubSession.install();
        Plaid.INSTANCE.isCreated().set(false); // the SDK is process-wide: start it on this test's app
        // Signs in with the same token that linkToken later uses for its backend call.
        StubSession.signIn(backend, "token-ana");
    }

    private String linkToken() throws Exception {
        // A link token is requested from the backend on every call instead of being reused.
        return StubSession.call(backend, "token-ana", "POST", "link/tokens", new JSONObject()).getString("link_token");
    }

    /** The link screen the host starts, running until the session's page shows. */
    private static LinkActivity runLink(Intent intent) throws InterruptedException {
        LinkActivity link = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
        LinearLayout institutions = link.findViewById(R.id.linkInstitutions);
        // The rows may appear after setup returns, so this polls until at least one exists.
        waitFor(() -> institutions.getChildCount() > 0);
        return link;
    }

    /** Opens the link flow from the payment screen's module, and the link screen it starts. */
    private static PlaidModule module(ReactNativeActivity host) {
        // The React root view is taken to be the first child of the host's content frame, and the
        // module comes from that view's current React context.
        ReactRootView root = (ReactRootView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        return root.getReactInstanceManager().getCurrentReactContext().getNativeModule(PlaidModule.class);
    }

    private LinkActivity openFromModule(ReactNativeActivity host, ReactHost.Answer answer) throws Exception {
        module(host).startLinkActivityForResult(new JSONObject().put("token", linkToken()).toString(), answer);
        // The host's shadow records the start; 3364 is also the request code that the result
        // handler test treats as a link request.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(3364, started.requestCode);
        return runLink(started.intent);
    }

    private static void returnResult(ReactNativeActivity host, LinkActivity link) {
        // Robolectric does not pass the link screen's result back by itself. receiveResult matches
        // the first intent against the host's recorded starts to find the request code, so the
        // intent built here must compare equal to the one the module started.
        shadowOf(host).receiveResult(LinkActivity.Companion.newInstance(host), shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
    }

    @Test
    public void linkFromTheReactModule() throws Exception {
        ReactNativeActivity host = Robolectric.buildActivity(ReactNativeActivity.class,
                ReactNativeActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "payment")).setup().get();
        // Setting up the host first starts the overlay permission screen; reading that start here
        // leaves the link start as the next one openFromModule reads.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
        ReactHost.Answer linked = new ReactHost.Answer();
        LinkActivity link = openFromModule(host, linked);
        ((LinearLayout) link.findViewById(R.id.linkInstitutions)).getChildAt(1).performClick();
        // The link screen may finish after the click returns, so the test waits before copying
        // back its result.
        waitFor(link::isFinishing);
        returnResult(host, link);
        JSONObject success = new JSONObject((String) linked.value);
        assertTrue(success.getString("publicToken").startsWith("public-token-"));
        assertEquals("Shore National Bank", success.getJSONObject("metadata").getJSONObject("institution").getString("name"));
        assertEquals(2, success.getJSONObject("metadata").getJSONArray("accounts").length());

        ReactHost.Answer left = new ReactHost.Answer();
        LinkActivity again = openFromModule(host, left);
        again.findViewById(R.id.linkExitButton).performClick();
        waitFor(again::isFinishing);
        returnResult(host, again);
        JSONObject exit = new JSONObject((String) left.value);
        assertTrue(exit.isNull("error"));
        // Leaving by the exit button gives no error, and the status names the step the user left
        // from.
        assertEquals("choose_institution", exit.getJSONObject("metadata").getString("status"));

        ReactHost.Answer back = new ReactHost.Answer();
        LinkActivity backed = openFromModule(host, back);
        // A back press is checked without waiting, and it must still settle the answer with an
        // exit that has no error.
        backed.onBackPressed();
        returnResult(host, backed);
        assertTrue(back.settled);
        assertTrue(new JSONObject((String) back.value).isNull("error"));

        ReactHost.Answer noToken = new ReactHost.Answer();
        module(host).startLinkActivityForResult("{}", noToken);
        // A configuration without a token is rejected at once with this message.
        assertEquals("The link configuration has no token", noToken.rejection);
    }

    private static LinkExit exitOf(Activity link) {
        // The result handler treats 102 as an exit; the LinkExit travels in the link_result extra.
        assertEquals(102, shadowOf(link).getResultCode());
        return shadowOf(link).getResultIntent().getParcelableExtra("link_result");
    }

    private void startSession(String token, Map<String, Object> extraParams) {
        Plaid.INSTANCE.getComponent().linkSessionStore().start(new LinkConfiguration(token, backend.endpoint(), extraParams));
    }

    @Test
    public void linkActivityEndsWithTheExitPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With INTERNET denied, the launch must end with the not-initialised exit. Once it is
        // granted, the next launch initialises the SDK but has no session, so it ends cancelled.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.INTERNET);
        LinkActivity notInitialised = Robolectric.buildActivity(LinkActivity.class).setup().get();
        assertEquals("The link SDK is not initialised", exitOf(notInitialised).getError().getErrorMessage());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        LinkActivity emptySession = Robolectric.buildActivity(LinkActivity.class).setup().get(); // initialises the SDK
        waitFor(emptySession::isFinishing);
        assertTrue(emptySession.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(emptySession).getResultCode());

        startSession(linkToken(), Collections.singletonMap("status_bar_hex_color", 0x336699)); // not a String: only logged
        // The activity is created while the first session is current, and the second session
        // starts afterwards; the wait shows that the running screen takes the later session's
        // colour.
        ActivityController<LinkActivity> controller = Robolectric.buildActivity(LinkActivity.class).setup();
        startSession(linkToken(), Collections.singletonMap("status_bar_hex_color", "#336699"));
        waitFor(() -> controller.get().getWindow().getStatusBarColor() == Color.parseColor("#336699"));
        assertEquals(Color.parseColor("#336699"), controller.get().getWindow().getStatusBarColor());
        controller.pause();
        // Pausing must append link_activity_paused to the stored batch, and link_activity_resumed
        // must already be there.
        waitFor(() -> batch(context).contains("link_activity_paused"));
        assertTrue(batch(context).contains("link_activity_resumed"));
        // A new intent carrying redirect_error ends the running screen with the unknown-redirect
        // exit.
        controller.newIntent(new Intent().putExtra("redirect_error", true));
        assertEquals("Unknown redirect state", exitOf(controller.get()).getError().getErrorMessage());

        // Clearing the active network makes the next launch end with the no-network exit.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LinkActivity offline = Robolectric.buildActivity(LinkActivity.class).setup().get();
        assertEquals("No network connection", exitOf(offline).getError().getErrorMessage());
    }

    private static String batch(Context context) {
        // The empty default makes the contains checks fail until a batch has been stored.
        return context.getSharedPreferences(LinkEventLogger.ANALYTICS_PREFERENCES, Context.MODE_PRIVATE).getString(LinkEventLogger.BATCH, "");
    }

    @Test
    public void resultHandlerByResultCode() {
        List<Object> results = new ArrayList<>();
        // Both callbacks add to one list, so the order of the list shows which callback ran for
        // each result.
        PlaidLinkResultHandler handler = new PlaidLinkResultHandler(s -> { results.add(s); return null; }, e -> { results.add(e); return null; });
        LinkSuccess success = new LinkSuccess("public-token-1", "{}");
        LinkExit exit = new LinkExit(LinkError.CREATOR.fromException(new IllegalStateException("gone")), new LinkExitMetadata());
        assertTrue(handler.onActivityResult(3364, 100, new Intent().putExtra("link_result", success)));
        assertTrue(handler.onActivityResult(3364, 102, new Intent().putExtra("link_result", exit)));
        // A cancel code with no link_result extra still counts as handled, and it reaches the exit
        // callback with a LinkExit whose error is null.
        assertTrue(handler.onActivityResult(3364, 0, new Intent()));
        assertSame(success, results.get(0));
        assertSame(exit, results.get(1));
        assertNull(((LinkExit) results.get(2)).getError());
        // Null data is not handled, and neither is a foreign request code; an unknown result code
        // for the link request throws.
        assertFalse(handler.onActivityResult(3364, 0, null));
        assertFalse(handler.onActivityResult(1, 100, new Intent()));
        assertThrows(PlaidLinkInvalidResultCodeException.class, () -> handler.onActivityResult(3364, 7, new Intent()));
    }
}
