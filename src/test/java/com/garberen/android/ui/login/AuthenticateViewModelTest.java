/*
 * Tests AuthenticateViewModel directly, with a real Branding and LoginStore and no activity. Every
 * state the view model posts is appended to the list shown. settle waits for the answer to the
 * last action, meaning the first new state that is not Loading. The tests cover contact lookup,
 * activation code checks, and the more-info form. That form either finds a resident or files a
 * user request in the backend.
 */
package com.garberen.android.ui.login;

import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.garberen.android.BackendTest;
import com.garberen.android.util.Branding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthenticateViewModelTest extends BackendTest {
    private Branding branding;
    private LoginStore loginStore;
    private AuthenticateViewModel viewModel;
    /**
     * Every posted state, in order; observeForever needs no lifecycle owner, so the observer stays
     * registered for the whole test.
     */
    private final List<LoginState> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        branding = new Branding(RuntimeEnvironment.getApplication());
        loginStore = new LoginStore();
        viewModel = new AuthenticateViewModel(branding, loginStore);
        viewModel.getStateLiveData().observeForever(shown::add);
    }

    private LoginState state() {
        return viewModel.getStateLiveData().getValue();
    }

    /** Waits for the view model's answer to the last action: the first state it shows that is not loading. */
    private LoginState settle() throws InterruptedException {
        // Counts from the list size at the moment of the call, so only states posted after settle
        // starts are seen. For example, with 3 states recorded it waits for a 4th or later state
        // whose message is not Loading.
        int before = shown.size();
        waitFor(() -> shown.size() > before && shown.get(shown.size() - 1).getMessage() != LoginState.Message.Loading.INSTANCE);
        return state();
    }

    private void reachCodeEntry(String contact) throws InterruptedException {
        viewModel.onPhoneEmailEntryNext(contact);
        assertEquals(LoginState.Step.CODE_ENTRY, settle().getStep());
    }

    @Test
    public void phoneOrEmailLookup() throws Exception {
        // A formatted number still finds Ana; the lookup stores her user id and applies her
        // property's branding color.
        reachCodeEntry("(555) 123-0001");
        assertEquals("user-ana", loginStore.getUserId());
        assertEquals("#1565C0", branding.getPrimaryColor());

        // Returning to phone entry and settling first means the next settle counts from a fresh
        // state.
        viewModel.showPhoneEntry();
        settle();
        // A contact made only of spaces is answered with Invalid.
        viewModel.onPhoneEmailEntryNext("   ");
        assertSame(LoginState.Message.Invalid.INSTANCE, settle().getMessage());
    }

    @Test
    public void activationCodeChecksItsLengthAndTheTerms() throws Exception {
        reachCodeEntry("ana.reyes@example.com");
        // A four-digit code is Invalid; 48213 is Ana's correct code, yet without accepted terms it
        // is answered with Unverified.
        viewModel.onCodeEntryNext("1234", true);
        assertSame(LoginState.Message.Invalid.INSTANCE, settle().getMessage());
        viewModel.onCodeEntryNext("48213", false);
        assertSame(LoginState.Message.Unverified.INSTANCE, settle().getMessage());
    }

    @Test
    public void moreInfoFindsTheResidentOrFilesARequest() throws Exception {
        viewModel.showMoreInfoEntry();
        settle();
        // These details match Ben, so the form behaves like a successful lookup: it moves to code
        // entry and stores his user id.
        viewModel.onMoreInfoEntryNext("Ben", "Okafor", "ben@example.com", "7A", null, "5559990000");
        assertEquals(LoginState.Step.CODE_ENTRY, settle().getStep());
        assertEquals("user-ben", loginStore.getUserId());

        viewModel.showMoreInfoEntry();
        settle();
        // These details match no one, so the step becomes UNABLE_TO_FIND_USER, and a user request
        // holding the typed name is filed.
        viewModel.onMoreInfoEntryNext("Dana", "Kim", "dana@example.com", "9D", null, "5559990001");
        assertEquals(LoginState.Step.UNABLE_TO_FIND_USER, settle().getStep());
        String requestId = loginStore.getUserRequestId();
        assertEquals("Dana", backend.find("user_requests", requestId).getString("first_name"));
    }
}
