/*
 * Tests the LoginModule and AppModule React Native modules with no JavaScript running. setUp
 * starts a ReactInstanceManager through ReactHost with both packages and fetches the modules from
 * its current context. Each module call receives a ReactHost.Answer in place of a promise, and the
 * test waits until that answer is settled before reading its value or rejection. The checks cover
 * Okta account creation, linking and password change, and renewal of an expired Okta token during
 * the payments link. They verify both AppPreferences and the stub backend's token endpoint.
 */
package com.garberen.android.ui.login;

import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.react.ReactInstanceManager;
import com.garberen.android.AppModule;
import com.garberen.android.AppPreferences;
import com.garberen.android.AppReactPackage;
import com.garberen.android.BackendTest;
import com.garberen.android.ReactHost;
import com.garberen.android.StubSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountModulesTest extends BackendTest {
    /**
     * The accounts are created for this username and token requests are made with it, so the two
     * must match.
     */
    private static final String USERNAME = "ana.reyes@example.com";
    private LoginModule login;
    private AppModule app;

    @Before
    public void setUp() throws Exception {
        // Ana is signed in first so the modules work inside an existing app session.
        StubSession.signIn(backend, "token-ana");
        // A plain Activity built by Robolectric is enough to host the React instance; both
        // packages are registered so each module can be looked up by class.
        ReactInstanceManager manager = ReactHost.start(Robolectric.buildActivity(Activity.class).setup().get(),
                new LoginReactPackage(), new AppReactPackage());
        login = manager.getCurrentReactContext().getNativeModule(LoginModule.class);
        app = manager.getCurrentReactContext().getNativeModule(AppModule.class);
    }

    /**
     * Returns the same answer once its settled flag is set, so calls can be chained as in
     * settled(answer).rejection.
     */
    private static ReactHost.Answer settled(ReactHost.Answer answer) throws InterruptedException {
        waitFor(() -> answer.settled);
        return answer;
    }

    /** What the Okta sign-in on the JavaScript side gets for these credentials. */
    private JSONObject oktaTokens(String password) throws Exception {
        // A null token sends the request without an app session; this password grant is the
        // exchange that turns an Okta password into access and refresh tokens.
        return StubSession.call(backend, null, "POST", "oauth2/v1/token", new JSONObject().put("grant_type", "password")
                .put("username", USERNAME).put("password", password).put("client_id", "react-screens"));
    }

    private ReactHost.Answer createAccount(String password) throws InterruptedException {
        ReactHost.Answer answer = new ReactHost.Answer();
        // Creates the Okta account for USERNAME and waits for the answer before returning it.
        login.createOktaAccount(password, USERNAME, answer);
        return settled(answer);
    }

    @Test
    public void oktaAccountCreateLinkAndPassword() throws Exception {
        // "short" has five characters, below the eight-character minimum, so creation is rejected
        // with that text.
        assertEquals("The password needs at least 8 characters.", createAccount("short").rejection);
        assertTrue(((String) createAccount("harbor-okta-1").value).contains(USERNAME));

        JSONObject tokens = oktaTokens("harbor-okta-1");
        ReactHost.Answer expired = new ReactHost.Answer();
        // A bad access token paired with a valid refresh token still rejects the link, and nothing
        // is stored.
        login.linkOktaAccount("not-a-token", tokens.getString("refresh_token"), expired);
        assertEquals("Your Okta session has expired.", settled(expired).rejection);
        assertNull(AppPreferences.INSTANCE.getOktaToken());
        ReactHost.Answer linked = new ReactHost.Answer();
        // With the real token pair the link resolves, and both tokens are written to
        // AppPreferences unchanged.
        login.linkOktaAccount(tokens.getString("access_token"), tokens.getString("refresh_token"), linked);
        assertNull(settled(linked).rejection);
        assertEquals(tokens.getString("access_token"), AppPreferences.INSTANCE.getOktaToken());
        assertEquals(tokens.getString("refresh_token"), AppPreferences.INSTANCE.getOktaRefreshToken());

        ReactHost.Answer changed = new ReactHost.Answer();
        login.changeOktaPassword("harbor-okta-2", USERNAME, changed);
        assertNull(settled(changed).rejection);
        // Once the password is changed, the new password can get tokens from the token endpoint.
        assertTrue(oktaTokens("harbor-okta-2").has("access_token"));
    }

    @Test
    public void paymentsLinkRenewsAnExpiredOktaToken() throws Exception {
        createAccount("harbor-okta-1");
        JSONObject tokens = oktaTokens("harbor-okta-1");
        ReactHost.Answer linked = new ReactHost.Answer();
        login.linkOktaAccount(tokens.getString("access_token"), tokens.getString("refresh_token"), linked);
        settled(linked);
        // The stored token is overwritten after a successful link, so the payments call below has
        // to obtain a new one.
        AppPreferences.INSTANCE.setOktaToken("expired-token");

        ReactHost.Answer payments = new ReactHost.Answer();
        app.linkPaymentsAccount(payments);
        // The payments link resolves with the resident id, which starts with "resident-" and is
        // also saved to preferences.
        assertTrue(((String) settled(payments).value).startsWith("resident-"));
        assertEquals(payments.value, AppPreferences.INSTANCE.getResidentUuid());
        // The stored Okta token no longer equals "expired-token", which shows it was renewed.
        assertNotEquals("expired-token", AppPreferences.INSTANCE.getOktaToken());
    }
}
