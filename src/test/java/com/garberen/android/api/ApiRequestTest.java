/*
 * Drives ApiRequest against the backend and checks when it reuses a GET answer and how a refusal
 * reaches its listener. currentUser builds a users/current GET whose listener writes into the
 * shared answer, errorCode and errorMessage fields. unreadCount executes a request, waits until an
 * answer lands and reads the unread message count from it. Since currentUser is the only place
 * those fields are reset, each request has to be built right before it runs.
 */
package com.garberen.android.api;

import static com.garberen.android.StubSession.signIn;
import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garberen.android.AppPreferences;
import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest extends BackendTest {
    /**
     * Last successful result; null means no answer yet, which is the condition unreadCount waits
     * on.
     */
    private JSONObject answer;
    private Integer errorCode;
    private String errorMessage;

    private ApiRequest currentUser() {
        answer = null;
        errorCode = null;
        return new ApiRequest("users/current", ApiRequest.HttpMethod.GET, new ApiRequest.ApiRequestListener() {
            @Override
            public void onError(Integer code, String message, ApiRequest request, JSONObject json) {
                errorCode = code;
                errorMessage = message;
            }

            @Override
            public void onSuccess(JSONObject jsonResult) {
                answer = jsonResult;
            }
        }) {};
    }

    /**
     * Precondition: answer was cleared by currentUser, or waitFor returns at once and a stale
     * count is read.
     */
    private int unreadCount(ApiRequest request) throws Exception {
        request.execute();
        waitFor(() -> answer != null);
        return answer.getJSONObject("user").getInt("unread_message_count");
    }

    @Test
    public void getAnswersAreReusedWhileFreshUnlessRefreshed() throws Exception {
        signIn(backend, "token-ana");
        assertEquals(2, unreadCount(currentUser()));
        // Marking the thread read on the backend directly, outside ApiRequest, takes the count
        // from 2 to 1, so any later 2 can only come from a reused answer.
        StubSession.call(backend, "token-ana", "POST", "message_threads/thread-faucet/mark_read.json", new JSONObject());

        // A second plain GET still reads 2. refresh() and setUseCache(false) each bypass the
        // earlier answer and read 1.
        assertEquals(2, unreadCount(currentUser()));
        ApiRequest refreshed = currentUser();
        refreshed.refresh();
        assertEquals(1, unreadCount(refreshed));
        ApiRequest uncached = currentUser();
        uncached.setUseCache(false);
        assertEquals(1, unreadCount(uncached));
    }

    @Test
    public void refusalsReachTheListenerWithTheBackendsMessage() throws Exception {
        // The token is stored without signIn, so the backend refuses the call with 401 and its own
        // message, and the listener gets both.
        AppPreferences.INSTANCE.setAuthToken("token-nobody");
        ApiRequest request = currentUser();
        request.execute();
        waitFor(() -> errorCode != null);
        assertEquals(Integer.valueOf(401), errorCode);
        assertEquals("Please sign in again.", errorMessage);
        // A refused call must not also reach onSuccess.
        assertNull(answer);
    }
}
