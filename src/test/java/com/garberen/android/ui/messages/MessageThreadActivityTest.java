/*
 * Opens MessageThreadActivity through its companion intents and checks what the screen shows.
 * There is one intent for a thread id and one for a MessageThread built from a thread, a
 * maintenance request or a community post. The tests cover loading and marking threads read,
 * sending replies, when the reply box is shown, the retry shown after a failed load, and closing
 * when there are no extras. messageCount reads the RecyclerView adapter. shownTexts forces a
 * layout and reads the rows actually bound. Sign-in through StubSession decides whose threads load
 * and whether replies are allowed.
 */
package com.garberen.android.ui.messages;

import static com.garberen.android.StubSession.signIn;
import static com.garberen.android.StubSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garberen.android.AppPreferences;
import com.garberen.android.Application;
import com.garberen.android.BackendTest;
import com.garberen.android.StubSession;
import com.garberen.android.data.MessageThread;
import com.garberen.android.data.messagable.CommunityPost;
import com.garberen.android.data.messagable.MaintenanceRequestMessagable;
import com.garberen.pollackshorescontainer.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageThreadActivityTest extends BackendTest {
    private static MessageThreadActivity open(Intent intent) {
        return Robolectric.buildActivity(MessageThreadActivity.class, intent).setup().get();
    }

    private static int messageCount(MessageThreadActivity activity) {
        // The adapter count covers all loaded items, even those with no row on screen.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.messagesRecycler)).getAdapter();
        return adapter.getItemCount();
    }

    private static List<String> shownTexts(MessageThreadActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.messagesRecycler);
        // Robolectric does not lay out views by itself, so without this the recycler has no child
        // rows. Measure specs of 0 are UNSPECIFIED, and the 1000 by 5000 bounds give every row of
        // these short threads room to be bound.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) recycler.getChildAt(i);
            // Reads the second child of each row as the message text, so this depends on the row
            // layout keeping that order.
            texts.add(((TextView) row.getChildAt(1)).getText().toString());
        }
        return texts;
    }

    private static String title(MessageThreadActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.basicToolbar)).getTitle().toString();
    }

    private static void reply(MessageThreadActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.replyEditText)).setText(text);
        activity.findViewById(R.id.sendButton).performClick();
    }

    @Test
    public void threadOpensByIdAndByThreadAndIsMarkedRead() throws Exception {
        signIn(backend, "token-ana");
        // Opening by thread id loads the three faucet messages, marks the thread read in the
        // backend, and lowers the user's unread count from its starting value to 1.
        MessageThreadActivity byId = open(MessageThreadActivity.Companion.createMessageIdIntent(RuntimeEnvironment.getApplication(), "thread-faucet"));
        waitFor(() -> messageCount(byId) == 3);
        assertEquals("Kitchen faucet", title(byId));
        assertEquals("A plumber will come on Tuesday morning.", shownTexts(byId).get(2));
        waitFor(() -> Application.getInstance().getCurrentUser().getUnreadMessageCount() == 1);
        assertEquals(1, Application.getInstance().getCurrentUser().getUnreadMessageCount());
        assertFalse(backend.find("message_threads", "thread-faucet").getBoolean("unread"));

        // The thread is built from an id alone; its title and messages are loaded by the activity.
        MessageThread known = new MessageThread(new JSONObject().put("id", "thread-pool"));
        MessageThreadActivity byThread = open(MessageThreadActivity.Companion.createThreadIntent(RuntimeEnvironment.getApplication(), known));
        waitFor(() -> messageCount(byThread) == 1);
        assertEquals("Pool closed for the winter", title(byThread));
        // After the pool thread is opened too, no unread messages are left.
        waitFor(() -> Application.getInstance().getCurrentUser().getUnreadMessageCount() == 0);
        assertEquals(0, Application.getInstance().getCurrentUser().getUnreadMessageCount());
    }

    @Test
    public void repliesAreSentAndShown() throws Exception {
        signIn(backend, "token-ana");
        MessageThreadActivity existing = open(MessageThreadActivity.Companion.createMessageIdIntent(RuntimeEnvironment.getApplication(), "thread-faucet"));
        waitFor(() -> messageCount(existing) == 3);
        // The reply shows as the fourth row and sets the replied preference.
        reply(existing, "Tuesday works for me.");
        waitFor(() -> messageCount(existing) == 4);
        assertEquals("Tuesday works for me.", shownTexts(existing).get(3));
        assertTrue(AppPreferences.INSTANCE.getResidentRepliedMessage());
        // The backend record for thread-faucet still lists three messages after the reply.
        assertEquals(3, backend.find("message_threads", "thread-faucet").getJSONArray("messages").length());

        // A maintenance request with no thread shows the request itself as one item, and the first
        // reply adds a second.
        MaintenanceRequestMessagable light = new MaintenanceRequestMessagable(backend.find("maintenance_requests", "request-light"));
        MessageThreadActivity maintenance = open(MessageThreadActivity.Companion.createThreadIntent(RuntimeEnvironment.getApplication(), new MessageThread(light)));
        assertEquals(1, messageCount(maintenance)); // the request itself
        reply(maintenance, "Third floor, by the stairs.");
        waitFor(() -> messageCount(maintenance) == 2);
        assertEquals("Hallway light is out", title(maintenance));
        assertEquals("Third floor, by the stairs.", shownTexts(maintenance).get(1));

        // For a community post only the title is checked after replying, along with the preference
        // for replies to posts.
        CommunityPost bike = new CommunityPost(backend.find("community_posts", "post-bike"));
        MessageThreadActivity post = open(MessageThreadActivity.Companion.createThreadIntent(RuntimeEnvironment.getApplication(), new MessageThread(bike)));
        reply(post, "Is the bike still for sale?");
        waitFor(() -> "Bike for sale".equals(title(post)));
        assertEquals("Bike for sale", title(post));
        assertTrue(AppPreferences.INSTANCE.getResidentRepliedCommunityPost());
    }

    private static boolean canReply(MessageThreadActivity activity) {
        // Replying is possible only when the input and send button are visible and the
        // cannot-reply text is gone.
        return activity.findViewById(R.id.replyEditText).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.sendButton).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.cannotReplyText).getVisibility() == View.GONE;
    }

    @Test
    public void replyBoxNeedsAThreadThatTakesRepliesAndTheMessagingFeature() throws Exception {
        signIn(backend, "token-ana");
        MessageThreadActivity open = open(MessageThreadActivity.Companion.createMessageIdIntent(RuntimeEnvironment.getApplication(), "thread-faucet"));
        waitFor(() -> messageCount(open) > 0);
        assertTrue(canReply(open));

        // The pool thread takes no replies, so the box is hidden and the cannot-reply text is
        // shown.
        MessageThreadActivity closed = open(MessageThreadActivity.Companion.createMessageIdIntent(RuntimeEnvironment.getApplication(), "thread-pool"));
        waitFor(() -> messageCount(closed) > 0);
        assertFalse(canReply(closed));
        assertEquals(View.VISIBLE, closed.findViewById(R.id.cannotReplyText).getVisibility());

        // Signing in again switches the user for the activity opened next; for Ben, thread-parking
        // shows no reply box.
        signIn(backend, "token-ben");
        MessageThreadActivity noFeature = open(MessageThreadActivity.Companion.createMessageIdIntent(RuntimeEnvironment.getApplication(), "thread-parking"));
        waitFor(() -> messageCount(noFeature) > 0);
        assertFalse(canReply(noFeature));
    }

    @Test
    public void failedLoadOffersRetryAndNoExtrasCloses() throws Exception {
        signIn(backend, "token-ana");
        // the first reply to a maintenance request creates its thread, "thread-1"
        MessageThreadActivity activity = open(MessageThreadActivity.Companion.createMessageIdIntent(RuntimeEnvironment.getApplication(), "thread-1"));
        // thread-1 does not exist yet, so the load fails and a snackbar offers Retry, with no
        // messages shown.
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        TextView retry = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(activity.getString(R.string.retry), retry.getText().toString());
        assertEquals(0, messageCount(activity));

        // Posting to the maintenance request creates thread-1, so the retry then loads two
        // messages: the request and this reply.
        StubSession.call(backend, "token-ana", "POST", "maintenance_requests/request-light/messages.json",
                new JSONObject().put("message", new JSONObject().put("body", "The light flickers.")));
        retry.performClick();
        waitFor(() -> messageCount(activity) == 2);
        assertEquals("Hallway light is out", title(activity));

        // An intent with no extras names no thread, so the activity finishes during setup.
        MessageThreadActivity empty = Robolectric.buildActivity(MessageThreadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageThreadActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }
}
