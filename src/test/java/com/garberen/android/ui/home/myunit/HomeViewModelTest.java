/*
 * Drives HomeViewModel against a stub backend through three refreshes. A good token loads the
 * resident and their packages and puts the building's payment portal into Application. A rejected
 * token ends in a state asking for logout, and a stopped backend ends in a message error. Every
 * state is collected in order so the latest one can be read.
 */
package com.garberen.android.ui.home.myunit;

import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garberen.android.AppPreferences;
import com.garberen.android.Application;
import com.garberen.android.StubSession;
import com.garberen.android.api.account.CurrentUserApi;
import com.garberen.android.util.Branding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class HomeViewModelTest {

    @Test
    public void refreshLoadsTheResidentAndARejectedTokenEndsTheSession() throws Exception {
        StubBackend backend = StubSession.startBackend();
        StubSession.signIn(backend, "token-ana");
        HomeViewModel viewModel = new HomeViewModelFactory(CurrentUserApi.getInstance(), new Branding(RuntimeEnvironment.getApplication()))
                .create(HomeViewModel.class);
        List<HomeViewState> states = new ArrayList<>();
        // observeForever needs no lifecycle owner, so states collects every emission for the whole
        // test.
        viewModel.getViewState().observeForever(states::add);

        viewModel.refreshUserData();
        assertTrue(states.get(1).isLoading()); // the answer may already have come: the loading state follows the first
        // Loading is asynchronous; the wait ends once the latest state is no longer loading.
        waitFor(() -> !states.get(states.size() - 1).isLoading());
        HomeViewState loaded = states.get(states.size() - 1);
        assertEquals("Ana", loaded.getUser().getFirstName());
        assertEquals("package-1", loaded.getUser().getPackages().get(0).getId());
        assertEquals("https://pay.pollackshores.example/portal", Application.getInstance().getCurrentBuilding().getPaymentPortalUrl());

        AppPreferences.INSTANCE.setAuthToken("revoked-token");
        viewModel.refreshUserData();
        waitFor(() -> states.get(states.size() - 1).getShouldLogout());
        assertTrue(states.get(states.size() - 1).getShouldLogout());

        // With the backend down the call fails outright, which is expected to give a MessageError
        // rather than a logout.
        backend.stop();
        viewModel.refreshUserData();
        waitFor(() -> !states.get(states.size() - 1).isLoading());
        assertTrue(states.get(states.size() - 1).getError() instanceof HomeViewState.HomeError.MessageError);
    }
}
